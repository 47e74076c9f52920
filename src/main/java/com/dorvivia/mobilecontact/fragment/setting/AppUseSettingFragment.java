/*
 * Shows and edits app-use settings stored as preference booleans: password lock, saved ID, auto
 * login, local photo storage and online/offline mode. onViewCreated wraps the inflated view in
 * AQuery, setLayout copies the stored flags into the widgets, and setListener sends every widget's
 * clicks to one listener that switches on the view id. Each handler reads the current flag, then
 * writes the new value and adjusts related widgets, sometimes only after a confirm dialog or after
 * PasswordActivity returns through onActivityResult. Switching between online and offline restarts
 * the app from IntroActivity and finishes the host, which is cast to MainActivity.
 */
package com.dorvivia.mobilecontact.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.IntroActivity;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.activity.password.PasswordActivity;
import com.dorvivia.mobilecontact.api.API_GetAllPhotoUrlList;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupOfflineGuideText;
import com.dorvivia.mobilecontact.utils.PhotoSaveAsync;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class AppUseSettingFragment extends BaseFragment {

    /**
     * Request code for PasswordActivity, launched when password mode is turned on and no offline
     * password is stored yet; onActivityResult acts only on this code.
     */
    private static final int PASS_SETTING = 1000;

    /**
     * Built in onViewCreated over the fragment's root view; every handler and helper goes through
     * it, so none of them may run before onViewCreated.
     */
    private AQuery mAQuery;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.passwordCheckBox:
                    // In offline mode the password lock cannot be turned off, so the toast
                    // explains and the box is forced back to checked; setLayout also makes the box
                    // unclickable in that mode.
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
                        ToastUtil.shortToast(getActivity(), R.string.error_offline);
                        mAQuery.id(R.id.passwordCheckBox).checked(true);
                    } else {
                        // The stored flag, not the checkbox's new state, decides which way the
                        // toggle goes, so the box and the preference are expected to match.
                        if (!PreferUtil.getPreferencesBoolean(getActivity(), "passwordMode")) {
                            // Reuse an existing offline password, otherwise ask the user to set one
                            if (Common.isNotNullString(PreferUtil.getPreferences(getActivity(), "offlinePassword"))) {
                                PreferUtil.setPreferencesBoolean(getActivity(), "passwordMode", true);
                                mAQuery.id(R.id.passwordChangeFrame).clickable(true);
                                mAQuery.id(R.id.passwordChangeTextView).textColor(0xff454545);
                            } else {
                                // passwordMode is not written here; when PasswordActivity returns,
                                // onActivityResult enables or reverts the widgets depending on the
                                // result code.
                                Intent intent = new Intent(getActivity(), PasswordActivity.class);
                                intent.putExtra("passwordType", 0);
                                intent.putExtra("from", "main");
                                startActivityForResult(intent, PASS_SETTING);
                            }
                        } else {
                            // Turning the lock off leaves the stored offline password in place, so
                            // turning it on again later takes the reuse branch above without
                            // opening PasswordActivity.
                            PreferUtil.setPreferencesBoolean(getActivity(), "passwordMode", false);
                            mAQuery.id(R.id.passwordChangeFrame).clickable(false);
                            mAQuery.id(R.id.passwordChangeTextView).textColor(0xff888888);
                        }
                    }
                    break;
                case R.id.passwordChangeFrame:
                    // The flag is checked again because the row only looks disabled; clicks are
                    // ignored whenever password mode is off.
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "passwordMode")) {
                        Intent intent = new Intent(getActivity(), PasswordActivity.class);
                        // Started without a result, with passwordType 1 against the 0 used when
                        // first setting a password.
                        intent.putExtra("passwordType", 1);
                        intent.putExtra("from", "main");
                        startActivity(intent);
                    }
                    break;
                case R.id.idSaveCheckBox:
                    // Plain toggle: flips the stored flag and ignores the checkbox's own state.
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "saveIdFlag")) {
                        PreferUtil.setPreferencesBoolean(getActivity(), "saveIdFlag", false);
                    } else {
                        PreferUtil.setPreferencesBoolean(getActivity(), "saveIdFlag", true);
                    }
                    break;
                case R.id.autoLoginCheckBox:
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "autoLoginFlag")) {
                        PreferUtil.setPreferencesBoolean(getActivity(), "autoLoginFlag", false);
                    } else {
                        PreferUtil.setPreferencesBoolean(getActivity(), "autoLoginFlag", true);
                    }
                    break;
                case R.id.phoneSaveCheckBox:
                    // Turning storage off clears the flag and deletes saved photos at once;
                    // turning it on leaves the flag false until the user confirms inside
                    // saveAllPhoto.
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "photoSaveMode")) {
                        PreferUtil.setPreferencesBoolean(getActivity(), "photoSaveMode", false);
                        removeAllPhoto();
                    } else {
                        saveAllPhoto();
                    }
                    break;
                case R.id.updateButton:
                    updateAllFavoriteContact();
                    break;
                case R.id.onRadio:
                    // Does nothing when the app is already online.
                    setOnlineMode();
                    break;
                case R.id.offRadio:
                    setOfflineMode();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment__app_use_setting, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must precede setLayout and setListener, which both use mAQuery.
        mAQuery = new AQuery(view);
        setLayout();
        setListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes other than OK and CANCELED leave the flag and widgets unchanged.
        if (requestCode == PASS_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                if (PreferUtil.getPreferencesBoolean(getActivity(), "passwordMode")) {
                    mAQuery.id(R.id.passwordChangeFrame).clickable(true);
                    mAQuery.id(R.id.passwordChangeTextView).textColor(0xff454545);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The click had already checked the box, so cancelling undoes everything: flag
                // false, box unchecked, change row unclickable and dimmed.
                PreferUtil.setPreferencesBoolean(getActivity(), "passwordMode", false);
                mAQuery.id(R.id.passwordCheckBox).checked(false);
                mAQuery.id(R.id.passwordChangeFrame).clickable(false);
                mAQuery.id(R.id.passwordChangeTextView).textColor(0xff888888);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setLayout() {
        boolean passwordMode = PreferUtil.getPreferencesBoolean(getActivity(), "passwordMode");

        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            mAQuery.id(R.id.onRadio).checked(false);
            mAQuery.id(R.id.offRadio).checked(true);
            // Offline mode locks the password box; setOfflineMode only allows offline mode while
            // passwordMode is on.
            mAQuery.id(R.id.passwordCheckBox).clickable(false);
        } else {
            mAQuery.id(R.id.onRadio).checked(true);
            mAQuery.id(R.id.offRadio).checked(false);
        }
        mAQuery.id(R.id.phoneSaveCheckBox).checked(PreferUtil.getPreferencesBoolean(getActivity(), "photoSaveMode"));
        mAQuery.id(R.id.idSaveCheckBox).checked(PreferUtil.getPreferencesBoolean(getActivity(), "saveIdFlag"));
        mAQuery.id(R.id.autoLoginCheckBox).checked(PreferUtil.getPreferencesBoolean(getActivity(), "autoLoginFlag"));
        mAQuery.id(R.id.passwordCheckBox).checked(passwordMode);
        // When password mode is on, the change row keeps the state it has from the inflated
        // layout.
        if (!passwordMode) {
            mAQuery.id(R.id.passwordChangeFrame).clickable(false);
            mAQuery.id(R.id.passwordChangeTextView).textColor(0xff888888);
        }
    }

    private void setListener() {
        mAQuery.id(R.id.passwordCheckBox).clicked(clickListener);
        mAQuery.id(R.id.passwordChangeFrame).clicked(clickListener);
        mAQuery.id(R.id.idSaveCheckBox).clicked(clickListener);
        mAQuery.id(R.id.autoLoginCheckBox).clicked(clickListener);
        mAQuery.id(R.id.phoneSaveCheckBox).clicked(clickListener);
        mAQuery.id(R.id.updateButton).clicked(clickListener);
        mAQuery.id(R.id.onRadio).clicked(clickListener);
        mAQuery.id(R.id.offRadio).clicked(clickListener);
    }

    private void saveAllPhoto() {
        // Photos can only be fetched online; offline, the toast explains and the box the click
        // just checked is unchecked.
        if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            PopupDialog.showConfirm(getActivity(), "", getString(R.string.msg_image_download_caution), new PopupDialog.OnPopupCloseListener() {

                @Override
                public void OnClose(int button) {
                    if (button == PopupDialog.BUTTON_OK) {
                        // The URL list is fetched, the download task started, and the flag set
                        // right after starting it, without waiting for the downloads to finish.
                        ArrayList<String> photoUrls = new API_GetAllPhotoUrlList(getActivity()).getList();
                        new PhotoSaveAsync(getActivity(), photoUrls, true).execute();
                        PreferUtil.setPreferencesBoolean(getActivity(), "photoSaveMode", true);
                    } else {
                        // Declining unchecks the box the click had checked; the flag stays false.
                        mAQuery.id(R.id.phoneSaveCheckBox).checked(false);
                    }
                }
            });
        } else {
            ToastUtil.shortToast(getActivity(), R.string.error_offline);
            mAQuery.id(R.id.phoneSaveCheckBox).checked(false);
        }
    }

    private void removeAllPhoto() {
        // Same directory that MyInfoSettingFragment reads the offline profile image from.
        String photoDirPath = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";
        File photoDir = new File(photoDirPath);
        // If the directory is missing the method returns early, so clearCache is skipped as well.
        if (!photoDir.exists()) {
            return;
        }

        // Only plain files directly in the directory are deleted; subdirectories stay, and the
        // results of delete() are ignored.
        File[] files = photoDir.listFiles();

        int flen = files.length;

        if (flen > 0) {
            for (int i = 0; i < flen; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                }
            }
        }
        ((MainActivity) getActivity()).clearCache();
    }

    private void setOnlineMode() {
        // Only acts while offline; the confirm dialog warns that switching needs a restart.
        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            PopupDialog.showConfirm(getActivity(), "", getString(R.string.msg_restart), new PopupDialog.OnPopupCloseListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void OnClose(int button) {
                    if (button == PopupDialog.BUTTON_OK) {
                        // The flag is cleared before restarting from IntroActivity and finishing
                        // MainActivity, so the app starts again in online mode.
                        PreferUtil.setPreferencesBoolean(getActivity(), "offlineMode", false);
                        Intent intent = new Intent(getActivity(), IntroActivity.class);
                        startActivity(intent);
                        ((MainActivity) getActivity()).finish();
                    } else {
                        // Cancelling puts the radios back to offline, matching the unchanged flag.
                        mAQuery.id(R.id.onRadio).checked(false);
                        mAQuery.id(R.id.offRadio).checked(true);
                    }
                }
            });
        }
    }

    private void setOfflineMode() {
        // Offline mode needs password mode on; without it the toast asks for a password and the
        // radios go back to online.
        if (PreferUtil.getPreferencesBoolean(getActivity(), "passwordMode")) {
            PopupOfflineGuideText.showDialogOfflineGuideText(getActivity(), getString(R.string.mode_offline), new PopupOfflineGuideText.OnPopupListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onConfirm(boolean result) {
                    if (result) {
                        // The flag is written before the restart alert, and closing that alert
                        // with any button restarts from IntroActivity.
                        PreferUtil.setPreferencesBoolean(getActivity(), "offlineMode", true);
                        PopupDialog.showAlert(getActivity(), "", getString(R.string.msg_restart_offline), new PopupDialog.OnPopupCloseListener() {
                            @Override
                            public void OnClose(int button) {
                                Intent intent = new Intent(getActivity(), IntroActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                    } else {
                        // Declining in the guide popup writes false and puts the radios back to
                        // online.
                        PreferUtil.setPreferencesBoolean(getActivity(), "offlineMode", false);
                        mAQuery.id(R.id.onRadio).checked(true);
                        mAQuery.id(R.id.offRadio).checked(false);
                    }
                }
            });
        } else {
            ToastUtil.shortToast(getActivity(), R.string.msg_must_set_password);
            mAQuery.id(R.id.onRadio).checked(true);
            mAQuery.id(R.id.offRadio).checked(false);
        }
    }


    private void updateAllFavoriteContact() {
        // Syncing needs the network, so it runs only while online.
        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            ToastUtil.shortToast(getActivity(), R.string.error_offline);
        } else {
            ((MainActivity) getActivity()).sync();
        }
    }

}
