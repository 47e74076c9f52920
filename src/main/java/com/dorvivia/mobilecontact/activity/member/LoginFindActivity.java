/*
 * Shows a web page for recovering a login ID or a password, chosen by an integer intent extra.
 * onCreate reads the type, then settingLayout builds a progress popup with a matching message and
 * loads the page into the layout's web view. A shared loading listener shows the popup when a page
 * starts loading and dismisses it when loading ends. Any other type leaves the web view empty and
 * creates no popup.
 */
package com.dorvivia.mobilecontact.activity.member;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.BaseActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.UrlConstants;
import com.dorvivia.mobilecontact.component.CustomWebView;
import com.dorvivia.mobilecontact.component.WebViewLoadingListener;
import com.library.popup.ProgressPopup;
import com.library.utils.PreferUtil;

public class LoginFindActivity extends BaseActivity {

  public static final String INTENT_TYPE_FIND = "findType";
  public static final int TYPE_FIND_ID = 1;
  public static final int TYPE_FIND_PASSWORD = 2;

  /**
   * Default when the extra is absent; it matches neither find type, so settingLayout does nothing.
   */
  private static final int TYPE_ERROR = 0;

  private int mFindType;

  private ProgressPopup mPopup;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity__find_id_or_password);

    initData();
    settingLayout();
  }

  @Override
  public void onBackPressed() {
    // Back always closes the screen.
    finish();
  }

  private void initData() {
    mFindType = getIntent().getIntExtra(INTENT_TYPE_FIND, TYPE_ERROR);
  }

  private void settingLayout() {
    if (mFindType == TYPE_FIND_ID) {
      mPopup =
          new ProgressPopup(getContext(), getString(R.string.progress_find_id));
      startFindId();
    } else if (mFindType == TYPE_FIND_PASSWORD) {
      mPopup =
          new ProgressPopup(getContext(),
              getString(R.string.progress_find_password));
      startFindPassword();
    }
  }

  private void startFindId() {
    AQuery aq = new AQuery(this);
    aq.find(R.id.titleTextView).text(getString(R.string.title_find_id));

    CustomWebView webView =
        (CustomWebView) aq.find(R.id.findWebView).getWebView();
    // The ID page URL is the base header, the find-ID path and the current locale joined with no
    // separator.
    webView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_FIND_ID + Common.getLocale(this));
    webView.setWebViewLoadingListener(mWebViewLoadingListener);
  }

  private void startFindPassword() {
    AQuery aq = new AQuery(this);
    aq.find(R.id.titleTextView)
        .text(getString(R.string.title_find_password));

    CustomWebView webView =
        (CustomWebView) aq.find(R.id.findWebView).getWebView();
    // The password page also receives the user ID stored in preferences under "userId", appended
    // as a userid query parameter after the locale.
    webView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_FIND_PW
        + Common.getLocale(this) + "&userid="
        + PreferUtil.getPreferences(getActivity(), "userId"));
    webView.setWebViewLoadingListener(mWebViewLoadingListener);
  }

  /**
   * Shared by both pages; settingLayout assigns mPopup before either start method calls loadUrl.
   */
  private WebViewLoadingListener mWebViewLoadingListener =
      new WebViewLoadingListener() {
        @Override
        public void onLoadingStart() {
          if (mPopup != null) {
            mPopup.show();
          }
        }

        @Override
        public void onLoadingFinish() {
          mPopup.dismiss();
        }

      };
}
