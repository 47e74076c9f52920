/*
 * Full-screen QR code scanner built on ZXingScannerView with a view finder drawn fully
 * transparent; each decoded text goes to an optional ScanResultListener. The camera starts in
 * onResume with the stored camera id, flash and autofocus settings, and stops in onPause. Those
 * three settings are written to the saved state and read back when the view is recreated.
 */
package com.dorvivia.mobilecontact.fragment.attendcheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FullScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {

    /**
     * Receives the decoded text of each scan.
     */
    public interface ScanResultListener {
        void scanResult(String result);
    }

    /**
     * Bundle keys for the three settings kept across recreation.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String CAMERA_ID = "CAMERA_ID";
    private ZXingScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * -1 is the value used when nothing was saved and is passed unchanged to startCamera.
     */
    private int mCameraId = -1;
    private ScanResultListener scanResultListener;

    public void setScanResultListner(ScanResultListener listener) {
        this.scanResultListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Overrides the view finder factory so the scanner uses the transparent
        // CustomViewFinderView.
        mScannerView = new ZXingScannerView(getActivity()) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomViewFinderView(getActivity());
            }
        };

        // Restores saved settings, or starts with flash off and autofocus on.
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mCameraId = -1;
        }
        // Called after mScannerView exists, so the QR-only format list is applied.
        setupFormats();
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void handleResult(Result rawResult) {
        // Without a listener the result is dropped.
        if (scanResultListener != null) {
            scanResultListener.scanResult(rawResult.getText());
        }
    }

    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped here so onResume can start it again cleanly.
        mScannerView.stopCamera();
    }

    public void startCamera() {
        // This fragment is registered as the handler before the camera starts; flash and autofocus
        // are applied after the start.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    public void resumeCamera() {
        // Continues scanning with this fragment as the handler again.
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Both constructors call init, making the border and mask transparent so only the camera
     * preview shows.
     */
    private static class CustomViewFinderView extends ViewFinderView {
        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            setBorderColor(Color.TRANSPARENT);
            setMaskColor(Color.TRANSPARENT);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
    }
}
