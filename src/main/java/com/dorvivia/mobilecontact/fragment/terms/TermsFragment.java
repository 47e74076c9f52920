/*
 * Shows three server pages in web views: the terms, policy and policy-open URLs, each loaded with
 * the current locale appended as a lang parameter. The pages load as soon as the view exists.
 */
package com.dorvivia.mobilecontact.fragment.terms;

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

public class TermsFragment extends BaseFragment
{
	private CustomWebView mTermsWebView;
	private CustomWebView mPrivacyWebView;
	private CustomWebView mPrivacyOpenWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment__terms, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mTermsWebView = (CustomWebView) view.findViewById(R.id.termsWebView);
		mPrivacyWebView = (CustomWebView) view.findViewById(R.id.privacyWebView);
		mPrivacyOpenWebView = (CustomWebView) view.findViewById(R.id.privacyOpenWebView);

		settingLayout();
	}

	/**
	 * Each URL is HEADER, then the page path, then "lang=" and the locale, so the path constants
	 * must end where a query parameter can follow. Only the third view gets the loading listener.
	 */
	private void settingLayout()
	{
		mTermsWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_TERMS + "lang=" + Common.getLocale(getActivity()));
		mPrivacyWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_POLICY + "lang=" + Common.getLocale(getActivity()));
		mPrivacyOpenWebView.loadUrl(UrlConstants.HEADER + UrlConstants.URL_POLICY_OPEN + "lang=" + Common.getLocale(getActivity()));
		mPrivacyOpenWebView.setWebViewLoadingListener(mWebViewLoadingListener);
	}

	/**
	 * Both callbacks are empty, so the third view's loading events trigger nothing here.
	 */
	private WebViewLoadingListener mWebViewLoadingListener = new WebViewLoadingListener()
	{
		@Override
		public void onLoadingFinish()
		{

		}

		@Override
		public void onLoadingStart()
		{

		}
	};
}
