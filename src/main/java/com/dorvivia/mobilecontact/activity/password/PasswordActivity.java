/*
 * Runs the offline PIN screens, holding three page layouts of which one is visible at a time. The
 * "passwordType" extra picks checking an existing PIN or setting a new one, defaulting to setting,
 * and the "from" extra decides where a success leads. Setting uses two pages: the first hands its
 * digits to the second, which saves them on a match. Checking a PIN when opened from "main"
 * switches to the setting flow afterwards, so the current PIN is entered before a new one is set.
 */
package com.dorvivia.mobilecontact.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.BaseActivity;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

public class PasswordActivity extends BaseActivity {

  public static final String INTENT_TYPE_PASSWORD = "passwordType";
  public static final int PASSWORD_SETTING = 0;
  public static final int PASSWORD_INPUT = 1;

  public static final String INTENT_TYPE_FROM = "from";
  public static final String FROM_MAIN = "main";

  /**
   * True while the setting pages are in use; back then returns from the confirm page to the first
   * page instead of leaving.
   */
  private boolean mSettingFlag;

  private PageSettingPasswordSecond mPageSettingPasswordSecond;
  private PageSettingPasswordFirst mPageSettingPasswordFirst;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity__offline_password);

    initLayout();
  }

  @Override
  public void onBackPressed() {
    // Back from the confirm page clears it and shows the first page again.
    if (mSettingFlag && mPageSettingPasswordSecond.isVisible()) {
      mPageSettingPasswordSecond.clear();
      mPageSettingPasswordFirst.getLayout().setVisibility(View.VISIBLE);
      mPageSettingPasswordSecond.getLayout().setVisibility(View.GONE);
    } else {
      setResult(RESULT_CANCELED);
      // With no PIN saved yet, the terms and auto-login flags are reset, undoing the
      // "showTermsFlag" that TermsActivity sets on agree.
      if (Common.isNullString(PreferUtil.getPreferences(getActivity(),
          "offlinePassword"))) {
        PreferUtil.setPreferencesBoolean(getContext(),
            "showTermsFlag", false);
        PreferUtil.setPreferencesBoolean(getContext(),
            "autoLoginFlag", false);
      }

      super.onBackPressed();
    }
  }

  private void initLayout() {
    int passwordType =
        getIntent().getIntExtra(INTENT_TYPE_PASSWORD, PASSWORD_SETTING);
    if (passwordType == PASSWORD_SETTING) {
      initLayoutSettingPassword();
    } else {
      initLayoutInputPassword();
    }
  }

  private void initLayoutInputPassword() {
    // When opened with "auto", an offline notice asks for the PIN chosen at install.
    if ("auto".equals(getIntent().getStringExtra(INTENT_TYPE_FROM))) {
      PopupDialog.showAlert(getActivity(), "", "단말기가 오프라인 상태입니다.\n앱 설치시 설정한 비밀번호를 입력하세요.", null);
    }

    mSettingFlag = false;
    findViewById(R.id.pageInputPassword).setVisibility(View.VISIBLE);
    findViewById(R.id.pageSettingPassword1).setVisibility(View.GONE);
    findViewById(R.id.pageSettingPassword2).setVisibility(View.GONE);

    // The page object is not kept in a field; the click listeners it sets on the layout's views
    // keep it reachable.
    new PageInputPassword(PasswordActivity.this,
        findViewById(R.id.pageInputPassword)) {

      @Override
      public void onPostInput(boolean success) {
        if (success) {
          // On success, "main" moves on to set a new PIN, "intro" returns RESULT_OK to the caller,
          // and any other source turns on "offlineMode" and opens MainActivity.
          if (FROM_MAIN.equals(getIntent().getStringExtra(INTENT_TYPE_FROM))) {
            initLayoutSettingPassword();
          } else if ("intro".equals(getIntent().getStringExtra(
              INTENT_TYPE_FROM))) {
            setResult(RESULT_OK);
            finish();
          } else {
            PreferUtil.setPreferencesBoolean(getActivity(), "offlineMode", true);
            startMainActivity();
          }
        } else {
          ToastUtil.shortToast(getContext(), R.string.warning_wrong_password);
          // This clear resolves to the page's own method, so it resets the input page.
          clear();
        }
      }
    };
  }

  private void initLayoutSettingPassword() {
    findViewById(R.id.pageInputPassword).setVisibility(View.GONE);
    findViewById(R.id.pageSettingPassword1).setVisibility(View.VISIBLE);
    findViewById(R.id.pageSettingPassword2).setVisibility(View.GONE);
    mSettingFlag = true;

    boolean isNewSetting = false;
    boolean isInstall = false;
    try {
      // Only "main" and "first" change the prompt, compared case-insensitively.
      if (getIntent().getStringExtra(INTENT_TYPE_FROM).equalsIgnoreCase(
          "main")) {
        isNewSetting = true;
      } else if (getIntent().getStringExtra(INTENT_TYPE_FROM)
          .equalsIgnoreCase("first")) {
        isInstall = true;
      }
    } catch (Exception e) {
      // No "from" extra: keep the default message.
    }

    // The first page's onInputSuccess writes into this page through this field.
    mPageSettingPasswordSecond = new PageSettingPasswordSecond(PasswordActivity.this,
        findViewById(R.id.pageSettingPassword2)) {
      @Override
      public void onPostSetting(boolean success) {
        // After setup from "first" the app goes on to MainActivity; otherwise the caller gets
        // RESULT_OK and "passwordMode" is set to true.
        if (success) {
          if ("first".equalsIgnoreCase(
              getIntent().getStringExtra(INTENT_TYPE_FROM))) {
            startMainActivity();
          } else {
            setResult(RESULT_OK);
            PreferUtil.setPreferencesBoolean(getContext(), "passwordMode", true);
            finish();
          }
        } else {
          ToastUtil.shortToast(getContext(),
              R.string.warning_wrong_setting_password);
          // Resets the confirm page only, so the user retries the confirmation against the same
          // first entry.
          clear();
        }
      }
    };

    mPageSettingPasswordFirst = new PageSettingPasswordFirst(
        PasswordActivity.this, findViewById(R.id.pageSettingPassword1),
        isNewSetting, isInstall) {
      @Override
      protected void onInputSuccess(String password) {
        mPageSettingPasswordSecond.setPassword(password);

        mPageSettingPasswordFirst.getLayout().setVisibility(View.GONE);
        mPageSettingPasswordSecond.getLayout().setVisibility(View.VISIBLE);
      }

    };
  }

  /**
   * Passes "type" = "auto" on to MainActivity when this screen was opened with "auto", and
   * finishes so back does not return here.
   */
  private void startMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    if ("auto".equals(getIntent().getStringExtra(INTENT_TYPE_FROM))) {
      intent.putExtra("type", "auto");
    }
    startActivity(intent);
    finish();
  }
}
