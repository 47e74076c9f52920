/*
 * Builds, once at construction, one flat list of photo URLs from the faculty, staff and student
 * records read through SnappyDbMgr, which callers then read through getList. The list holds all
 * faculty first, then staff, then students, each group in the order the store returns it.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;

import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;

import java.util.ArrayList;

public class API_GetAllPhotoUrlList {
    private ArrayList<String> list;

    public API_GetAllPhotoUrlList(Context context) {
        ArrayList<FacultyData> facultyDatas = SnappyDbMgr.getFacultyData(context);
        ArrayList<StaffData> staffDatas = SnappyDbMgr.getStaffData(context);
        ArrayList<StudentData> studentDatas = SnappyDbMgr.getStudentData(context);

        // URLs are neither deduplicated nor filtered, so two records sharing a URL both appear,
        // and a null URL is kept as an entry.
        ArrayList<String> tmp = new ArrayList<>();

        for (FacultyData facultyData : facultyDatas) {
            tmp.add(facultyData.getViewphotourl());
        }

        for (StaffData staffData : staffDatas) {
            tmp.add(staffData.getViewphotourl());
        }

        for (StudentData studentData : studentDatas) {
            tmp.add(studentData.getViewphotourl());
        }

        setList(tmp);
    }

    public ArrayList<String> getList() {
        return list;
    }

    public void setList(ArrayList<String> list) {
        this.list = list;
    }
}
