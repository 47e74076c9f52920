/*
 * Shows the attendance-check screen for one lecture and starts an in or out check from it. On view
 * creation it reads the lecture from the arguments and sends a GET_ATTEND_CHECK request with its
 * coscode and lecturecode. onReceived fills the views from the reply, keeps the parsed data in
 * mCheckData, and then starts fused location updates, asking for permission first if needed. The
 * location callback writes the newest coordinates into that same mCheckData, so they always land
 * on the object from the latest reply. The in/out buttons wait until a latitude is present, then
 * mark the distance check and the direction and hand mCheckData to MainActivity's camera fragment,
 * whose finish triggers a fresh fetch.
 */
package com.dorvivia.mobilecontact.fragment.attendcheck;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.AttendCheckData;
import com.dorvivia.mobilecontact.dto.AttendMainListData;
import com.dorvivia.mobilecontact.dto.ResponseAttendCheckData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.listener.FragmentFinishListener;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.utils.GeoUtil;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AttendCheckFragment extends BaseFragment implements NetworkBridge {
    /**
     * Lecture passed in the arguments under "data"; its coscode and lecturecode are sent with
     * every fetch.
     */
    private AttendMainListData mData;
    /**
     * Null until the first successful reply and replaced on each one; the location callback, the
     * click handler and checkLocation all read or write this object, and it is what the camera
     * fragment receives.
     */
    private AttendCheckData mCheckData;
    /**
     * Notified from onDestroyView when this screen's view goes away.
     */
    private FragmentFinishListener mListener;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationRequest mLocationRequest;
    /**
     * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so the
     * removal matches what was registered.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            List<Location> locationList = locationResult.getLocations();
            // An empty batch leaves the previously stored coordinates in place.
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                LogUtil.pointI(location.getLatitude() + " / " + location.getLongitude());
                // Stored as strings because checkLocation parses them back with
                // Double.parseDouble; a non-empty user_lat is what the buttons test for.
                mCheckData.setUser_lat(String.valueOf( location.getLatitude()));
                mCheckData.setUser_lon(String.valueOf(location.getLongitude()));
            }
        }
    };

    private TextView title;
    private TextView name;
    private TextView tvAttend;
    private TextView tvAbsence;
    private TextView tvLate;
    private TextView tvEarly;
    private TextView tvLateEarly;
    private TextView tvError;
    private TextView tvFailruleTitle1;
    private TextView tvFailruleTitle2;
    private TextView tvFailruleContent1;
    private TextView tvFailruleContent2;
    private TextView tvWarning;
    private TextView tvToday;
    private TextView tvTime;
    private TextView tvInTime;
    private TextView tvOutTime;
    private Button btnIn;
    private Button btnOut;
    private LinearLayout llInOut;
    private TextView tvMsg;
    private LinearLayout llEmpty;
    private TextView tvEmptyMsg;
    private LinearLayout llRefresh;

    /**
     * Shared by btnIn, btnOut and llRefresh and dispatched on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnIn:
                    // Only the latitude is tested, since the callback always sets latitude and
                    // longitude together.
                    if (!TextUtils.isEmpty(mCheckData.getUser_lat())) {
                        // marks the check as out of bounds when too far away
                        checkLocation();
                        // The direction is set on the same object that checkLocation has just
                        // marked, so the camera fragment gets both.
                        mCheckData.setInout("in");
                        ((MainActivity)getActivity()).setAttendCameraFragment(mCheckData, finishListener);
                    } else {
                        ToastUtil.shortToast(getActivity(), R.string.waiting_location);
                    }
                    break;
                case R.id.btnOut:
                    if (!TextUtils.isEmpty(mCheckData.getUser_lat())) {
                        checkLocation();
                        mCheckData.setInout("out");
                        ((MainActivity)getActivity()).setAttendCameraFragment(mCheckData, finishListener);
                    } else {
                        ToastUtil.shortToast(getActivity(), R.string.waiting_location);
                    }
                    break;
                case R.id.llRefresh:
                    refresh();
                    break;
            }
        }
    };

    /**
     * Given to the camera fragment so the times and counts are fetched again once a check ends
     * there.
     */
    private FragmentFinishListener finishListener = new FragmentFinishListener() {
        @Override
        public void onFinish() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__attend_check, null);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before setComponent, which attaches listeners to btnIn, btnOut and llRefresh.
        UIHelper.mappingViews(this);
        setComponent();
    }

    private void setComponent() {
        // The arguments must carry an AttendMainListData under "data"; getData reads its codes
        // right below.
        mData = (AttendMainListData) getArguments().getSerializable("data");

        btnIn.setOnClickListener(clickListener);
        btnOut.setOnClickListener(clickListener);
        llRefresh.setOnClickListener(clickListener);

        getData();

        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // High accuracy, every 1000 ms and no faster than every 500 ms; the request is only used
        // once the location permission is known, in onReceived or onRequestPermissionsResult.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(500);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
    }

    public void refresh() {
        getData();
    }

    /**
     * Builds the two request parameters; the reply comes back to onReceived because this fragment
     * is passed as the bridge.
     */
    private void getData() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("coscode", mData.getCoscode());
        param.put("lecturecode", mData.getLecturecode());

        new NetworkMgr(getActivity(), TR_ID.GET_ATTEND_CHECK, param, this);
    }

    /**
     * Turns the stored user and check-point coordinate strings into Location objects and compares
     * distanceTo, which is in meters, with the parsed limit. Example: distance 120.5 and limit
     * "100" give outofbound "y" and false, while a distance of exactly 100 gives "n" and true. A
     * non-numeric or missing coordinate or limit string makes the parse throw.
     */
    private boolean checkLocation() {
        GeoUtil g = new GeoUtil(getActivity(), getActivity());
        Location myLocation = new Location("myLocation");
        myLocation.setLatitude(Double.parseDouble(mCheckData.getUser_lat()));
        myLocation.setLongitude(Double.parseDouble(mCheckData.getUser_lon()));
        Location checkLocation = new Location("checkLocation");
        checkLocation.setLatitude(Double.parseDouble(mCheckData.getLatitude()));
        checkLocation.setLongitude(Double.parseDouble(mCheckData.getLongitude()));

        LogUtil.point("diff = " + myLocation.distanceTo(checkLocation));
        float dist = myLocation.distanceTo(checkLocation);
        float limit = Float.parseFloat(mCheckData.getLimit());

        // The boundary itself counts as inside.
        mCheckData.setOutofbound(dist <= limit ? "n" : "y");

        return dist <= limit ? true : false;
    }

    /**
     * Set by whoever opens this fragment; see onDestroyView.
     */
    public void setFragmentFinishListener(FragmentFinishListener l) {
        this.mListener = l;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is told before location updates are removed.
        if (mListener != null) mListener.onFinish();
        if (mFusedLocationProviderClient != null) {
            // Stops the callback from writing into mCheckData once the view is gone; the client is
            // null if setComponent never ran.
            mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read and the request code is not checked, which matches the
        // single one-permission request made in onReceived; on denial nothing starts and the
        // buttons keep showing the waiting toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
        }
    }

    @Override
    public void onReceived(boolean isSuccess, TR_ID trId, JSONObject jsonData) {
        if (isSuccess) {
            switch (trId) {
                case GET_ATTEND_CHECK:
                    // A reply that comes after the screen was left starts nothing: onDestroyView
                    // has already removed the location updates.
                    if (getView() == null) break;
                    // The JSONObject is turned back into text so Gson can map it onto
                    // ResponseAttendCheckData.
                    ResponseAttendCheckData data = new Gson().fromJson(jsonData.toString(), ResponseAttendCheckData.class);
                    mCheckData = data.getData();
                    // Korean locale shows subject and professor, any other shows the _en fields.
                    title.setText(Common.isKorean(getActivity()) ? mCheckData.getSubject() : mCheckData.getSubject_en());
                    name.setText(Common.isKorean(getActivity()) ? mCheckData.getProfessor() : mCheckData.getProfessor_en());
                    tvAttend.setText(mCheckData.getSummary().getAttend());
                    tvAbsence.setText(mCheckData.getSummary().getAbsence());
                    tvLate.setText(mCheckData.getSummary().getLate());
                    tvEarly.setText(mCheckData.getSummary().getEarly());
                    tvLateEarly.setText(mCheckData.getSummary().getLateearly());
                    tvError.setText(mCheckData.getSummary().getError());
                    tvFailruleTitle1.setText(mCheckData.getFailrule().getRuletitle());
                    tvFailruleTitle2.setText(mCheckData.getFailrule().getMytitle());
                    tvFailruleContent1.setText(mCheckData.getFailrule().getRulescore());
                    tvFailruleContent2.setText(mCheckData.getFailrule().getMyscore());
                    // TextUtils.isEmpty treats null like an empty string, so a missing message
                    // also hides the warning.
                    if (TextUtils.isEmpty(mCheckData.getMessage())) {
                        tvWarning.setVisibility(View.GONE);
                    } else {
                        tvWarning.setVisibility(View.VISIBLE);
                        tvWarning.setText(mCheckData.getMessage());
                    }
                    tvToday.setText(mCheckData.getDate());
                    tvTime.setText(String.format("%s ~ %s", mCheckData.getStime(), mCheckData.getEtime()));
                    // In and out times are only written when present, so an empty value leaves the
                    // view's current text.
                    if (!TextUtils.isEmpty(mCheckData.getIntime())) tvInTime.setText(mCheckData.getIntime());
                    if (!TextUtils.isEmpty(mCheckData.getOuttime())) tvOutTime.setText(mCheckData.getOuttime());
                    // A non-empty errmsg swaps the in/out buttons and tvMsg for the empty panel
                    // showing that message.
                    if (TextUtils.isEmpty(mCheckData.getErrmsg())) {
                        llInOut.setVisibility(View.VISIBLE);
                        tvMsg.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                    } else {
                        tvEmptyMsg.setText(mCheckData.getErrmsg());
                        llInOut.setVisibility(View.GONE);
                        tvMsg.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    }

                    // Updates start only when fine or coarse location is already granted.
                    // Otherwise only fine location is requested, with request code 1, and the
                    // updates start in onRequestPermissionsResult once it is allowed.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Requested through the fragment, so the answer arrives in this fragment's
                        // onRequestPermissionsResult.
                        requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    } else {
                        //request location updates
                        mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
                    }
                    break;
            }
        } else {
            // On failure the server's errmsg is shown when a body came back, otherwise a generic
            // network error.
            if (jsonData != null) {
                ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(jsonData, "errmsg"));
            } else {
                ToastUtil.longToast(getActivity(), R.string.error_network);
            }
        }
    }
}
