/*
 * Presents three policy documents in web views, each paired with a checkbox, and enables an agree
 * button only while all three boxes are ticked. Each document URL is built from a base, a path and
 * "lang=" plus the current locale. A progress popup follows the loading of the third document
 * only, since that is the only view given the loading listener. Agreeing records "showTermsFlag"
 * as true and replaces this screen with PasswordActivity in setting mode, marked as coming from
 * "first".
 */
package com.dorvivia.mobilecontact.activity.member;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.BaseActivity;
import com.dorvivia.mobilecontact.activity.password.PasswordActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.UrlConstants;
import com.dorvivia.mobilecontact.component.CustomWebView;
import com.dorvivia.mobilecontact.component.WebViewLoadingListener;
import com.library.popup.ProgressPopup;
import com.library.utils.PreferUtil;

public class TermsActivity extends BaseActivity {

  private CustomWebView mTermsWebView;
  private CustomWebView mPrivacyWebView;
  private CustomWebView mPrivacyOpenWebView;
  private CheckBox mAgreeTermsCheckBox;
  private CheckBox mAgreePrivacyCheckBox;
  private CheckBox mAgreePrivacyOpenCheckBox;
  private Button mAgreeButton;
  private ProgressPopup popup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity__terms);

    initLayout();
    settingLayout();
  }

  private void initLayout() {
    mTermsWebView = (CustomWebView) findViewById(R.id.termsWebView);
    mPrivacyWebView = (CustomWebView) findViewById(R.id.privacyWebView);
    mPrivacyOpenWebView = (CustomWebView) findViewById(R.id.privacyOpenWebView);
    mAgreeTermsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);
    mAgreePrivacyCheckBox = (CheckBox) findViewById(R.id.privacyCheckBox);
    mAgreePrivacyOpenCheckBox =
        (CheckBox) findViewById(R.id.privacyOpenCheckBox);
    mAgreeButton = (Button) findViewById(R.id.termsAgreeButton);

    // The popup is created here, before settingLayout starts any load, so the loading listener
    // never finds it unset.
    popup =
        new ProgressPopup(getContext(), getContext().getString(
            R.string.running));
  }

  private void settingLayout() {
    mTermsWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_TERMS + "lang=" + Common.getLocale(this));
    mPrivacyWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_POLICY + "lang=" + Common.getLocale(this));
    mPrivacyOpenWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_POLICY_OPEN + "lang=" + Common.getLocale(this));
    mPrivacyOpenWebView.setWebViewLoadingListener(mWebViewLoadingListener);

    // Starts disabled and grey; the checkbox listener is the only place that turns it on.
    mAgreeButton.setEnabled(false);
    mAgreeButton.setOnClickListener(mAgreeButtonClickListener);
    mAgreeButton.setTextColor(Color.GRAY);
    mAgreeTermsCheckBox
        .setOnCheckedChangeListener(mAgreeCheckBoxCheckedChangeListener);
    mAgreePrivacyCheckBox
        .setOnCheckedChangeListener(mAgreeCheckBoxCheckedChangeListener);
    mAgreePrivacyOpenCheckBox
        .setOnCheckedChangeListener(mAgreeCheckBoxCheckedChangeListener);

    mTermsWebView.setOnTouchListener(onTouchListener);
    mPrivacyWebView.setOnTouchListener(onTouchListener);
    mPrivacyOpenWebView.setOnTouchListener(onTouchListener);
  }

  /**
   * The flag is written before the next screen starts; PasswordActivity resets it if the user
   * backs out without a saved PIN.
   */
  private OnClickListener mAgreeButtonClickListener =
      new OnClickListener() {
        @Override
        public void onClick(View v) {
          PreferUtil.setPreferencesBoolean(getContext(),
              "showTermsFlag", true);
          startPassWordSettingActivity();
        }
      };

  private WebViewLoadingListener mWebViewLoadingListener =
      new WebViewLoadingListener() {

        @Override
        public void onLoadingStart() {
          popup.show();
        }

        @Override
        public void onLoadingFinish() {
          popup.dismiss();
        }
      };

  /**
   * Each box's case combines its own new state with the current state of the other two. Example:
   * with terms and privacy ticked, ticking privacyOpen gives agree true, so the button turns on
   * and white; unticking any of the three gives false and greys it again.
   */
  private OnCheckedChangeListener mAgreeCheckBoxCheckedChangeListener =
      new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
          // Stays false for any view id not in the switch, which disables the button.
          boolean agree = false;
          switch (buttonView.getId()) {
            case R.id.termsCheckBox:
              if (isChecked && mAgreePrivacyCheckBox.isChecked()
                  && mAgreePrivacyOpenCheckBox.isChecked()) {
                agree = true;
              }
              break;
            case R.id.privacyCheckBox:
              if (isChecked && mAgreeTermsCheckBox.isChecked()
                  && mAgreePrivacyOpenCheckBox.isChecked()) {
                agree = true;
              }
              break;
            case R.id.privacyOpenCheckBox:
              if (isChecked && mAgreeTermsCheckBox.isChecked()
                  && mAgreePrivacyCheckBox.isChecked()) {
                agree = true;
              }
              break;
          }

          if (agree) {
            mAgreeButton.setEnabled(true);
            mAgreeButton.setTextColor(Color.WHITE);
          } else {
            mAgreeButton.setEnabled(false);
            mAgreeButton.setTextColor(Color.GRAY);
          }
        }
      };

  /**
   * Opens PIN setup in setting mode; "first" makes PasswordActivity show the install prompt and go
   * to MainActivity once the PIN is confirmed. finish removes the terms screen from the back
   * stack.
   */
  private void startPassWordSettingActivity() {
    Intent intent = new Intent(this, PasswordActivity.class);
    intent.putExtra(PasswordActivity.INTENT_TYPE_PASSWORD, PasswordActivity.PASSWORD_SETTING);
    intent.putExtra(PasswordActivity.INTENT_TYPE_FROM, "first");
    startActivity(intent);
    finish();
  }

  // Keeps the parent from stealing touch events so the web view can scroll.
  private OnTouchListener onTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      WebView webView = (WebView) v;

      webView.requestDisallowInterceptTouchEvent(true);
      // Returning false leaves the event unconsumed, so the web view still scrolls and handles
      // taps itself.
      return false;
    }
  };

}
