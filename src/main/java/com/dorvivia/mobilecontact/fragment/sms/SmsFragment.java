/*
 * Shows a screen for sending a web text message to the recipient numbers passed in the fragment
 * arguments under "data". onViewCreated drops the empty numbers, shows the rest comma-joined, and
 * asks the server for sender numbers. onReceived puts those sender numbers into the two radio
 * buttons. The send button posts the text, the chosen sender and every recipient, and the reply
 * comes back through onReceived under the same TR_ID. A successful send shows a toast and goes
 * back; a failure shows the server's "errmsg" or a network error toast.
 */
package com.dorvivia.mobilecontact.fragment.sms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.ResponseSenderData;
import com.dorvivia.mobilecontact.dto.SenderData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 웹 메세지 보내기 화면
 * 
 *
 */
public class SmsFragment extends BaseFragment implements NetworkBridge {

	// 화면 뷰 객체 모음
	private EditText sendMsgEditText;
	private RadioGroup rgSender;
	private RadioButton rbSender1;
	private RadioButton rbSender2;

	// 보내는 번호 리스트
	private ArrayList<String> numberList;

	private AQuery mAQuery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment__send_msg, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 맵핑
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(view);

		// The arguments must hold a string list under "data"; if it is missing, the loop below
		// fails on a null list.
		numberList = getArguments().getStringArrayList("data");

		// 빈 번호 제외
		ArrayList<String> list = new ArrayList<String>();
		for (String number : numberList) {
			if (Common.isNotNullString(number)) {
				list.add(number);
			}
		}
		// Replacing the field with the filtered copy means getNemberString and sendSms only ever
		// see non-empty numbers.
		numberList = list;

		setLayout();

		// 보내는 사람 번호 요청(수신)
		requestSender();
	}

	/**
	 * 레이아웃 셋팅
	 */
	private void setLayout() {
		mAQuery.id(R.id.mSendSmsButton).clicked(clickListener);
		mAQuery.id(R.id.cancelButton).clicked(clickListener);

		// 보내는 대상 그리기
		mAQuery.id(R.id.sendTargetTextView).text(getNemberString());
	}

	/**
	 * 수신자 번호 + , 문자열 만들기
	 */
	private String getNemberString() {
		StringBuilder sb = new StringBuilder();
		// Joins with ", " except after the last item, so ["010", "011"] gives "010, 011" and an
		// empty list gives "".
		for (int i = 0; i < numberList.size(); i++) {
			if (i != numberList.size() - 1) {
				sb.append(numberList.get(i));
				sb.append(", ");
			} else {
				sb.append(numberList.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * 웹 문자 보내기 진행
	 */
	private void sendSms() {
		// 보낸 문자
		String sendText = mAQuery.id(sendMsgEditText).getText().toString();

		// 보내는 사람 번호
		String callback = "";
		// If neither button is checked, callback stays the empty string and is still sent.
		switch (rgSender.getCheckedRadioButtonId()) {
		case R.id.rbSender1:
			// The button text is whatever onReceived set from the sender reply, or the layout's
			// own text if that reply failed or was empty.
			callback = rbSender1.getText().toString();
			break;
		case R.id.rbSender2:
			callback = rbSender2.getText().toString();
			break;
		}

		// An empty message sends nothing and shows no feedback.
		if (Common.isNotNullString(sendText)) {
			// 서버 전송
			HashMap<String, Object> param = new HashMap<String, Object>();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
			// scode is a hash of the device's own phone number, not of a recipient.
			list.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
			list.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
			list.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));
			list.add(new BasicNameValuePair("text", sendText));
			list.add(new BasicNameValuePair("callback", callback));

			// 배열로 보내기
			for (String number : numberList) {
				// Each recipient becomes a separate pair under the same "mobile[]" key, so the
				// form body carries them as an array.
				list.add(new BasicNameValuePair("mobile[]", number));
			}
			try {
				// The encoded form body goes into the parameter map under the "%entity" key rather
				// than as individual entries.
				param.put("%entity", new UrlEncodedFormEntity(list, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new NetworkMgr(getActivity(), TR_ID.SEND_FREE_SMS, param, this);
		}
	}

	/**
	 * 보내는 사람 요청
	 */
	private void requestSender() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// The request carries an empty parameter map; its reply is handled in the GET_SMS_SENDER
		// branch of onReceived.
		new NetworkMgr(getActivity(), TR_ID.GET_SMS_SENDER, param, this);
	}

	@Override
	public void onReceived(boolean success, TR_ID trid, JSONObject jsonObj) {
		if (success) {
			// 성공
			if (trid == TR_ID.SEND_FREE_SMS) {
				ToastUtil.shortToast(getActivity(), R.string.msg_success_send_sms);
				((MainActivity)getActivity()).onBackPressed(); 
			} else if (trid == TR_ID.GET_SMS_SENDER) {
				ResponseSenderData res = new Gson().fromJson(jsonObj.toString(), ResponseSenderData.class);
				SenderData data = res.getData();
				// Only non-empty values replace the button text, so an empty mobile or office
				// keeps the existing label.
				if (TextUtils.isEmpty(data.getMobile()) == false) {
					rbSender1.setText(data.getMobile());
				}
				if (TextUtils.isEmpty(data.getOffice()) == false) {
					rbSender2.setText(data.getOffice());
				}
			}
		} else {
			// 오류
			if (jsonObj != null) {
				// A non-null JSON object on failure means the server answered with an error, so
				// its "errmsg" is shown; null means no usable response.
				ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(jsonObj, "errmsg"));
			} else {
				// 네트워크 오류
				ToastUtil.longToast(getActivity(), R.string.error_network);
			}
		}
	}

	/**
	 * 각종 리스너 모음
	 */
	private View.OnClickListener clickListener= new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// 키보드 감추기
			((MainActivity)getActivity()).hideKeyboard();

			// The keyboard is hidden before either button's action runs.
			switch(view.getId()) {
			case R.id.mSendSmsButton:
				sendSms();
				break;
			case R.id.cancelButton:
				((MainActivity)getActivity()).onBackPressed();
				break;
			}
		}
	};
}
