/*
 * Builds the staff list for one screen from the staff records in SnappyDbMgr, filtered by
 * department or by a class's course. A DepartmentData selects staff whose department code matches,
 * or every stored record for the "all" code. A ClassData selects the staff listed in that course's
 * home record. Each kept entry then gets a department name in the current language, and the list
 * is sorted by name. Other object types leave the list empty.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;

import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.CourseHomeData;
import com.dorvivia.mobilecontact.dto.DepartmentData;
import com.dorvivia.mobilecontact.dto.HomeStaffData;
import com.dorvivia.mobilecontact.dto.StaffData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class API_GetStaffList {
    private Context mContext;
    private ArrayList<StaffData> list;

    public API_GetStaffList(Context context, Object object) {
        mContext = context;

        setList(new ArrayList<StaffData>());

        ArrayList<StaffData> staffDatas = SnappyDbMgr.getStaffData(context);
        ArrayList<StaffData> list = new ArrayList<>();

        if (object instanceof DepartmentData) {
            DepartmentData departmentData = (DepartmentData)object;
            String deptcode = departmentData.getDeptcode();

            // Department codes match case-insensitively, but the "all" check is case-sensitive.
            if ("all".equals(deptcode)) {
                setList(staffDatas);
            } else {
                for (StaffData data : staffDatas) {
                    if (deptcode.equalsIgnoreCase(data.getDeptcode())) {
                        list.add(data);
                    }
                }

                setList(list);
            }
        } else if (object instanceof ClassData) {
            ClassData classData = (ClassData)object;
            CourseHomeData homeData = SnappyDbMgr.getCourseHomeData(context, classData.getCourse());

            ArrayList<HomeStaffData> homeStaffDatas = homeData.getStaff();
            for (StaffData data : staffDatas) {
                for (HomeStaffData home : homeStaffDatas) {
                    // Unlike the faculty list, nothing is copied from the home entry, and the
                    // result is always sorted by name. A member matched by two home entries is
                    // added twice.
                    if (home.getMemberidx().equals(data.getMemberidx())) {
                        list.add(data);
                    }
                }
            }

            setList(list);
        }

        // The department code of every kept entry must exist in the department map, because the
        // lookup result is dereferenced without a check.
        HashMap<String, DepartmentData> departmentDataHashMap = SnappyDbMgr.getDepartmentMapData(mContext);
        for (StaffData data : this.list) {
            DepartmentData department = departmentDataHashMap.get(data.getDeptcode());
            data.setDeptname(Common.isKorean(context) ? department.getTitle() : department.getTitle_en());
        }

        Collections.sort(this.list, new Sort4Name());
    }

    public ArrayList<StaffData> getList() {
        return list;
    }

    public void setList(ArrayList<StaffData> list) {
        this.list = list;
    }

    private class Sort4Name implements Comparator<StaffData> {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(StaffData o1, StaffData o2) {
            int result = 0;

            // The Collator follows the default locale, while Common.isKorean picks which name
            // field is compared.
            if (!Common.isKorean(mContext)) {
                result = mCollator.compare(o1.getName_en(), o2.getName_en());
            } else {
                result = mCollator.compare(o1.getName(), o2.getName());
            }

            return result;
        }
    }
}
