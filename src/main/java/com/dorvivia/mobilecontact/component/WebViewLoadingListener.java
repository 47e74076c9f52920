package com.dorvivia.mobilecontact.component;

/**
 * CustomWebView 의 페이지 로딩 시작/종료 알림
 */
public interface WebViewLoadingListener {

	/**
	 * 페이지 로딩 시작 (한 페이지에 한 번)
	 */
	void onLoadingStart();

	/**
	 * 페이지 로딩 종료 (onLoadingStart 다음에 한 번)
	 */
	void onLoadingFinish();
}
