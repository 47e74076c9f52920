package com.dorvivia.mobilecontact.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorvivia.mobilecontact.activity.member.CertificationActivity;
import com.dorvivia.mobilecontact.activity.member.LoginActivity;
import com.dorvivia.mobilecontact.activity.password.PasswordActivity;
import com.dorvivia.mobilecontact.constants.PrefConstants;
import com.library.utils.PreferUtil;

/**
 * 인트로 화면 (앱 시작 및 오프라인 모드 전환 후 재시작 화면)
 * 오프라인 모드이거나 앱 비밀번호를 사용하면 먼저 비밀번호를 확인한다.
 * 그 뒤 오프라인이면 메인 화면, 인증 전이면 인증 화면, 그 외에는 로그인 화면으로 이동한다.
 * 자동 로그인은 로그인 화면이 저장된 값으로 처리한다.
 */
public class IntroActivity extends BaseActivity {

    private static final int REQUEST_PASSWORD = 1000;
    private static final String FROM_INTRO = "intro";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 다시 생성된 경우(화면 회전 등)에는 이미 띄운 비밀번호 화면의 결과를 기다린다.
        if (savedInstanceState != null) {
            return;
        }

        if (PreferUtil.getPreferencesBoolean(getContext(), PrefConstants.MODE_OFFLINE)
                || PreferUtil.getPreferencesBoolean(getContext(), PrefConstants.PASSWORD_MODE)) {
            Intent intent = new Intent(this, PasswordActivity.class);
            intent.putExtra(PasswordActivity.INTENT_TYPE_PASSWORD, PasswordActivity.PASSWORD_INPUT);
            intent.putExtra(PasswordActivity.INTENT_TYPE_FROM, FROM_INTRO);
            startActivityForResult(intent, REQUEST_PASSWORD);
        } else {
            startNextActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PASSWORD) {
            if (resultCode == RESULT_OK) {
                startNextActivity();
            } else {
                finish();
            }
        }
    }

    /**
     * 다음 화면으로 이동한다.(현재화면은 종료된다.)
     * 오프라인 모드에서는 요청을 보낼 수 없으므로 로그인 없이 메인 화면으로 이동한다.
     */
    private void startNextActivity() {
        Class<?> next;
        if (PreferUtil.getPreferencesBoolean(getContext(), PrefConstants.MODE_OFFLINE)) {
            next = MainActivity.class;
        } else if (!PreferUtil.getPreferencesBoolean(getContext(), PrefConstants.CERTIFICATION_FLAG)) {
            next = CertificationActivity.class;
        } else {
            next = LoginActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
