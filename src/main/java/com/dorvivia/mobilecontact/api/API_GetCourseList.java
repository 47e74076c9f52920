/*
 * Fetches the course (group) list, either from the local SnappyDbMgr store in offline mode or from
 * the server, and reports it through ApiBridge.onResult. When online, the constructor sends a
 * GET_GROUP request whose form depends on whether a lastUpdate preference exists. onReceived then
 * stores a new sync date and fires follow-up requests for majors, faculty, departments, staff,
 * classes and students, based on each course's mode and update count. It saves each later reply in
 * SnappyDbMgr. The course reply keeps its first two entries in place, sorts the rest by course
 * code, and is stored and delivered. A failed request shows a toast and does not call the bridge.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.dto.ResponseClassData;
import com.dorvivia.mobilecontact.dto.ResponseCourseData;
import com.dorvivia.mobilecontact.dto.ResponseDepartmentData;
import com.dorvivia.mobilecontact.dto.ResponseFacutyData;
import com.dorvivia.mobilecontact.dto.ResponseMajorData;
import com.dorvivia.mobilecontact.dto.ResponseStaffData;
import com.dorvivia.mobilecontact.dto.ResponseStudentData;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class API_GetCourseList implements NetworkBridge {
    private Context mContext;
    private ApiBridge mApiBridge;

    public API_GetCourseList(Context context, ApiBridge apiBridge) {
        mContext = context;
        mApiBridge = apiBridge;

        // In offline mode the cached courses are delivered synchronously, inside the constructor,
        // and no request is sent.
        if (PreferUtil.getPreferencesBoolean(context, "offlineMode")) {
            mApiBridge.onResult(SnappyDbMgr.getCourseData(context));
        } else {
            // A stored lastUpdate marks an earlier sync, so an incremental request listing the
            // cached course codes is built. Otherwise a full request is sent with empty course and
            // updatedate values.
            if (Common.isNotNullString(PreferUtil.getPreferences(mContext, "lastUpdate"))) {
                HashMap<String, Object> params = new HashMap<>();
                List<NameValuePair> paramList = new ArrayList<>();

                ArrayList<CourseData> courseDatas = SnappyDbMgr.getCourseData(context);
                // Using the codes as map keys collapses duplicate course codes, so each code is
                // sent once.
                HashMap<String, String> map = new HashMap<>();

                String lastupdate = PreferUtil.getPreferences(mContext, "lastUpdate");
                LogUtil.pointI(lastupdate);
                paramList.add(new BasicNameValuePair("lang", Common.getLocale(mContext)));
                paramList.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(mContext))));
                paramList.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(mContext, "certNo")));
                paramList.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(mContext, "userId")));
                for (CourseData courseData : courseDatas) {
                    map.put(courseData.getCourse(), courseData.getCourse());
                }

                // Each course[] value is paired with an updatedate[] value carrying the same
                // lastUpdate date, so the two arrays stay equal in length. Because the keys come
                // from a HashMap, the order in which codes are sent is unspecified.
                for (String s : map.keySet()) {
                    paramList.add(new BasicNameValuePair("course[]", s));
                    paramList.add(new BasicNameValuePair("updatedate[]",  lastupdate));
                }

                try {
                    // The "%entity" key carries a prebuilt form body. If the encoding throws, only
                    // a stack trace is printed and the request is still sent without this key.
                    params.put("%entity", new UrlEncodedFormEntity(paramList, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The reply comes back to onReceived with trId GET_GROUP.
                new NetworkMgr(context, TR_ID.GET_GROUP, params, API_GetCourseList.this);
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("course", "");
                params.put("updatedate", "");
                params.put("lang", Common.getLocale(mContext));
                params.put("scode", Common.getHash(Common.getPhoneNumber(mContext)));
                params.put("certno", PreferUtil.getPreferences(mContext, "certNo"));
                params.put("userid", PreferUtil.getPreferences(mContext, "userId"));
                new NetworkMgr(context, TR_ID.GET_GROUP, params, API_GetCourseList.this);
            }
        }
    }

    /**
     * Each request helper sends a request with no parameters and shows the sync progress message.
     * The matching branch of onReceived stores the reply.
     */
    private void requestMajorData() {
        HashMap<String, Object> params = new HashMap<>();
        new NetworkMgr(mContext, TR_ID.GET_MAJORS, params, API_GetCourseList.this, R.string.progeress_sync);
    }

    private void requestDepartmentData() {
        HashMap<String, Object> params = new HashMap<>();
        new NetworkMgr(mContext, TR_ID.GET_DEPARTMENTS, params, API_GetCourseList.this, R.string.progeress_sync);
    }

    private void requestClassData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        new NetworkMgr(mContext, TR_ID.GET_CLASSES, params, API_GetCourseList.this, R.string.progeress_sync);
    }

    private void requestFacultyData() {
        HashMap<String, Object> params = new HashMap<>();
        new NetworkMgr(mContext, TR_ID.GET_FACULTY_UPDATE, params, API_GetCourseList.this, R.string.progeress_sync);
    }

    private void requestStaffData() {
        HashMap<String, Object> params = new HashMap<>();
        new NetworkMgr(mContext, TR_ID.GET_STAFF_UPDATE, params, API_GetCourseList.this, R.string.progeress_sync);
    }

    private void requestStudentData() {
        HashMap<String, Object> params = new HashMap<>();
        new NetworkMgr(mContext, TR_ID.GET_STUDENT_UPDATE, params, API_GetCourseList.this, R.string.progeress_sync);
    }

    @Override
    public void onReceived(boolean ret, TR_ID trId, JSONObject result) {
        if (ret) {
            if (trId == TR_ID.GET_GROUP) {
                ResponseCourseData responseCourseData = new Gson().fromJson(result.toString(), ResponseCourseData.class);
                // lastUpdate is overwritten before the check below reads it, so that check tests
                // the date just stored and not whether an earlier sync took place.
                PreferUtil.setPreferences(mContext, "lastUpdate", Common.getLastUpdateDate());

                if (Common.isNotNullString(PreferUtil.getPreferences(mContext, "lastUpdate"))) {
                    boolean isClass = false;
                    for (CourseData data : responseCourseData.getData()) {
                        // A course with mode "update" or "add" (case-insensitive) and an update
                        // count of exactly "0" needs no refresh. Every other course triggers
                        // requests, including one in "delete" mode.
                        if (data.getMode().equalsIgnoreCase("update") && data.getUpdatecount().equals("0")) {
                            continue;
                        } else if (data.getMode().equalsIgnoreCase("add") && data.getUpdatecount().equals("0")) {
                            continue;
                        } else {
                            // The faculty course refreshes majors and faculty, and the staff
                            // course refreshes departments and staff. All other courses share one
                            // class and student refresh, which isClass limits to a single pair of
                            // requests per reply.
                            if (data.getCourse().equalsIgnoreCase("faculty")) {
                                requestMajorData();
                                requestFacultyData();
                            } else if (data.getCourse().equalsIgnoreCase("staff")) {
                                requestDepartmentData();
                                requestStaffData();
                            } else {
                                if (!isClass) {
                                    isClass = true;
                                    requestClassData();
                                    requestStudentData();
                                }
                            }
                        }
                    }
                }

                ArrayList<CourseData> tmp = responseCourseData.getData();
                ArrayList<CourseData> deleted = new ArrayList<>();

                // Entries in "delete" mode are dropped from what is stored and returned. This
                // match is case-sensitive, unlike the mode checks above.
                for (int i  =0; i < tmp.size(); i++) {
                    if (tmp.get(i).getMode().equals("delete")) {
                        deleted.add(tmp.get(i));
                    }
                }

                tmp.removeAll(deleted);

                ArrayList<CourseData> data = new ArrayList<>();

                // At least two entries must remain after deletion for these get calls. They stay
                // at the head in reply order, and the rest are sorted by course code. For example,
                // [P, Q, MBA, CBA] becomes [P, Q, CBA, MBA].
                data.add(tmp.get(0));
                data.add(tmp.get(1));

                tmp.removeAll(data);

                Collections.sort(tmp, new Sort4Course());

                data.addAll(tmp);

                // The reordered list is written to the store before it is passed to the bridge, so
                // a later offline call returns this order.
                SnappyDbMgr.putCourseData(mContext, data);
                mApiBridge.onResult(data);
            } else if (trId == TR_ID.GET_FACULTY_UPDATE) {
                // Each remaining branch parses its reply with Gson and hands the data list to the
                // matching SnappyDbMgr put. None of these branches calls the bridge, so they can
                // complete after onResult has already run.
                ResponseFacutyData responseFacutyData = new Gson().fromJson(result.toString(), ResponseFacutyData.class);
                SnappyDbMgr.putFacultyData(mContext, responseFacutyData.getData());
            } else if (trId == TR_ID.GET_MAJORS) {
                ResponseMajorData responseMajorData = new Gson().fromJson(result.toString(), ResponseMajorData.class);
                SnappyDbMgr.putMajorData(mContext, responseMajorData.getData());
            } else if (trId == TR_ID.GET_STAFF_UPDATE) {
                ResponseStaffData responseStaffData = new Gson().fromJson(result.toString(), ResponseStaffData.class);
                SnappyDbMgr.putStaffData(mContext, responseStaffData.getData());
            } else if (trId == TR_ID.GET_DEPARTMENTS) {
                ResponseDepartmentData responseDepartmentData = new Gson().fromJson(result.toString(), ResponseDepartmentData.class);
                SnappyDbMgr.putDepartmentData(mContext, responseDepartmentData.getData());
            } else if (trId == TR_ID.GET_CLASSES) {
                ResponseClassData responseClassData = new Gson().fromJson(result.toString(), ResponseClassData.class);
                SnappyDbMgr.putClassData(mContext, responseClassData.getData());
            } else if (trId == TR_ID.GET_STUDENT_UPDATE) {
                ResponseStudentData responseStudentData = new Gson().fromJson(result.toString(), ResponseStudentData.class);
                SnappyDbMgr.putStudentData(mContext, responseStudentData.getData());
            }
        } else {
            // A failure body is read for its errmsg field and shown in a short toast. With no
            // body, a generic network error string is shown in a long toast.
            if (result != null) {
                ToastUtil.shortToast(mContext, JsonUtil.getJsonString(result, "errmsg"));
            } else {
                ToastUtil.longToast(mContext, R.string.error_network);
            }
        }
    }

    private class Sort4Course implements Comparator<CourseData> {
        @Override
        public int compare(CourseData c1, CourseData c2) {
            // Plain String.compareTo orders by UTF-16 code units, so uppercase codes sort before
            // lowercase ones and no locale rules apply.
            return c1.getCourse().compareTo(c2.getCourse());
        }
    }
}
