/*
 * Runs phone-number verification in two requests, both sent through NetworkMgr with replies
 * arriving in onReceived. The user picks a calling code from the nation.json asset, asks for an
 * SMS code, then confirms the code. A CertificationSMSReceiver lives from onCreate to onDestroy
 * and can type the code in automatically. A successful confirmation stores the number, a verified
 * flag and the returned user id in preferences, then replaces this screen with the login screen.
 * The confirm step sends mPhoneNumber, which is read from a typed field only when the request
 * button is pressed, so the request must come before the confirm.
 */
package com.dorvivia.mobilecontact.activity.member;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.BaseActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증화면
 *
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener, NetworkBridge {
    /**
     * Holds the device number, or the typed number when the field is editable; it is sent in both
     * requests.
     */
    private String mPhoneNumber;
    private EditText mPhoneNumberEditText;
    private EditText mCertificationEditText;
    private Button mCertificationConfirmButton;

    /**
     * Calling code sent as "nationcode"; it starts as "82" and becomes the key of the nation entry
     * the user picks.
     */
    private String code = "82";
    /**
     * Parsed nation list set by getNationJson; the popup index is looked up here, so it must come
     * from the same load as the labels shown.
     */
    private JSONArray jsonArray;
    private TextView tvNation;

    private CertificationSMSReceiver mSmsReceiver = new CertificationSMSReceiver(); // 인증번호 SMS 수신

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__certification);

        initData();
        initLayout();

        settingLayout();

        // The activity is set before registering so an incoming SMS can reach
        // setCertificationNumber.
        mSmsReceiver.setActivity(this);
        registerReceiver(mSmsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mSmsReceiver);
        super.onDestroy();
    }

    /**
     * 기본 데이터를 초기화한다.
     */
    private void initData() {
        // When no device number is found, settingLayout leaves the number field editable.
        mPhoneNumber = Common.getPhoneNumber(getApplicationContext());
    }

    /**
     * 레이아웃을 매핑한다.
     */
    private void initLayout() {
        mPhoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        mCertificationEditText = (EditText) findViewById(R.id.certificationNumberEditText);
        mCertificationConfirmButton = (Button) findViewById(R.id.comfirmButton);
        tvNation = (TextView) findViewById(R.id.nation);
    }

    /**
     * 화면 단위 셋팅작업을 진행한다.
     */
    private void settingLayout() {
        findViewById(R.id.requestButton).setOnClickListener(this);
        mCertificationConfirmButton.setOnClickListener(this);
        tvNation.setOnClickListener(this);

        // 기기 전화번호 체크
        if (Common.isNotNullString(mPhoneNumber)) {
            mPhoneNumberEditText.setText(PhoneNumberUtils.formatNumber(mPhoneNumber));
            // The disabled state also tells requestCertificationNumber to keep the device number
            // and not read the field.
            mPhoneNumberEditText.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nation:
                // The asset is read again on each tap, which also replaces jsonArray.
                final String[] nation = getNationJson();
                PopupDialog.showList(this, "", nation, new PopupDialog.OnPopupCloseListener() {
                    @Override
                    public void OnClose(int which) {
                        // A negative index means the list closed without a choice, so the code and
                        // label stay as they were.
                        if (which < 0) {
                            return;
                        }

                        try {
                            // Each entry is an object whose first key is the calling code, e.g.
                            // {"44":"Name"} gives code "44".
                            code = jsonArray.getJSONObject(which).keys().next();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The label is the same "Name (+44)" text built in getNationJson.
                        tvNation.setText(nation[which]);
                    }
                });
                break;

            case R.id.requestButton:
                requestCertificationNumber();
                break;

            case R.id.comfirmButton:
                requsetCheckCertificationNumber();
                break;

            default:
                break;
        }
    }

    /**
     * Joins the asset into one string, parses it as a JSON array, keeps it in jsonArray and
     * returns one "name (+code)" label per entry. On a read or parse error it returns an empty
     * array, so the popup has no items.
     */
    private String[] getNationJson() {
        BufferedReader br = null;
        String[] nations = null;
        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open("nation.json"), "UTF-8"));

            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined without separators; JSON does not need the line breaks.
                sb.append(line);
            }

            JSONArray json = new JSONArray(sb.toString());
            nations = new String[json.length()];

            jsonArray = json;

            for (int i = 0; i < json.length(); i++) {
                String code = json.getJSONObject(i).keys().next();
                nations[i] = json.getJSONObject(i).getString(code) + " (+" + code + ")";
            }
        } catch (IOException e) {
            e.printStackTrace();
            nations = new String[0];
        } catch (JSONException e) {
            e.printStackTrace();
            nations = new String[0];
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return nations;
    }

    /**
     * 인증번호를 요청한다. 인증번호를 요청전 기기의 전화번호를 확인한다. 기기의 전화번호가 없다면 전화번호 입력이 가능하도록 전화번호 입력창이
     * 나타난다.
     */
    private void requestCertificationNumber() {
        // An enabled field means no device number was found, so the typed text is used.
        if (mPhoneNumberEditText.isEnabled()) {
            mPhoneNumber = mPhoneNumberEditText.getText().toString();
        }

        // Stops with a warning toast when there is no number to send.
        if (Common.isNullString(mPhoneNumber)) {
            ToastUtil.shortToast(getContext(), R.string.warning_phone_number);
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("nationcode", code);
        params.put("phone", mPhoneNumber);

        // The instance is not kept; the reply comes back to onReceived tagged GET_AUTH_SMS.
        new NetworkMgr(getContext(), TR_ID.GET_AUTH_SMS, params, this);
    }

    /**
     * 인증번호 확인한다.
     */
    private void requsetCheckCertificationNumber() {
        String certificationNumber = mCertificationEditText.getText().toString();
        if (Common.isNullString(certificationNumber)) {
            ToastUtil.shortToast(getContext(), R.string.warning_phone_number);
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("certno", certificationNumber);
        params.put("phone", mPhoneNumber);
        // The reply is handled in onReceived under TR_ID.AUTH.
        new NetworkMgr(getContext(), TR_ID.AUTH, params, this);
    }

    /**
     * 인증번호 입력창에 인증번호를 설정한다.
     *
     * @param certificationNumber
     */
    public void setCertificationNumber(int certificationNumber) {
        // The value arrives as an int, so leading zeros are not shown: the digits 0123 appear as
        // 123.
        mCertificationEditText.setText("" + certificationNumber);
    }

    /**
     * 로그인 화면으로 이동한다.(현재화면은 종료된다.)
     */
    private void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps Back from returning to verification.
        finish();
    }

    @Override
    public void onReceived(boolean result, TR_ID id, JSONObject json) {
        if (result) {
            if (id == TR_ID.GET_AUTH_SMS) {
                ToastUtil.shortToast(getContext(), R.string.msg_certification_send);
            } else if (id == TR_ID.AUTH) {
                // Stores the verified number under the "test" key, next to the flag and the user
                // id saved below.
                PreferUtil.setPreferences(this, "test", mPhoneNumber);
                ToastUtil.shortToast(getContext(), R.string.msg_certification_check_success);
                PreferUtil.setPreferencesBoolean(getContext(), "certificatedFlag", true);
                PreferUtil.setPreferences(getContext(), "userId", JsonUtil.getJsonString(json, "userid"));

                startLoginActivity();
            }
        } else {
            // A null json means no server body arrived.
            if (json != null) {
                String message = JsonUtil.getJsonString(json, "errmsg");
                ToastUtil.shortToast(this, message);
            } else {
                ToastUtil.shortToast(this, R.string.error_network);
            }
        }
    }
}
