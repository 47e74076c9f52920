package com.dorvivia.mobilecontact.fragment;

import android.support.v4.app.Fragment;

/**
 * MainActivity 의 mainFrame 에 올라가는 서비스 화면 프래그먼트의 공통 부모
 * 화면별 동작(goBack, refresh 등)은 각 하위 클래스에 있다.
 */
public class BaseFragment extends Fragment {

}
