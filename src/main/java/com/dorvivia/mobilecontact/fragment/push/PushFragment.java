/*
 * Shows a server-rendered push page in a web view. Once the view exists, it builds a URL from the
 * stored user id, the device locale and a hash key, and loads it. A listener shows a progress
 * popup while a page loads and dismisses it when loading finishes.
 */
package com.dorvivia.mobilecontact.fragment.push;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.UrlConstants;
import com.dorvivia.mobilecontact.component.CustomWebView;
import com.dorvivia.mobilecontact.component.WebViewLoadingListener;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.library.popup.ProgressPopup;
import com.library.utils.PreferUtil;

public class PushFragment extends BaseFragment {
    private CustomWebView mWebView;
    private ProgressPopup progressPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout's webView element must be a CustomWebView, because the cast and settingLayout
        // both depend on it.
        mWebView = (CustomWebView) view.findViewById(R.id.webView);

        settingLayout();
    }

    private void settingLayout() {
        String userId = PreferUtil.getPreferences(getActivity(), "userId");
        String language = Common.getLocale(getActivity());
        // The key authenticates the request: hash of user id and phone number
        String key = Common.getHash(userId+Common.getPhoneNumber(getActivity()));

        // Query values are appended as they are, for example lang=en&userid=42&key=<hash> after
        // the push path.
        mWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_PUSH + "lang="+language+"&userid="+userId+"&key="+key);
        mWebView.setWebViewLoadingListener(mWebViewLoadingListener);
    }


    private WebViewLoadingListener mWebViewLoadingListener = new WebViewLoadingListener() {
        @Override
        public void onLoadingStart() {
            // Each start builds a new popup and replaces the field, so finish dismisses only the
            // most recent one.
            progressPopup = new ProgressPopup(getActivity(), getString(R.string.progress_loading));
            progressPopup.show();
        }

        @Override
        public void onLoadingFinish() {
            progressPopup.dismiss();
        }
    };
}
