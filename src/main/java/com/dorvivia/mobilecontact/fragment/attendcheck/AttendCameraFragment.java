/*
 * Runs one attendance check by QR scan. It reads an AttendCheckData from the "data" argument and
 * labels the screen for check-in or check-out. It then waits for the child FullScannerFragment to
 * report a code. Each scanned code is sent to SET_ATTEND_SAVE along with the course, lecture, time
 * slot, direction, location and outofbound values from that data. Any reply with a body shows its
 * message in a popup, and closing the popup calls the finish listener and then goes back. Only a
 * reply with no body keeps the user here and resumes the camera.
 */
package com.dorvivia.mobilecontact.fragment.attendcheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.dto.AttendCheckData;
import com.dorvivia.mobilecontact.dto.BaseData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.listener.FragmentFinishListener;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.google.gson.Gson;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AttendCameraFragment extends BaseFragment implements NetworkBridge {

    private FullScannerFragment mScannerFragment;
    private TextView tvType;

    /**
     * The finish listener is optional and set by the caller through setFragmentFinishListener; it
     * is null-checked before use.
     */
    private FragmentFinishListener mListener;
    private AttendCheckData mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__attend_camera, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);

        setComponent();
    }

    public void setFragmentFinishListener(FragmentFinishListener listener) {
        this.mListener = listener;
    }

    private void setComponent() {
        // The arguments must hold a "data" entry whose inout is not null. Any value other than
        // "in" is labelled as an out scan.
        mData = (AttendCheckData) getArguments().getSerializable("data");

        if (mData.getInout().equals("in")) {
            tvType.setText(R.string.in_qr);
        } else {
            tvType.setText(R.string.out_qr);
        }

        // The scanner is a child fragment declared in this layout, so it is found through
        // getChildFragmentManager by its id.
        mScannerFragment = (FullScannerFragment) getChildFragmentManager().findFragmentById(R.id.scanner_fragment);

        mScannerFragment.setScanResultListner(new FullScannerFragment.ScanResultListener() {
            @Override
            public void scanResult(String qrcode) {
                request(qrcode);
            }
        });
    }

    private void request(String qrcode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("coscode", mData.getCoscode());
        params.put("lecturecode", mData.getLecturecode());
        params.put("timeidx", mData.getTimeidx());
        params.put("inout", mData.getInout());
        params.put("qrcode", qrcode);
        // Latitude, longitude and outofbound come from the passed-in data; this fragment reads no
        // location itself.
        params.put("latitude", mData.getUser_lat());
        params.put("longitude", mData.getUser_lon());
        params.put("outofbound", mData.getOutofbound());

        new NetworkMgr(getActivity(), TR_ID.SET_ATTEND_SAVE, params, this);
    }

    @Override
    public void onReceived(boolean success, TR_ID trId, JSONObject jsonObject) {
        if (success) {
            if (trId == TR_ID.SET_ATTEND_SAVE) {
                Gson gson = new Gson();
                BaseData data = gson.fromJson(jsonObject.toString(), BaseData.class);
                PopupDialog.showAlert(getActivity(), "", data.getMessage(), new PopupDialog.OnPopupCloseListener() {
                    @Override
                    public void OnClose(int index) {
                        // onFinish runs before leaving the screen, so the course list in
                        // AttendMainFragment starts reloading as this screen closes.
                        if (mListener != null) {
                            mListener.onFinish();
                        }
                        getActivity().onBackPressed();
                    }
                });
            }
        } else {
            // A failed request that still has a body is parsed as BaseData and handled like
            // success: message popup, listener, then back. A rejected scan therefore also ends the
            // screen and refreshes the list.
            if (jsonObject != null) {
                Gson gson = new Gson();
                BaseData data = gson.fromJson(jsonObject.toString(), BaseData.class);
                PopupDialog.showAlert(getActivity(), "", data.getMessage(), new PopupDialog.OnPopupCloseListener() {
                    @Override
                    public void OnClose(int index) {
                        if (mListener != null) {
                            mListener.onFinish();
                        }
                        getActivity().onBackPressed();
                    }
                });
            } else {
                ToastUtil.longToast(getActivity(), R.string.error_network);
                // Only this branch resumes the camera, which keeps the user on this screen so they
                // can scan again after a network error.
                mScannerFragment.resumeCamera();
            }
        }
    }
}
