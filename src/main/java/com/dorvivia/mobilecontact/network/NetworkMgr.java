/*
 * Sends one POST request per instance: the constructor maps the TR_ID to a URL, adds common
 * parameters and fires the request through AQuery at once, so creating the object is the call. The
 * result comes back asynchronously to the given NetworkBridge, which reports success only for HTTP
 * 200 with a JSON body whose errcode is "0". The SSL factory and timeout are set statically on
 * AjaxCallback, so they apply to later AQuery calls too. No request is sent, and the bridge is not
 * called, in offline mode, with no network, for a null parameter map, or for an unmapped TR_ID.
 */
package com.dorvivia.mobilecontact.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.password.PasswordActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.UrlConstants;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.library.popup.ProgressPopup;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.SystemUtil;

import java.util.HashMap;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class NetworkMgr
{
	public enum HTTP_TYPE
	{
		POST, FILE_UPLOAD
	}

	private Context mContext;

	private String mUrl = "";

	private HTTP_TYPE mHttpType;
	private TR_ID mTrId;

	private HashMap<String, Object> mParamMap;

	private AQuery mAQuery;
	/**
	 * The progress popup shown while the request runs; it is null only when the useProgress
	 * constructor gets false.
	 */
	private Dialog mDialog;

	private NetworkBridge mNetworkBridge;

	/**
	 * setCancelable(false) keeps the back key from dismissing the progress popup while the request
	 * runs.
	 */
	public NetworkMgr(Context context, TR_ID trId, HashMap<String, Object> paramMap, NetworkBridge networkBridge)
	{
		mContext = context;

		mAQuery = new AQuery(mContext);
		mDialog = new ProgressPopup(mContext, mContext.getString(R.string.running));
		mDialog.setCancelable(false);

		mNetworkBridge = networkBridge;
		mTrId = trId;
		mParamMap = paramMap;

		setUrl();
		setParameter();
	}

	/**
	 * Same as the first constructor, but the progress text comes from the caller's string resource
	 * id.
	 */
	public NetworkMgr(Context context, TR_ID trId, HashMap<String, Object> paramMap, NetworkBridge networkBridge, int textId)
	{
		mContext = context;

		mAQuery = new AQuery(mContext);
		mDialog = new ProgressPopup(mContext, mContext.getString(textId), true);
		mDialog.setCancelable(false);

		mNetworkBridge = networkBridge;
		mTrId = trId;
		mParamMap = paramMap;

		setUrl();
		setParameter();
	}

	/**
	 * With useProgress false, mDialog stays null and sendPostRequest calls ajax without a progress
	 * view.
	 */
	public NetworkMgr(Context context, TR_ID trId, HashMap<String, Object> paramMap, NetworkBridge networkBridge, boolean useProgress)
	{
		mContext = context;

		mAQuery = new AQuery(mContext);
		if (useProgress)
		{
			mDialog = new ProgressPopup(mContext, mContext.getString(R.string.running));
			mDialog.setCancelable(false);
		}
		mNetworkBridge = networkBridge;
		mTrId = trId;
		mParamMap = paramMap;

		setUrl();
		setParameter();
	}

	/**
	 * Builds mUrl as HEADER plus the path for mTrId and sets mHttpType. Every mapped id uses POST,
	 * and an id not listed leaves mHttpType null, so nothing is sent. Some ids map to differently
	 * named paths, e.g. GET_ATTEND_CHECK to URL_GET_ATTEND_COURSE and GET_SMS_SENDER to
	 * URL_GET_CALL_BACK_NUMBER.
	 */
	private void setUrl()
	{
		mUrl = UrlConstants.HEADER;

		if (mTrId == TR_ID.GET_AUTH_SMS)
		{
			mUrl += UrlConstants.URL_GET_AUTH_SMS;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.AUTH)
		{
			mUrl += UrlConstants.URL_GET_AUTH;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.LOGIN)
		{
			mUrl += UrlConstants.URL_GET_LOGIN;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_GROUP)
		{
			mUrl += UrlConstants.URL_GET_GROUP;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_COURSE_HOME)
		{
			mUrl += UrlConstants.URL_GET_COURSE_HOME;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_CLASSES)
		{
			mUrl += UrlConstants.URL_GET_CLASSES;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_STUDENT_UPDATE)
		{
			mUrl += UrlConstants.URL_GET_STUDENT_UPDATE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_FACULTY_UPDATE)
		{
			mUrl += UrlConstants.URL_GET_FACULTY_UPDATE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_STAFF_UPDATE)
		{
			mUrl += UrlConstants.URL_GET_STAFF_UPDATE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_MAJORS)
		{
			mUrl += UrlConstants.URL_GET_MAJORS;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_DEPARTMENTS)
		{
			mUrl += UrlConstants.URL_GET_DEPARTMENTS;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_STUDENTS)
		{
			mUrl += UrlConstants.URL_GET_STUDENTS;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_SHARE)
		{
			mUrl += UrlConstants.URL_GET_SHARE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_STUDENT_INFO)
		{
			mUrl += UrlConstants.URL_SET_STUDENT_INFO;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_FACULTY_INFO)
		{
			mUrl += UrlConstants.URL_SET_FACULTY_INFO;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.UPDATE_FAVORITE)
		{
			mUrl += UrlConstants.URL_UPDATE_FAVORITE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SEND_FREE_SMS)
		{
			mUrl += UrlConstants.URL_SEND_FREE_SMS;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_GROUP_TAG)
		{
			mUrl += UrlConstants.URL_SET_GROUP_TAG;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_PERSON_TAG)
		{
			mUrl += UrlConstants.URL_SET_PERSON_TAG;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_REQUEST_UPDATE)
		{
			mUrl += UrlConstants.URL_SET_REQUEST_UPDATE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_PUSH_ID)
		{
			mUrl += UrlConstants.URL_SET_PUSH_ID;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_SHARE)
		{
			mUrl += UrlConstants.URL_SET_SHARE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SEARCH_MEMBER)
		{
			mUrl += UrlConstants.URL_SEARCH_MEMBER;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SYNC_INIT_DATA)
		{
			mUrl += UrlConstants.URL_SYNC_INIT_DATA;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_UPDATE_PRIVATE_TAG)
		{
			mUrl += UrlConstants.URL_GET_UPDATE_PRIVATE_TAG;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_EMPTY_PHOTO)
		{
			mUrl += UrlConstants.URL_SET_EMPTY_PHOTO;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_MY_PUBLIC_TAG)
		{
			mUrl += UrlConstants.URL_GET_MY_PUBLIC_TAG;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_ALL_PRIVATE_TAG)
		{
			mUrl += UrlConstants.URL_GET_ALL_PRIVATE_TAG;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.REMOVE_PRIVATE_TAG)
		{
			mUrl += UrlConstants.URL_REMOVE_PRIVATE_TAG;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.UPDATE_MEMO)
		{
			mUrl += UrlConstants.URL_UPDATE_MEMO;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_ATTEND_COURSE_LIST)
		{
			mUrl += UrlConstants.URL_GET_ATTEND_COURSE_LIST;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_ATTEND_CHECK)
		{
			mUrl += UrlConstants.URL_GET_ATTEND_COURSE;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_ATTEND_SAVE)
		{
			mUrl += UrlConstants.URL_SET_ATTEND;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_ATTEND_DETAIL_LIST)
		{
			mUrl += UrlConstants.URL_GET_ATTEND_RESULT;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_ATTEND_STAFF_LIST)
		{
			mUrl += UrlConstants.URL_GET_ATTEND_RESULT_ALL;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.SET_ATTEND_LOCATION)
		{
			mUrl += UrlConstants.URL_SET_LOCATION;
			mHttpType = HTTP_TYPE.POST;
		}
		else if (mTrId == TR_ID.GET_SMS_SENDER)
		{
			mUrl += UrlConstants.URL_GET_CALL_BACK_NUMBER;
			mHttpType = HTTP_TYPE.POST;
		}

	}

	/**
	 * Adds common fields to the caller's map in nested tiers, then sets SSL and sends. Traced: the
	 * five excluded ids get nothing, GET_AUTH_SMS and AUTH get lang, LOGIN gets lang and scode,
	 * and every other id gets lang, scode, certno and userid. The map is changed in place, so a
	 * map reused for a second request already carries these keys.
	 */
	private void setParameter()
	{
		// A null map stops here, before setSSL and sendPostRequest, so the request is never sent
		// and the bridge never hears back.
		if (mParamMap == null)
			return;

		// tag, group and member info requests go out without the common parameters
		if (mTrId != TR_ID.SET_PERSON_TAG && mTrId != TR_ID.SET_GROUP_TAG && mTrId != TR_ID.GET_GROUP && mTrId != TR_ID.SET_FACULTY_INFO && mTrId != TR_ID.SET_STUDENT_INFO)
		{
			mParamMap.put("lang", Common.getLocale(mContext));

			if (mTrId != TR_ID.GET_AUTH_SMS && mTrId != TR_ID.AUTH)
			{
				// scode is Common.getHash applied to the device's phone number.
				mParamMap.put("scode", Common.getHash(Common.getPhoneNumber(mContext)));

				if (mTrId != TR_ID.LOGIN)
				{
					mParamMap.put("certno", PreferUtil.getPreferences(mContext, "certNo"));
					mParamMap.put("userid", PreferUtil.getPreferences(mContext, "userId"));
				}
			}
		}

		setSSL();

		if (mHttpType == HTTP_TYPE.POST)
		{
			sendPostRequest();
		}
	}

	/**
	 * Uses the default Apache socket factory with the browser-compatible hostname verifier and a
	 * 60000 ms (60 s) timeout. Both settings are static on AjaxCallback, so they are set again on
	 * every request and shared by all requests. A failure is only logged, and the request still
	 * goes out with whatever settings were there before.
	 */
	private void setSSL()
	{
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			AjaxCallback.setSSF(sf);

			AjaxCallback.setTimeout(60000);
		}
		catch (Exception e)
		{
			LogUtil.err(e, "SSL ERROR");
		}
	}

	/**
	 * Offline mode is checked before connectivity and returns with no callback. With no network an
	 * alert is shown and the bridge is never called. Otherwise AQuery posts mParamMap, parses the
	 * body as a JSONObject and hands it to ajaxCallback.
	 */
	private void sendPostRequest()
	{
		// only the parameter names are logged, the values carry credentials
		LogUtil.point(mParamMap.keySet().toString());

		if (PreferUtil.getPreferencesBoolean(mContext, "offlineMode"))
		{
			LogUtil.point("오프라인 모드");
			return;
		}

		if (SystemUtil.isNetworkConnected(mContext, false))
		{
			if (mDialog != null)
			{
				mAQuery.progress(mDialog).ajax(mUrl, mParamMap, JSONObject.class, ajaxCallback);
			}
			else
			{
				mAQuery.ajax(mUrl, mParamMap, JSONObject.class, ajaxCallback);
			}

		}
		else
		{
			// mContext must be an Activity here because of the casts. Closing the alert opens
			// PasswordActivity in input mode with from set to auto and finishes the current
			// activity.
			PopupDialog.showAlert((Activity) mContext, "", "단말기가 오프라인 상태입니다.\n오프라인으로 전환하셔야 앱을 사용할 수 있습니다.", new PopupDialog.OnPopupCloseListener()
			{
				@Override
				public void OnClose(int which)
				{
					Intent intent = new Intent(mContext, PasswordActivity.class);
					intent.putExtra("passwordType", PasswordActivity.PASSWORD_INPUT);
					intent.putExtra("from", "auto");
					mContext.startActivity(intent);
					((Activity) mContext).finish();
				}
			});
		}
	}

	/**
	 * Sorts every response into success or failure for the bridge. It fails on any HTTP code other
	 * than 200 (json may be null), on a 200 with no JSON (json null), or on an errcode other than
	 * "0". With a null bridge the result is only logged.
	 */
	private AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>()
	{
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status)
		{
			super.callback(url, json, status);

			LogUtil.i("<Request Url>" + url);

			if (status.getCode() != 200)
			{
				LogUtil.e("<Request Status>" + status.getCode());
				if (mNetworkBridge != null)
					mNetworkBridge.onReceived(false, mTrId, json);
			}
			else
			{
				if (json == null)
				{
					LogUtil.e("<Request Result>Response NULL");
					if (mNetworkBridge != null)
						mNetworkBridge.onReceived(false, mTrId, json);
				}
				else
				{
					String errCode = JsonUtil.getJsonString(json, "errcode");

					// For example, a body with errcode "3" reaches onReceived(false, ...) with the
					// whole JSON, so callers can still read errmsg from it, as TagListFragment
					// does.
					if (!errCode.equals("0"))
					{
						LogUtil.e("<Request Result>" + json);
						if (mNetworkBridge != null)
							mNetworkBridge.onReceived(false, mTrId, json);
					}
					else
					{
						LogUtil.e("<Request Result>" + json);
						if (mNetworkBridge != null)
							mNetworkBridge.onReceived(true, mTrId, json);
					}
				}
			}
		}
	};
}
