/*
 * Sends a member's memo to the server and, on success, copies it into the locally stored member
 * lists. The constructor refuses in offline mode with a toast. Otherwise it issues an UPDATE_MEMO
 * request through NetworkMgr with this object as the callback. onReceived then either starts a
 * background save and calls the subclass's success hook, or shows an error toast.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class API_SetMemo implements NetworkBridge {
    protected abstract void success();
    private Context mContext;
    private String mMemberidx, mMemo;
    /**
     * In offline mode the constructor returns before any field is set, so no request is sent and
     * success is never called.
     */
    public API_SetMemo(Context context, String memberidx, String memo){
        if(PreferUtil.getPreferencesBoolean(context, "offlineMode")){
            ToastUtil.shortToast(context, R.string.error_offline);
            return;
        }

        mContext = context;
        this.mMemberidx = memberidx;
        this.mMemo = memo;
        requestMemo();
    }

    private void requestMemo(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("memberidx", mMemberidx);
        params.put("memo", mMemo);
        new NetworkMgr(mContext, TR_ID.UPDATE_MEMO,params,this);
    }

    private class MemoAsync extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            saveMemo();
            return null;
        }
    }

    /**
     * The memo is set on the first member with the given memberidx in each of the three lists.
     * Each list is written back even if no member matched.
     */
    private void saveMemo(){
        ArrayList<FacultyData> facultyData = SnappyDbMgr.getFacultyData(mContext);
        for(FacultyData data : facultyData){
            if(mMemberidx.equals(data.getMemberidx())){
                data.setMemo(mMemo);
                break;
            }
        }
        SnappyDbMgr.putFacultyData(mContext,facultyData);

        ArrayList<StaffData> staffData = SnappyDbMgr.getStaffData(mContext);
        for(StaffData data : staffData){
            if(mMemberidx.equals(data.getMemberidx())){
                data.setMemo(mMemo);
                break;
            }
        }
        SnappyDbMgr.putStaffData(mContext,staffData);

        ArrayList<StudentData> studentData = SnappyDbMgr.getStudentData(mContext);
        for(StudentData data : studentData){
            if(mMemberidx.equals(data.getMemberidx())){
                data.setMemo(mMemo);
                break;
            }
        }
        SnappyDbMgr.putStudentData(mContext,studentData);
    }
    @Override
    public void onReceived(boolean success, TR_ID trID, JSONObject json) {
        // success() is called as soon as the save task is started, without waiting for it to
        // finish.
        if(success){
            MemoAsync task = new MemoAsync();
            task.execute();
            success();
        }else{
            // A server reply carries its own message under errmsg and shows it as a short toast.
            // No reply at all gives the generic network error as a long toast.
            if(json != null){
                ToastUtil.shortToast(mContext, JsonUtil.getJsonString(json, "errmsg"));
            }else{
                ToastUtil.longToast(mContext, R.string.error_network);
            }
        }

    }
}
