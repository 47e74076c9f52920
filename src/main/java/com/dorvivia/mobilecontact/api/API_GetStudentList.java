/*
 * Collects the students enrolled in one class and sorts them by name, using birth as the
 * tie-breaker. A student matches when any of their class entries equals the class's course,
 * subcourse and class number, each compared case-insensitively. The Korean sort first compares
 * only the first whitespace-separated token of each name. It then chooses between comparing full
 * names and comparing birth values.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;

import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.StudentClassData;
import com.dorvivia.mobilecontact.dto.StudentData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class API_GetStudentList {
    private Context mContext;
    private ArrayList<StudentData> list;

    public API_GetStudentList(Context context, ClassData classData) {
        mContext = context;

        setList(new ArrayList<StudentData>());

        ArrayList<StudentData> studentDatas = SnappyDbMgr.getStudentData(context);
        ArrayList<StudentData> list = new ArrayList<>();

        for (StudentData data : studentDatas) {
            // A student with several class entries matching the same class is added once for each
            // match.
            for (StudentClassData studentClassData : data.getClasses()) {
                if (studentClassData.getCourse().equalsIgnoreCase(classData.getCourse())
                        && studentClassData.getSubcourse().equalsIgnoreCase(classData.getSubcourse())
                        && studentClassData.getClassnumber().equalsIgnoreCase(classData.getClassnumber())) {
                    list.add(data);
                }
            }
        }

        setList(list);

        Collections.sort(this.list, new Sort4Name());
    }

    public ArrayList<StudentData> getList() {
        return list;
    }

    public void setList(ArrayList<StudentData> list) {
        this.list = list;
    }


    private class Sort4Name implements Comparator<StudentData> {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(StudentData o1, StudentData o2) {
            int result = 0;

            // A plain compareTo checks whether the English names are identical. If they are, the
            // Collator orders by birth; otherwise the Collator decides the name order.
            if (!Common.isKorean(mContext)) {
                result = o1.getName_en().compareTo(o2.getName_en());
                if (result == 0) {
                    result = mCollator.compare(o1.getBirth(), o2.getBirth());
                } else {
                    result = mCollator.compare(o1.getName_en(), o2.getName_en());
                }
            } else {
                try {
                    // Only the first token is tested for equality. For example, "Ann B" and "Ann
                    // C" share the token "Ann", so birth decides between them even though the full
                    // names differ.
                    result = o1.getName().split("\\s")[0].compareTo(o2.getName().split("\\s")[0]);

                    if (result == 0) {
                        result = mCollator.compare(o1.getBirth(), o2.getBirth());
                    } else {
                        result = mCollator.compare(o1.getName(), o2.getName());
                    }
                } catch (Exception e) {
                    result = mCollator.compare(o1.getName(), o2.getName());
                }

            }

            return result;
        }
    }
}
