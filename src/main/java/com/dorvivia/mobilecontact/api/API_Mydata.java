/*
 * Builds the display name and two photo URLs of the member whose type and index are saved in
 * preferences. The constructor reads those two values, picks the faculty, staff or student list
 * from SnappyDbMgr, and copies fields from the first entry whose memberidx matches. The getters
 * then expose the result.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;

import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.library.utils.PreferUtil;

import java.util.ArrayList;

public class API_Mydata {
    private String name;
    private String photoUrl;
    private String viewPhotoUrl;

    /**
     * Type matching ignores case. Any other value, including a missing one, falls through to the
     * student list. If no entry matches the stored index, all three fields stay null.
     */
    public API_Mydata(Context context){
        String type = PreferUtil.getPreferences(context,"memberType");
        String idx = PreferUtil.getPreferences(context,"memberIdx");
        if("faculty".equalsIgnoreCase(type)){
            ArrayList<FacultyData> list = SnappyDbMgr.getFacultyData(context);
            for(FacultyData data : list){
                if(data.getMemberidx().equals(idx)){
                    // The Korean name is used when Common.isKorean(context) is true, otherwise the
                    // English name. The return ends the search at the first match, so later
                    // entries with the same memberidx are never read.
                    setName(Common.isKorean(context) ? data.getName() : data.getName_en());
                    setPhotoUrl(data.getPhotourl());
                    setViewPhotoUrl(data.getViewphotourl());
                    return;
                }
            }
        }else if("staff".equalsIgnoreCase(type)){
            ArrayList<StaffData> list = SnappyDbMgr.getStaffData(context);
            for(StaffData data : list){
                if(data.getMemberidx().equals(idx)){
                    setName(Common.isKorean(context) ? data.getName() : data.getName_en());
                    setPhotoUrl(data.getPhotourl());
                    setViewPhotoUrl(data.getViewphotourl());
                    return;
                }
            }
        }else{
            ArrayList<StudentData> list = SnappyDbMgr.getStudentData(context);
            for(StudentData data : list){
                if(data.getMemberidx().equals(idx)){
                    setName(Common.isKorean(context) ? data.getName() : data.getName_en());
                    setPhotoUrl(data.getPhotourl());
                    setViewPhotoUrl(data.getViewphotourl());
                    return;
                }
            }
        }
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getViewPhotoUrl() {
        return viewPhotoUrl;
    }

    public void setViewPhotoUrl(String viewPhotoUrl) {
        this.viewPhotoUrl = viewPhotoUrl;
    }
}
