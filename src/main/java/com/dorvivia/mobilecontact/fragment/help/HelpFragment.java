/*
 * Shows the help guide page in a CustomWebView. After the view is created it loads a URL built
 * from UrlConstants plus a lang parameter taken from the current locale. It also registers a
 * listener that shows a progress popup when loading starts and dismisses it when loading finishes.
 * The popup field is shared between those two callbacks.
 */
package com.dorvivia.mobilecontact.fragment.help;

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

public class HelpFragment extends BaseFragment {

    private CustomWebView mHelpWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHelpWebView = (CustomWebView) view.findViewById(R.id.webView);

        settingLayout();
    }

    // ------------------------------------------------------------------------------------------------
    // ##	Private Method
    // ------------------------------------------------------------------------------------------------
    private void settingLayout() {
        // The lang parameter is appended right after URL_GUIDE, so that constant has to end where
        // a query parameter may start.
        mHelpWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_GUIDE + "lang=" + Common.getLocale(getActivity()));
        mHelpWebView.setWebViewLoadingListener(mWebViewLoadingListener);
    }

    /**
     * Written by onLoadingStart and read by onLoadingFinish.
     */
    private ProgressPopup progressPopup;
    private WebViewLoadingListener mWebViewLoadingListener = new WebViewLoadingListener() {
        @Override
        public void onLoadingStart() {
            // Each load start stores a new popup in the field, and onLoadingFinish dismisses
            // whichever popup is stored at that time.
            progressPopup = new ProgressPopup(getActivity(), getString(R.string.progress_loading));
            progressPopup.show();
        }

        @Override
        public void onLoadingFinish() {
            progressPopup.dismiss();
        }
    };
}
