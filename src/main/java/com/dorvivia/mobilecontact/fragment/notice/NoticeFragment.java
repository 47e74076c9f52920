/*
 * Displays notices in a CustomWebView whose URL is built from the locale, the saved "userId"
 * preference, the optional course from the "data" argument, and a hash of the user id joined to
 * the phone number. A progress popup is shown while a page loads. goBack lets the host step back
 * through the web view's history before leaving the screen.
 */
package com.dorvivia.mobilecontact.fragment.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.UrlConstants;
import com.dorvivia.mobilecontact.component.CustomWebView;
import com.dorvivia.mobilecontact.component.WebViewLoadingListener;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.library.popup.ProgressPopup;
import com.library.utils.PreferUtil;

public class NoticeFragment extends BaseFragment {

	private CustomWebView	mWebView;
	private CourseData		course;
	private ProgressPopup	progressPopup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment__webview, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mWebView = (CustomWebView) view.findViewById(R.id.webView);
		Bundle bundle = getArguments();
		course = (CourseData) bundle.getSerializable("data");
		settingLayout();
	}

	/**
	 * Returns true when a back step was consumed inside the web view's history, and false when the
	 * caller should handle back itself.
	 */
	public boolean goBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	private void settingLayout() {
		String userid = PreferUtil.getPreferences(getActivity(), "userId");
		StringBuilder url = new StringBuilder();
		// Query parameters are appended directly, so the notice URL constant is assumed to end
		// ready for them, giving e.g. URL + "lang=ko&userid=u1&course=c&key=h".
		url.append(UrlConstants.HEADER + UrlConstants.URL_NOTICE);
		url.append("lang=");
		url.append(Common.getLocale(getActivity()));
		url.append("&userid=");
		url.append(userid);
		// The course parameter is added only when a course was passed in the arguments.
		if (course != null) {
			url.append("&course=");
			url.append(course.getCourse());
		}
		url.append("&key=");
		// The key is the hash of the user id concatenated with the device phone number.
		url.append(Common.getHash(userid + Common.getPhoneNumber(getActivity())));
		mWebView.loadUrl(url.toString());
		mWebView.setWebViewLoadingListener(mWebViewLoadingListener);
	}

	private WebViewLoadingListener mWebViewLoadingListener = new WebViewLoadingListener() {

		@Override
		public void onLoadingStart() {
			// A new popup is created for every load start and stored in the shared field, which
			// onLoadingFinish later dismisses.
			progressPopup = new ProgressPopup(getActivity(), getString(R.string.progress_loading));
			progressPopup.show();
		}

		@Override
		public void onLoadingFinish() {
			progressPopup.dismiss();
		}
	};
}
