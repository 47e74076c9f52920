package com.dorvivia.mobilecontact.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 위치 관련 도우미. 출석 체크 화면이 만들며, 거리 계산은 그 화면이 Location.distanceTo 로 직접 한다.
 */
public class GeoUtil {

	private Context mContext;
	private Activity mActivity;

	public GeoUtil(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}
}
