/*
 * Assembles the class groups shown for one course, or for all courses, from the class records held
 * in SnappyDbMgr, and exposes them through getList. The course constructor puts three synthetic
 * rows first (faculty, staff, whole-course contacts), built by the private helpers, and then adds
 * that course's favourited classes in stored order. The other constructor keeps only favourited
 * classes, writes a rank into each one from its course and subcourse pair, and orders them with
 * Sort4Custom by that rank and then by title.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;

import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.dto.CourseHomeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class API_GetClassList {
    private ArrayList<ClassData> list;

    public API_GetClassList(Context context, CourseData course) {
        ArrayList<ClassData> classDatas = SnappyDbMgr.getClassData(context);
        CourseHomeData homeData = SnappyDbMgr.getCourseHomeData(context, course.getCourse());

        setList(new ArrayList<ClassData>());

        String courseCode = course.getCourse();
        ArrayList<ClassData> tmp = new ArrayList<>();

        // The counts come from the sizes of the course home record's faculty and staff lists, so a
        // home record must exist for this course code.
        tmp.add(getFaculty(course, homeData.getFaculty().size()));
        tmp.add(getStaff(course, homeData.getStaff().size()));
        tmp.add(getAll(course));

        for (ClassData data : classDatas) {
            // The course code is matched case-insensitively, but the favourite flag must be
            // exactly lowercase "y".
            if (data.getCourse().equalsIgnoreCase(courseCode) && data.getFavyn().equals("y")) {
                tmp.add(data);
            }
        }

        setList(tmp);
    }

    public API_GetClassList(Context context) {
        ArrayList<ClassData> classDatas = SnappyDbMgr.getClassData(context);

        setList(new ArrayList<ClassData>());

        ArrayList<ClassData> tmp = new ArrayList<>();
        for (ClassData data : classDatas) {
            if (data.getFavyn().equals("y")) {
                // The rank is written back onto the ClassData objects returned by the store
                // through setSort. For example, CBA/MS gets "2", MBA/GMBA gets "6", and any pair
                // not listed here, such as CBA/EMBA, gets "8". These matches are case-sensitive.
                if (data.getCourse().equals("CBA") && data.getSubcourse().equals("BS")) {
                    data.setSort("1");
                } else if (data.getCourse().equals("CBA") && data.getSubcourse().equals("MS")) {
                    data.setSort("2");
                } else if (data.getCourse().equals("CBA") && data.getSubcourse().equals("DR")) {
                    data.setSort("3");
                } else if (data.getCourse().equals("MBA") && data.getSubcourse().equals("EMBA")) {
                    data.setSort("4");
                } else if (data.getCourse().equals("MBA") && data.getSubcourse().equals("MBA")) {
                    data.setSort("5");
                } else if (data.getCourse().equals("MBA") && data.getSubcourse().equals("GMBA")) {
                    data.setSort("6");
                } else if (data.getCourse().equals("MBA") && data.getSubcourse().equals("SMBA")) {
                    data.setSort("7");
                } else {
                    data.setSort("8");
                }

                tmp.add(data);
            }
        }

        // Ranks are compared as strings, which matches numeric order only because every rank is a
        // single digit.
        Collections.sort(tmp, new API_GetClassList.Sort4Custom());
        setList(tmp);
    }

    public ArrayList<ClassData> getList() {
        return list;
    }

    public void setList(ArrayList<ClassData> list) {
        this.list = list;
    }

    private ClassData getFaculty(CourseData course, int count) {
        ClassData data = new ClassData();
        data.setCourse(course.getCourse());
        data.setSubcourse("faculty");
        // The same Korean suffix is appended to both the local and the English title.
        data.setTitle(course.getTitle() + " 담당교수진");
        data.setTitle_en(course.getTitle_en() + " 담당교수진");
        data.setCount(String.valueOf(count));

        return data;
    }

    private ClassData getStaff(CourseData course, int count) {
        ClassData data = new ClassData();
        data.setCourse(course.getCourse());
        data.setSubcourse("staff");
        data.setTitle(course.getTitle() + " 담당교직원");
        data.setTitle_en(course.getTitle_en() + " 담당교직원");
        data.setCount(String.valueOf(count));

        return data;
    }

    /**
     * Unlike the faculty and staff rows, the all-contacts row gets no count and has a distinct
     * English suffix.
     */
    private ClassData getAll(CourseData course) {
        ClassData data = new ClassData();
        data.setCourse(course.getCourse());
        data.setSubcourse("all");
        data.setTitle(course.getTitle() + " 전체주소록");
        data.setTitle_en(course.getTitle_en() + " Contacts");

        return data;
    }

    private class Sort4Custom implements Comparator<ClassData> {
        @Override
        public int compare(ClassData o1, ClassData o2) {
            int result = 0;

            // Within the same rank, titles are compared with String.compareTo, not with a
            // locale-aware collator.
            result = o1.getSort().compareTo(o2.getSort());

            if (result == 0) {
                result = o1.getTitle().compareTo(o2.getTitle());
            }

            return result;
        }
    }
}
