/*
 * Deletes one private tag, by tag id, from every locally stored faculty, staff and student member
 * and from the stored private tag list. The constructor saves the context and id and immediately
 * starts an AsyncTask. removeTag therefore runs off the main thread, and the caller gets no
 * completion signal.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.TagData;

import java.util.ArrayList;

public class API_RemoveTag {
    private Context mContext;
    private String mId;
    public API_RemoveTag(Context context, String id){
        mContext = context;
        mId = id;
        RemoveAsync task = new RemoveAsync();
        task.execute();
    }

    /**
     * Each member list is read, edited in place and written back whole, even when nothing changed.
     * For each member only the first tag with a matching id is removed, so a second copy of the
     * same id would stay.
     */
    private void removeTag(){
        ArrayList<FacultyData> faculties = SnappyDbMgr.getFacultyData(mContext);
        for(FacultyData data : faculties){
            int index = -1;
            for(int i=0;i<data.getPrivatetag().size();i++){
                if(data.getPrivatetag().get(i).getTagid().equals(mId)){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                data.getPrivatetag().remove(index);
            }
        }
        SnappyDbMgr.putFacultyData(mContext,faculties);

        ArrayList<StaffData> staffs = SnappyDbMgr.getStaffData(mContext);
        for(StaffData data : staffs){
            int index = -1;
            for(int i=0;i<data.getPrivatetag().size();i++){
                if(data.getPrivatetag().get(i).getTagid().equals(mId)){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                data.getPrivatetag().remove(index);
            }
        }
        SnappyDbMgr.putStaffData(mContext,staffs);

        ArrayList<StudentData> students = SnappyDbMgr.getStudentData(mContext);
        for(StudentData data : students){
            int index = -1;
            for(int i=0;i<data.getPrivatetag().size();i++){
                if(data.getPrivatetag().get(i).getTagid().equals(mId)){
                    index = i;
                    break;
                }
            }
            if(index != -1){
                data.getPrivatetag().remove(index);
            }
        }
        SnappyDbMgr.putStudentData(mContext,students);

        // The shared tag list is written back only when the id was found. For example, if the list
        // holds tags A and B and the id is C, nothing is saved.
        ArrayList<TagData> privateTag = SnappyDbMgr.getPrivateTagList(mContext);
        int index = -1;
        for(int i=0;i<privateTag.size();i++){
            if(privateTag.get(i).getTagid().equals(mId)){
                index = i;
                break;
            }
        }
        if(index != -1){
            privateTag.remove(index);
            SnappyDbMgr.putPrivateTagList(mContext,privateTag);
        }
    }

    /**
     * Only doInBackground is overridden, so the task reports nothing back when the removal ends.
     */
    private class RemoveAsync extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            removeTag();
            return null;
        }
    }
}
