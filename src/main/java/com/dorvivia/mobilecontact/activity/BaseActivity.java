package com.dorvivia.mobilecontact.activity;

import android.app.Activity;
import android.content.Context;

/**
 * 로그인, 인증, 약관, 비밀번호, 사진 화면의 공통 Activity
 * 하위 화면의 리스너와 팝업이 쓰는 getContext(), getActivity()를 제공한다.
 */
public class BaseActivity extends Activity {

    /**
     * @return 현재 Activity (Context)
     */
    public Context getContext() {
        return this;
    }

    /**
     * @return 현재 Activity
     */
    public Activity getActivity() {
        return this;
    }
}
