/*
 * Builds the faculty list for one screen from the faculty records in SnappyDbMgr, filtered by a
 * major or by a class's course. Given a MajorData, it keeps faculty whose major matches, or every
 * record for the "all" code, and sorts them by name. Given a ClassData, it keeps the faculty
 * listed in the course home record, copies that record's titles and order onto them, and sorts
 * them by that order. Either way, each kept entry gets a major name in the current language. Any
 * other object type leaves the list empty.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;

import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.CourseHomeData;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.HomeFacultyData;
import com.dorvivia.mobilecontact.dto.MajorData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class API_GetFacultyList {
    private Context mContext;
    private ArrayList<FacultyData> list;

    public API_GetFacultyList(Context context, Object object) {
        mContext = context;

        setList(new ArrayList<FacultyData>());

        ArrayList<FacultyData> facultyDatas = SnappyDbMgr.getFacultyData(context);
        ArrayList<FacultyData> list = new ArrayList<>();

        boolean byMajor = false;
        if (object instanceof MajorData) {
            byMajor = true;
            MajorData majorData = (MajorData)object;
            String major = majorData.getMajor();

            // For "all" the stored list is used without filtering. Otherwise the major is compared
            // case-insensitively, while the "all" check itself is case-sensitive.
            if ("all".equals(major)) {
                setList(facultyDatas);
            } else {
                for (FacultyData data : facultyDatas) {
                    if (major.equalsIgnoreCase(data.getMajor())) {
                        list.add(data);
                    }
                }

                setList(list);
            }
        } else if (object instanceof ClassData) {
            ClassData classData = (ClassData)object;
            CourseHomeData homeData = SnappyDbMgr.getCourseHomeData(context, classData.getCourse());

            ArrayList<HomeFacultyData> homeFacultyDatas = homeData.getFaculty();
            for (FacultyData data : facultyDatas) {
                for (HomeFacultyData home : homeFacultyDatas) {
                    // A faculty record is added once for each matching home entry, so a member
                    // listed twice in the home record appears twice. The record's titles and order
                    // are overwritten with the home values.
                    if (home.getMemberidx().equals(data.getMemberidx())) {
                        data.setTitle(home.getTitle());
                        data.setTitle_en(home.getTitle_en());
                        data.order = home.getOrder();
                        list.add(data);
                    }
                }
            }

            setList(list);
        }

        // The major of every kept entry must exist in the major map, because the lookup result is
        // dereferenced without a check.
        HashMap<String, MajorData> majorDataHashMap = SnappyDbMgr.getMajorMapData(context);
        for (FacultyData data : this.list) {
            MajorData majorData = majorDataHashMap.get(data.getMajor());
            data.setMajorName(Common.isKorean(context) ? majorData.getTitle() : majorData.getTitle_en());
        }

        // Major views sort by name in the current language, while class views follow the home
        // record's order.
        if (byMajor) {
            Collections.sort(this.list, new Sort4Name());
        } else {
            Collections.sort(this.list, new Sort4Order());
        }
    }

    public ArrayList<FacultyData> getList() {
        return list;
    }

    public void setList(ArrayList<FacultyData> list) {
        this.list = list;
    }

    private class Sort4Order implements Comparator<FacultyData> {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(FacultyData o1, final FacultyData o2) {
            // order is compared as text with a Collator, not as a number, so "10" sorts before
            // "9".
            return mCollator.compare(o1.order, o2.order);
        }
    }

    private class Sort4Name implements Comparator<FacultyData> {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(FacultyData o1, FacultyData o2) {
            int result = 0;

            // Non-Korean settings compare English names and Korean compares local names. Both use
            // the default-locale Collator.
            if (!Common.isKorean(mContext)) {
                result = mCollator.compare(o1.getName_en(), o2.getName_en());
            } else {
                result = mCollator.compare(o1.getName(), o2.getName());
            }

            return result;
        }
    }
}
