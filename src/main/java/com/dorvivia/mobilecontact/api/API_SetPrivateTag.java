/*
 * Writes members' private tag lists into the locally stored faculty, staff and student lists and
 * keeps the stored private tag list in step. The first constructor takes edited member records of
 * one kind, chosen by a TYPE_ constant. It copies each record's tags onto the stored members with
 * the same memberidx, synchronously on the calling thread. The second constructor gives one tag
 * list to a set of member indexes and runs that, plus a merge into the private tag list, in a
 * background AsyncTask. Every path reads a whole list from SnappyDbMgr, changes it and writes the
 * whole list back.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.TagData;

import java.util.ArrayList;
import java.util.HashMap;

public class API_SetPrivateTag {
    public static final int TYPE_FACULTY = 0;
    public static final int TYPE_STAFF = 1;
    public static final int TYPE_STUDENT = 2;
    public static final int TYPE_SEARCH = 3;
    /**
     * The raw ArrayList is passed unchecked to the matching setter, so its elements must be of the
     * type that setter expects. A type value outside 0 to 3 does nothing.
     */
    public API_SetPrivateTag(Context context, int type, ArrayList data){
        switch(type){
            case TYPE_FACULTY:
                setFacultyPrivateTag(context, data);
                break;
            case TYPE_STAFF:
                setStaffPrivateTag(context, data);
                break;
            case TYPE_STUDENT:
                setStudentPrivateTag(context, data);
                break;
            case TYPE_SEARCH:
                setSearchPrivateTag(context, data);
                break;
        }
    }
    /**
     * Returns at once; the tag update happens later on a background thread.
     */
    public API_SetPrivateTag(Context context, ArrayList<String> idx, ArrayList<TagData> tag){
        SingleTagSync task = new SingleTagSync(context, idx, tag);
        task.execute();
    }
    /**
     * Keeps its own references to the context and both lists because it runs after the constructor
     * returns.
     */
    private class SingleTagSync extends AsyncTask<Void,Void,Void>{
        private Context mContext;
        private ArrayList<String> mIdxList;
        private ArrayList<TagData> mTagList;
        public SingleTagSync(Context context, ArrayList<String> idx, ArrayList<TagData> tag){
            mContext = context;
            mIdxList = idx;
            mTagList = tag;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each stored member, in all three lists, whose memberidx appears in mIdxList gets
            // mTagList as its private tags. The inner break only stops the scan of mIdxList for
            // that member.
            ArrayList<FacultyData> facultyData = SnappyDbMgr.getFacultyData(mContext);
            for(FacultyData data : facultyData){
                for(String s : mIdxList){
                    if(data.getMemberidx().equals(s)){
                        data.setPrivatetag(mTagList);
                        break;
                    }
                }
            }
            SnappyDbMgr.putFacultyData(mContext,facultyData);

            ArrayList<StaffData> staffData = SnappyDbMgr.getStaffData(mContext);
            for(StaffData data : staffData){
                for(String s : mIdxList){
                    if(data.getMemberidx().equals(s)){
                        data.setPrivatetag(mTagList);
                        break;
                    }
                }
            }
            SnappyDbMgr.putStaffData(mContext,staffData);

            ArrayList<StudentData> studentData = SnappyDbMgr.getStudentData(mContext);
            for(StudentData data : studentData){
                for(String s : mIdxList){
                    if(data.getMemberidx().equals(s)){
                        data.setPrivatetag(mTagList);
                        break;
                    }
                }
            }
            SnappyDbMgr.putStudentData(mContext,studentData);

            // Merges by tag id: stored tags go in first, and the given tags overwrite any with the
            // same id. For example, stored {1:A, 2:B} and given {2:B', 3:C} yield 1:A, 2:B', 3:C,
            // in the HashMap's iteration order rather than the stored order.
            ArrayList<TagData> privateTag = SnappyDbMgr.getPrivateTagList(mContext);
            HashMap<String,TagData> tagList = new HashMap<>();
            for(TagData data : privateTag){
                tagList.put(data.getTagid(),data);
            }

            for(TagData data : mTagList){
                tagList.put(data.getTagid(),data);
            }
            ArrayList<TagData> privateTags = new ArrayList<>();
            for(String key : tagList.keySet()){
                privateTags.add(tagList.get(key));
            }

            SnappyDbMgr.putPrivateTagList(mContext,privateTags);
            return null;
        }
    }

    /**
     * Faculty records from data replace the tags of stored faculty with the same memberidx. The
     * same tags are then copied to any student record sharing that memberidx. The staff list is
     * not touched.
     */
    public void setFacultyPrivateTag(Context context, ArrayList<FacultyData> data){
        ArrayList<FacultyData> facultyData = SnappyDbMgr.getFacultyData(context);
        // Keying by memberidx lets each edited record find its stored match in one lookup. Two
        // stored members with the same memberidx collapse into the last one read.
        HashMap<String,FacultyData> facultyDataHash = new HashMap<>();
        for(FacultyData d : facultyData){
            facultyDataHash.put(d.getMemberidx(),d);
        }
        // Clearing and refilling from the map's values means the list saved back follows HashMap
        // order, not the order it was read in.
        facultyData.clear();
        for(FacultyData d : data){
            // Unlike the student step below, this lookup is not null-checked, so every record in
            // data is expected to have a stored faculty entry with the same memberidx.
            facultyDataHash.get(d.getMemberidx()).setPrivatetag(d.getPrivatetag());
        }
        facultyData.addAll(facultyDataHash.values());
        SnappyDbMgr.putFacultyData(context,facultyData);

        ArrayList<StudentData> studentData = SnappyDbMgr.getStudentData(context);
        HashMap<String,StudentData> studentDataHash = new HashMap<>();
        for(StudentData d : studentData){
            studentDataHash.put(d.getMemberidx(),d);
        }
        studentData.clear();
        for(FacultyData d : data){
            // Students are optional matches: a faculty member without a student record of the same
            // memberidx is skipped.
            StudentData sData = studentDataHash.get(d.getMemberidx());
            if(sData != null){
                sData.setPrivatetag(d.getPrivatetag());
            }
        }
        studentData.addAll(studentDataHash.values());
        SnappyDbMgr.putStudentData(context,studentData);
    }

    /**
     * Follows the same pattern as setFacultyPrivateTag, for staff. Stored staff must match every
     * record in data, and the tags are also copied to any student sharing a memberidx. Faculty is
     * not touched.
     */
    public void setStaffPrivateTag(Context context, ArrayList<StaffData> data){
        ArrayList<StaffData> staffData = SnappyDbMgr.getStaffData(context);
        HashMap<String,StaffData> staffDataHash = new HashMap<>();
        for(StaffData d : staffData){
            staffDataHash.put(d.getMemberidx(),d);
        }
        staffData.clear();
        for(StaffData d : data){
            staffDataHash.get(d.getMemberidx()).setPrivatetag(d.getPrivatetag());
        }
        staffData.addAll(staffDataHash.values());
        SnappyDbMgr.putStaffData(context,staffData);

        ArrayList<StudentData> studentData = SnappyDbMgr.getStudentData(context);
        HashMap<String,StudentData> studentDataHash = new HashMap<>();
        for(StudentData d : studentData){
            studentDataHash.put(d.getMemberidx(),d);
        }
        studentData.clear();
        for(StaffData d : data){
            StudentData sData = studentDataHash.get(d.getMemberidx());
            if(sData != null) {
                sData.setPrivatetag(d.getPrivatetag());
            }
        }
        studentData.addAll(studentDataHash.values());
        SnappyDbMgr.putStudentData(context,studentData);
    }

    /**
     * Student records update all three lists with each lookup null-checked, so a memberidx found
     * in none of them changes nothing.
     */
    public void setStudentPrivateTag(Context context, ArrayList<StudentData> data){
        ArrayList<FacultyData> facultyData = SnappyDbMgr.getFacultyData(context);
        HashMap<String,FacultyData> facultyDataHash = new HashMap<>();
        for(FacultyData d : facultyData){
            facultyDataHash.put(d.getMemberidx(),d);
        }
        facultyData.clear();
        for(StudentData d : data){
            FacultyData fData = facultyDataHash.get(d.getMemberidx());
            if(fData != null){
                fData.setPrivatetag(d.getPrivatetag());
            }
        }
        facultyData.addAll(facultyDataHash.values());
        SnappyDbMgr.putFacultyData(context,facultyData);

        ArrayList<StaffData> staffData = SnappyDbMgr.getStaffData(context);
        HashMap<String,StaffData> staffDataHash = new HashMap<>();
        for(StaffData d : staffData){
            staffDataHash.put(d.getMemberidx(),d);
        }
        staffData.clear();
        for(StudentData d : data){
            StaffData sData = staffDataHash.get(d.getMemberidx());
            if(sData != null){
                sData.setPrivatetag(d.getPrivatetag());
            }
        }
        staffData.addAll(staffDataHash.values());
        SnappyDbMgr.putStaffData(context,staffData);

        ArrayList<StudentData> studentData = SnappyDbMgr.getStudentData(context);
        HashMap<String,StudentData> studentDataHash = new HashMap<>();
        for(StudentData d : studentData){
            studentDataHash.put(d.getMemberidx(),d);
        }
        studentData.clear();
        for(StudentData d : data){
            StudentData sData = studentDataHash.get(d.getMemberidx());
            if(sData != null){
                sData.setPrivatetag(d.getPrivatetag());
            }
        }
        studentData.addAll(studentDataHash.values());
        SnappyDbMgr.putStudentData(context,studentData);
    }

    /**
     * Search results may belong to any member kind, so each record's tags are offered to all three
     * lists and applied wherever its memberidx is found.
     */
    public void setSearchPrivateTag(Context context, ArrayList<SearchMemberData> data){
        ArrayList<FacultyData> facultyData = SnappyDbMgr.getFacultyData(context);
        HashMap<String,FacultyData> facultyDataHash = new HashMap<>();
        for(FacultyData d : facultyData){
            facultyDataHash.put(d.getMemberidx(),d);
        }
        facultyData.clear();
        for(SearchMemberData d : data){
            FacultyData fData = facultyDataHash.get(d.getMemberidx());
            if(fData != null){
                fData.setPrivatetag(d.getPrivatetag());
            }
        }
        facultyData.addAll(facultyDataHash.values());
        SnappyDbMgr.putFacultyData(context,facultyData);

        ArrayList<StaffData> staffData = SnappyDbMgr.getStaffData(context);
        HashMap<String,StaffData> staffDataHash = new HashMap<>();
        for(StaffData d : staffData){
            staffDataHash.put(d.getMemberidx(),d);
        }
        staffData.clear();
        for(SearchMemberData d : data){
            StaffData sData = staffDataHash.get(d.getMemberidx());
            if(sData != null){
                sData.setPrivatetag(d.getPrivatetag());
            }
        }
        staffData.addAll(staffDataHash.values());
        SnappyDbMgr.putStaffData(context,staffData);

        ArrayList<StudentData> studentData = SnappyDbMgr.getStudentData(context);
        HashMap<String,StudentData> studentDataHash = new HashMap<>();
        for(StudentData d : studentData){
            studentDataHash.put(d.getMemberidx(),d);
        }
        studentData.clear();
        for(SearchMemberData d : data){
            StudentData sData = studentDataHash.get(d.getMemberidx());
            if(sData != null){
                sData.setPrivatetag(d.getPrivatetag());
            }
        }
        studentData.addAll(studentDataHash.values());
        SnappyDbMgr.putStudentData(context,studentData);
    }
}
