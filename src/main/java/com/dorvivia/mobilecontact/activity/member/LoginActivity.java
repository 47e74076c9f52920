/*
 * Logs in with an id, a password and an id type taken from a radio group ("portal" or "sbs"),
 * keeping credentials and flags in preferences. settingLayout restores the saved id and type, then
 * onCreate logs in at once when autoLoginFlag is set, on a fresh start only. The LOGIN reply
 * stores session fields and course data, then leads to the update dialog, the terms screen or the
 * main screen. A failed reply clears the stored login type, password and auto-login flag, and
 * clears the id unless it is marked to be kept.
 */
package com.dorvivia.mobilecontact.activity.member;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.BaseActivity;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.LoginData;
import com.dorvivia.mobilecontact.dto.ResponseLoginData;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 로그인 화면
 *
 */
public class LoginActivity extends BaseActivity implements NetworkBridge {

	private EditText mUserIdEditText; // 아이디 입력창
	private EditText mUserPasswordEditText; // 패스워드 입력창

	/**
	 * The checked button picks the type: the portal button sends "portal", and any other state
	 * sends "sbs".
	 */
	private RadioGroup mIdTypeRadioGroup; // 아이디 타입 라디오 그룹

	private CheckBox mSaveIdCheckBox; // 아이디 저장 체크 박스
	private CheckBox mAutoLoginCheckBox; // 자동 로그인 체크 박스

	/**
	 * 아이디 저장, 자동로그인 간의 체크 상태를 설정할 리스너
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckLisnter = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking save-id deletes the stored userId and saveIdFlag at once. Checking
			// auto-login greys out and disables the save-id box, because onReceived lets
			// auto-login take precedence over save-id.
			switch (buttonView.getId()) {
				case R.id.idSaveCheckBox :
					// setChecked(true) during restore also fires this listener, but only
					// unchecking removes anything.
					if (mSaveIdCheckBox.isChecked() == false) {
						PreferUtil.removePreferences(getContext(), "userId");
						PreferUtil.removePreferences(getContext(), "saveIdFlag");
					}
					break;
				case R.id.autoLoginCheckBox :
					if (mAutoLoginCheckBox.isChecked()) {
						mSaveIdCheckBox.setEnabled(false);
						mSaveIdCheckBox.setTextColor(Color.parseColor("#aaaaaa"));
					} else {
						mSaveIdCheckBox.setEnabled(true);
						mSaveIdCheckBox.setTextColor(Color.parseColor("#ffffff"));
					}

					break;
			}
		}
	};

	/**
	 * 하단 버튼 클릭 리스너
	 */
	private View.OnClickListener mBottomButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons open LoginFindActivity, which differs only by the findType extra.
			switch (v.getId()) {
				case R.id.findIdButton :
					find(LoginFindActivity.TYPE_FIND_ID);
					break;
				case R.id.findPasswordButton :
					find(LoginFindActivity.TYPE_FIND_PASSWORD);
					break;
			}
		}
	};

	/**
	 * 로그인 버튼 클릭 리스너
	 */
	private View.OnClickListener mLoginButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String userId = mUserIdEditText.getText().toString();
			String userPassword = mUserPasswordEditText.getText().toString();

			// The id is checked before the password, so only one warning shows at a time.
			if (Common.isNullString(userId)) {
				ToastUtil.shortToast(getContext(), R.string.warning_login_id);
			} else if (Common.isNullString(userPassword)) {
				ToastUtil.shortToast(getContext(), R.string.warning_login_password);
			} else {
				login(userId, userPassword);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__login);

		initLayout();
		settingLayout();

		// 자동 로그인: 저장된 아이디, 비밀번호, 아이디 타입(settingLayout 에서 선택됨)으로 바로 로그인을 요청한다.
		if (savedInstanceState == null && PreferUtil.getPreferencesBoolean(getContext(), "autoLoginFlag")) {
			mUserIdEditText.setText(PreferUtil.getPreferences(getContext(), "userId"));
			mUserPasswordEditText.setText(PreferUtil.getPreferences(getContext(), "userPassword"));
			// This fires mOnCheckLisnter, which disables save-id, and keeps the box checked so
			// onReceived renews autoLoginFlag.
			mAutoLoginCheckBox.setChecked(true);
			login(mUserIdEditText.getText().toString(), mUserPasswordEditText.getText().toString());
		}
	}

	/**
	 * 레이아웃을 매핑한다.
	 */
	private void initLayout() {
		mUserIdEditText = (EditText) findViewById(R.id.idEditText);
		mUserPasswordEditText = (EditText) findViewById(R.id.passwordEditText);

		mIdTypeRadioGroup = (RadioGroup) findViewById(R.id.idTypeRadioGroup);

		mSaveIdCheckBox = (CheckBox) findViewById(R.id.idSaveCheckBox);
		mAutoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);
	}

	/**
	 * 화면 단위 셋팅작업을 진행한다.
	 */
	private void settingLayout() {
		findViewById(R.id.findIdButton).setOnClickListener(mBottomButtonClickListener);
		findViewById(R.id.findPasswordButton).setOnClickListener(mBottomButtonClickListener);
		findViewById(R.id.loginButton).setOnClickListener(mLoginButtonClickListener);

		// The listeners are attached before the saved state is applied below, so restoring goes
		// through them.
		mSaveIdCheckBox.setOnCheckedChangeListener(mOnCheckLisnter);
		mAutoLoginCheckBox.setOnCheckedChangeListener(mOnCheckLisnter);

		if (PreferUtil.getPreferencesBoolean(getContext(), "saveIdFlag")) {
			mUserIdEditText.setText(PreferUtil.getPreferences(getContext(), "userId"));
			mSaveIdCheckBox.setChecked(true);
		}

		String preLoginType = PreferUtil.getPreferences(getContext(), "loginType");
		// Any stored value other than "portal", including none, selects the business button.
		if ("portal".equals(preLoginType)) {
			mIdTypeRadioGroup.check(R.id.idTypePortalRadioButton);
		} else {
			mIdTypeRadioGroup.check(R.id.idTypeBusinessRadioButton);
		}

		// When an id was restored, the cursor starts in the password field.
		if (Common.isNotNullString(mUserIdEditText.getText().toString())) {
			mUserPasswordEditText.requestFocus();
		}
	}

	/**
	 * 로그인을 요청한다.
	 */
	private void login(final String userId, final String userPassword) {
		String loginType;
		// onReceived derives the type again from the radio group with this same mapping, so the
		// two switches must stay alike.
		switch (mIdTypeRadioGroup.getCheckedRadioButtonId()) {
			case R.id.idTypePortalRadioButton :
				loginType = "portal";
				break;
			case R.id.idTypeBusinessRadioButton :
			default :
				loginType = "sbs";
				break;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", loginType);
		params.put("userid", userId);
		params.put("passwd", userPassword);
		params.put("phone", Common.getPhoneNumber(getContext()));
		params.put("os", "Android");
		params.put("version", Utils.getAppVersion(getContext()));

		// The reply comes back to onReceived tagged TR_ID.LOGIN.
		new NetworkMgr(getContext(), TR_ID.LOGIN, params, this, R.string.progress_login);
	}

	/**
	 * 메인 화면으로 이동한다.(현재화면은 종료된다.)
	 */
	private void startMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * 이용약관 화면으로 이동한다.(현재화면은 종료된다.)
	 */
	private void startTermsActivity() {
		startActivity(new Intent(this, TermsActivity.class));
		finish();
	}

	private void find(int findType) {
		Intent intent = new Intent(this, LoginFindActivity.class);
		intent.putExtra("findType", findType);
		// The login screen is not finished, so Back returns here from the find screen.
		startActivity(intent);
	}

	/**
	 * 업데이트 대화 상자를 출력한다.
	 */
	private void showUpdateDialog() {
		PopupDialog.showConfirm(getActivity(), getString(R.string.title_update), getString(R.string.msg_update_version), new PopupDialog.OnPopupCloseListener() {
			@Override
			public void OnClose(int selectIndex) {
				// OK opens the store page and closes the app screen; the other button takes the
				// same route as a login with no forced update.
				if (selectIndex == PopupDialog.BUTTON_OK) {
					Uri marketUri = Uri.parse("market://details?id=com.dorvivia.mobilecontact");
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
					startActivity(marketIntent);
					finish();
				} else {
					// The terms screen shows until showTermsFlag is set; after that, login goes
					// straight to the main screen.
					if (PreferUtil.getPreferencesBoolean(getContext(), "showTermsFlag")) {
						startMainActivity();
					} else {
						startTermsActivity();
					}
				}
			}
		}, getString(R.string.button_update), getString(R.string.button_next));
	}

	@Override
	public void onReceived(boolean result, TR_ID id, JSONObject json) {
		if (result) {
			if (id == TR_ID.LOGIN) {
				// The values saved are read from the fields when the reply arrives.
				String userId = mUserIdEditText.getText().toString();
				String userPassword = mUserPasswordEditText.getText().toString();
				String loginType;
				switch (mIdTypeRadioGroup.getCheckedRadioButtonId()) {
					case R.id.idTypePortalRadioButton :
						loginType = "portal";
						break;
					case R.id.idTypeBusinessRadioButton :
					default :
						loginType = "sbs";
						break;
				}

				PreferUtil.setPreferences(getContext(), "loginType", loginType);
				PreferUtil.setPreferences(getContext(), "userId", userId);
				PreferUtil.setPreferences(getContext(), "userPassword", userPassword);

				// Auto-login wins over save-id and leaves saveIdFlag as it was; with neither box
				// checked, both flags are removed.
				if (mAutoLoginCheckBox.isChecked()) {
					PreferUtil.setPreferencesBoolean(getContext(), "autoLoginFlag", true);
				} else if (mSaveIdCheckBox.isChecked()) {
					PreferUtil.setPreferencesBoolean(getContext(), "saveIdFlag", true);
					PreferUtil.removePreferences(getContext(), "autoLoginFlag");
				} else {
					PreferUtil.removePreferences(getContext(), "saveIdFlag");
					PreferUtil.removePreferences(getContext(), "autoLoginFlag");
				}

				// The whole reply is parsed with Gson, and its data object supplies the session
				// fields below.
				ResponseLoginData loginData = new Gson().fromJson(json.toString(), ResponseLoginData.class);
				LoginData data = loginData.getData();

				PreferUtil.setPreferences(getContext(), "certNo", data.getCertno());
				PreferUtil.setPreferences(getContext(), "memberType", data.getMemtype());
				PreferUtil.setPreferences(getContext(), "memberIdx", data.getMemberidx());
				PreferUtil.setPreferences(getContext(), "IMAGE_NOTICE", data.getPopimage());
				PreferUtil.setPreferences(getContext(), "IMAGE_NOTICE_LINK", data.getPoplink());
				PreferUtil.setPreferences(getContext(), "attend", data.getAttendmember());
				// freesmsable is true only when "freesms" is exactly "y".
				PreferUtil.setPreferencesBoolean(getContext(), "freesmsable", data.getFreesms().equals("y"));

				// The course list is stored through SnappyDbMgr before any screen change.
				SnappyDbMgr.putMyCourseData(getContext(), data.getMycourse());
				// A forceupdate of "y" shows the update dialog in place of direct navigation.
				if (data.getForceupdate().equals("y")) {
					showUpdateDialog();
				} else {
					if (PreferUtil.getPreferencesBoolean(getContext(), "showTermsFlag")) {
						startMainActivity();
					} else {
						startTermsActivity();
					}
				}
			}
		} else {
			// On failure, stored credentials are cleared so the next start does not auto-login
			// with them again.
			PreferUtil.removePreferences(getContext(), "loginType");
			// 아이디 저장이 설정된 경우 저장된 아이디는 남긴다.
			if (!PreferUtil.getPreferencesBoolean(getContext(), "saveIdFlag")) {
				PreferUtil.removePreferences(getContext(), "userId");
			}
			PreferUtil.removePreferences(getContext(), "userPassword");

			PreferUtil.removePreferences(getContext(), "autoLoginFlag");

			// With a server body, the error message is shown and the screen stays open. With no
			// body, a network error is shown and the activity closes.
			if (json != null) {
				String message = JsonUtil.getJsonString(json, "errmsg");
				ToastUtil.shortToast(this, message);
			} else {
				ToastUtil.longToast(this, R.string.error_network);
				finish();
			}
		}
	}
}
