/*
 * Settings menu that shows the user's profile thumbnail and push-notification switches, and opens
 * further setting screens in MainActivity. onViewCreated wraps the view in AQuery, setLayout loads
 * the thumbnail and copies the push flags into the checkboxes, and setListener sends every click
 * to one listener switched on view id. In offline mode the thumbnail is read from the local photo
 * directory under an MD5-derived file name, while the profile and public-info screens and the
 * update button answer with a toast. setImage reloads only the thumbnail and is public so code
 * outside the fragment can call it.
 */
package com.dorvivia.mobilecontact.fragment.setting;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_Mydata;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.File;

public class MyInfoSettingFragment extends BaseFragment {

    /**
     * Built in onViewCreated; setImage uses it too, so it may only be called after onViewCreated.
     */
    private AQuery mAQuery;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.profileSettingRelative:
                    // Profile and public-info screens need the network; the app-use screen below,
                    // which holds the online/offline switch, opens in either mode.
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
                        ToastUtil.shortToast(getActivity(), R.string.error_offline);
                    } else {
                        ((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_PROFILE_SETTING);
                    }
                    break;

                case R.id.publicSettingRelative:
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
                        ToastUtil.shortToast(getActivity(), R.string.error_offline);
                    } else {
                        ((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_OPEN_INFO_SETTING);
                    }
                    break;

                case R.id.appUseSettingRelative:
                    ((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_APP_USE_SETTING);
                    break;

                case R.id.notifyCheckBox:
                    // Reads the checkbox after the click toggled it, so the stored value matches
                    // what the user sees.
                    PreferUtil.setPreferencesBoolean(getActivity(), "pushAlarm", mAQuery.id(R.id.notifyCheckBox).isChecked());
                    // Android 13 부터는 알림 권한을 받아야 푸시 알림이 보인다.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mAQuery.id(R.id.notifyCheckBox).isChecked()) {
                        // The flag is saved before the permission request, whatever the user
                        // answers, and the request is made only when turning alerts on.
                        requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
                    }
                    break;

                case R.id.soundCheckBox:
                    PreferUtil.setPreferencesBoolean(getActivity(), "pushSound", mAQuery.id(R.id.soundCheckBox).isChecked());
                    break;

                case R.id.vibrateCheckBox:
                    PreferUtil.setPreferencesBoolean(getActivity(), "pushVibrate", mAQuery.id(R.id.vibrateCheckBox).isChecked());
                    break;
                case R.id.updateButton:
                    updateAllFavoriteContact();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__my_info_setting, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(view);
        setLayout();
        setListener();
    }

    private void setLayout() {
        API_Mydata api_mydata = new API_Mydata(getActivity());

        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            String filePath = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";    // 이미지 파일이 저장되어 있는 장소
            // The file name is the MD5 of getViewPhotoUrl(), while online loading below uses
            // getPhotoUrl().
            String fileName = MD5Crypto.encrypt(api_mydata.getViewPhotoUrl());    // 이미지 파일명
            File file = new File(filePath + fileName);
            // Loaded with the memory cache and a target width of 300; the callback shows the
            // placeholder when the bitmap is null, for example when the file is missing.
            mAQuery.id(R.id.thumbImageView).image(file, true, 300, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    if (bm == null) {
                        iv.setImageResource(R.drawable.ic_noimg_list);
                    }
                }
            });
        } else {
            // Loaded from the network with both the memory and the file cache enabled.
            mAQuery.id(R.id.thumbImageView).image(api_mydata.getPhotoUrl(), true, true);
        }

        mAQuery.id(R.id.notifyCheckBox).checked(PreferUtil.getPreferencesBoolean(getActivity(), "pushAlarm"));
        mAQuery.id(R.id.soundCheckBox).checked(PreferUtil.getPreferencesBoolean(getActivity(), "pushSound"));
        mAQuery.id(R.id.vibrateCheckBox).checked(PreferUtil.getPreferencesBoolean(getActivity(), "pushVibrate"));

        // The public-info row is hidden when no course data is stored.
        if (SnappyDbMgr.getMyCourseData(getActivity()).size() == 0) {
            mAQuery.id(R.id.publicSettingRelative).gone();
        }

    }

    private void setListener() {
        mAQuery.id(R.id.profileSettingRelative).clicked(clickListener);
        mAQuery.id(R.id.publicSettingRelative).clicked(clickListener);
        mAQuery.id(R.id.appUseSettingRelative).clicked(clickListener);
        mAQuery.id(R.id.notifyCheckBox).clicked(clickListener);
        mAQuery.id(R.id.soundCheckBox).clicked(clickListener);
        mAQuery.id(R.id.vibrateCheckBox).clicked(clickListener);
        mAQuery.id(R.id.updateButton).clicked(clickListener);
    }

    private void updateAllFavoriteContact() {
        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            ToastUtil.shortToast(getActivity(), R.string.error_offline);
        } else {
            ((MainActivity) getActivity()).sync();
        }
    }

    public void setImage() {
        API_Mydata api_mydata = new API_Mydata(getActivity());
        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            String filePath = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";    // 이미지 파일이 저장되어 있는 장소
            String fileName = MD5Crypto.encrypt(api_mydata.getViewPhotoUrl());    // 이미지 파일명
            File file = new File(filePath + fileName);
            // Target width 200 here against 300 in setLayout, and no placeholder callback in
            // offline mode.
            int size = 200;
            mAQuery.id(R.id.thumbImageView).image(file, size);
        } else {
            // Online load with memory and file cache, width 200, and ic_noimg_info shown when the
            // image cannot be loaded.
            mAQuery.id(R.id.thumbImageView).image(api_mydata.getPhotoUrl(), true, true, 200, R.drawable.ic_noimg_info);
        }
    }

}
