/*
 * Slide-out menu fragment. It wires each menu row to a shared click listener and shows the user's
 * photo and name. The listener casts the host to MainActivity, asks it to switch fragments or log
 * out, and then closes the sliding menu. Notice, push, terms and help are blocked with a toast
 * while the "offlineMode" preference is set. In that mode, loadUserInfo reads the profile photo
 * from a local file instead of the network. The host pushes the current course in through
 * setCourseData and setNowSelectedCourseView. The listener reads that course back later.
 */
package com.dorvivia.mobilecontact.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.activity.member.LoginActivity;
import com.dorvivia.mobilecontact.api.API_Mydata;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.File;

public class MenuFragment extends Fragment {

	private AQuery mAQuery;
	private LinearLayout menuProf, menuAttend, menuStaf, menuHelp, menuTerms, menuNotice, menuPush,
			menuTagList, menuMySettings, menuLogout, menuSearch, menuGroupSelecte, menuNowSelected;
	private ImageButton profileSettingsButton;
	
	private LinearLayout nowSelectedFrame;
	private TextView nowSelectedCourseTextView;
	private CourseData mCourseItemData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment__menu, null);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mAQuery must exist before initData, because initData calls mAQuery.id for every row. The
		// view fields are used right after the mapping call.
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(view);

		initData();   
		
		// The profile is loaded only when the "firstRunFlag" preference is false. A missing flag
		// also loads it, as long as the preference helper returns false for it.
		if(PreferUtil.getPreferencesBoolean(getActivity(), "firstRunFlag") != true){
			loadUserInfo();
		}
	}

	private void initData(){
		//메뉴
		mAQuery.id(menuAttend).clicked(clickListener);
		mAQuery.id(menuProf).clicked(clickListener);
		mAQuery.id(menuStaf).clicked(clickListener);
		mAQuery.id(menuNowSelected).clicked(clickListener);
		mAQuery.id(menuSearch).clicked(clickListener);
		mAQuery.id(menuGroupSelecte).clicked(clickListener);
		mAQuery.id(menuTagList).clicked(clickListener);
		mAQuery.id(menuNotice).clicked(clickListener);
		mAQuery.id(menuPush).clicked(clickListener);
		mAQuery.id(menuMySettings).clicked(clickListener);
		mAQuery.id(menuTerms).clicked(clickListener);
		mAQuery.id(menuHelp).clicked(clickListener);
		mAQuery.id(profileSettingsButton).clicked(clickListener);
		menuLogout.setOnClickListener(clickListener);
	}
	
	/**
	 * 슬라이드 메뉴 초기세팅
	 * @param vis 가시성
	 * @param text 현재선택한 수업명
	 */
	public void setNowSelectedCourseView(boolean vis, String text) {
		// mAQuery is null until onViewCreated runs, so an earlier call is silently ignored rather
		// than failing.
		if (mAQuery != null) {
			if (vis) {
				mAQuery.id(nowSelectedFrame).visible();
				nowSelectedCourseTextView.setText(text);
			} else {
				mAQuery.id(nowSelectedFrame).gone();
			}
		}		
	}
	
	/**
	 * 선택된 수업의 정보 받아옴
	 * @param item 선택된 수업
	 */
	public void setCourseData(CourseData item) {
		mCourseItemData = item;
	}
	
	public CourseData getCourseData() {
		return mCourseItemData;
	}
	
	/**
	 * 슬라이드 메뉴에 마이페이지 프로필 과목 정보 셋
	 * @param value 과목명
	 */
	public void setUserSelectedCourse(String value) {
		// No null check: this relies on mAQuery, so it must be called after onViewCreated.
		mAQuery.id(R.id.profileClassTextView).text(value);
	}
	
	/**
	 * 마이페이지 프로필 사진과 이름 불러옴
	 */
	public void loadUserInfo() {
		API_Mydata mData = new API_Mydata(getActivity());
		// Offline mode reads the photo from the app's files directory under "SNU". The file name
		// comes from MD5Crypto.encrypt applied to the photo URL, so the file is found only if it
		// was saved under that same derived name.
		if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
			String fileDir = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";
			String fileName = MD5Crypto.encrypt(mData.getViewPhotoUrl());

			File file = new File(fileDir + fileName);
			
			// 300 is the target width for decoding. If no bitmap loads, for example because the
			// file is absent, the callback puts the no-image placeholder in its place.
			mAQuery.id(R.id.profileImageImageView).image(file, false, 300, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					if (bm == null) {
						iv.setImageResource(R.drawable.ic_noimg_list);
					}
				}
			});
		} else {
			// The online path loads the photo straight from its URL, with memory and file caching
			// both enabled.
			mAQuery.id(R.id.profileImageImageView).image(mData.getViewPhotoUrl(), true, true);
			//출석체크메뉴 보이게/안보이게 처리
			String isAttend = PreferUtil.getPreferences(getActivity(), "attend");
			// The attend row is only ever made visible here, when the preference equals "y". It is
			// never hidden, and offline mode leaves it unchanged.
			if (isAttend.equals("y")) {
				mAQuery.id(menuAttend).visible();
			}
		}
		// The name is set in both modes, from the same API_Mydata object.
		mAQuery.id(R.id.profileNameTextView).text(mData.getName());
	}
	
	private void logout() {
		// Both stored login flags are cleared first, so the next start of LoginActivity does not
		// log in automatically. The login screen is started before the host is finished.
		PreferUtil.removePreferences(getActivity(), "autoLoginFlag");
		PreferUtil.removePreferences(getActivity(), "saveIdFlag");
		startActivity(new Intent(getActivity(), LoginActivity.class));
		getActivity().finish();
	}
	
	/**
	 * The field initializer runs when the fragment is constructed, so the listener already exists
	 * when initData attaches it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every branch falls through to closeSlidingmenu after the switch. That includes the
			// default case, the offline toasts and a skipped menuNowSelected.
			switch (v.getId()) {
			case R.id.menuAttend:
				((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_ATTEND);
				break;
			case R.id.menuProf:
				((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_MAJOR);
				break;
			case R.id.menuStaf:
				((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_DEPARTMENT);
				break;
			case R.id.menuNowSelected:
				// The course home opens only after setCourseData has supplied a course. Otherwise
				// the click just closes the menu.
				if (mCourseItemData != null) {
					((MainActivity) getActivity()).setCourseHomeFragment(mCourseItemData);
				}
				break;
			case R.id.menuSearch:
				((MainActivity) getActivity()).setSearchFragment(mCourseItemData, "");
				break;
			case R.id.menuGroupSelecte:
				((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_HOME);
				break;
			case R.id.menuTagList:
				((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_TAG_LIST);
				break;
			case R.id.menuNotice:
				// The same offline guard is repeated for push, terms and help. Each shows
				// error_offline instead of switching fragments.
				if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					((MainActivity) getActivity()).setNoticeFragment(mCourseItemData);
				} else {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				}
				break;
			case R.id.menuPush:
				if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_PUSH);
				} else {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				}
				break;
			case R.id.menuMySettings:
				((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_MY_INFO_SETTING);
				break;
				
			case R.id.menuLogout:
				logout();
				break;
				
			case R.id.menuTerms:
				if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_TERMS);
				} else {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				}
				break;
			case R.id.menuHelp:
				if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_HELP);
				} else {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				}
				break;
			// Goes to the same settings screen as the menuMySettings row.
			case R.id.profileSettingsButton:
				((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_MY_INFO_SETTING);
				break;
				
			default:
				break;
			}
			((MainActivity) getActivity()).closeSlidingmenu();
		}
	};
}
