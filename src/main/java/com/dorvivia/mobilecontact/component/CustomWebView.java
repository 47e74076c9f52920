package com.dorvivia.mobilecontact.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 약관, 도움말, 공지, 푸시, 아이디/비밀번호 찾기 웹 페이지를 보여주는 WebView
 * 링크는 이 뷰 안에서 열리고, 페이지 로딩 시작/종료를 WebViewLoadingListener 로 알린다.
 */
public class CustomWebView extends WebView {

	private WebViewLoadingListener mWebViewLoadingListener;

	/**
	 * true between a reported start and its finish, so every finish follows exactly one start.
	 */
	private boolean mLoading;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The listener is read at call time, because callers set it after loadUrl.
				if (!mLoading && mWebViewLoadingListener != null) {
					mLoading = true;
					mWebViewLoadingListener.onLoadingStart();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mLoading) {
					mLoading = false;
					if (mWebViewLoadingListener != null) {
						mWebViewLoadingListener.onLoadingFinish();
					}
				}
			}
		});
	}

	/**
	 * 로딩 시작/종료 리스너 설정
	 *
	 * @param listener
	 */
	public void setWebViewLoadingListener(WebViewLoadingListener listener) {
		mWebViewLoadingListener = listener;
	}
}
