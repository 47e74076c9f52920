/*
 * Shows the detail page for one staff member, passed in the fragment arguments under "data" as a
 * StaffData. onViewCreated attaches one shared click listener to the tappable views and then calls
 * setLayout. setLayout fills in the photo, name, work, office, contacts and memo, then runs the
 * tag, member-type, install and SNS helpers. Clicks open invite choices (KakaoTalk or SMS), SNS
 * links, tag lists that hand the chosen tag to MainActivity's tag search, the memo editor, or the
 * full photo. A saved memo is written back into mData and setLayout runs again. The isStudent
 * flag, set during setLayout, decides whether the invite popup offers SMS.
 */
package com.dorvivia.mobilecontact.fragment.staffdetaillist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.activity.PhotoActivity;
import com.dorvivia.mobilecontact.api.API_SetMemo;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.constants.Constants;
import com.dorvivia.mobilecontact.dto.PublicTagData;
import com.dorvivia.mobilecontact.dto.SnsData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupMemo;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.File;

public class ChildStaffDetailFragment extends Fragment {

	// 멤버 데이터
	private StaffData mData;

	// 초대 버튼
	private Button inviteButton;

	// 프로필 사진
	private ImageView profileImageView;

	// 이름
	private TextView detailNameTextView;

	// 직급
	private TextView infoDataTextView;

	// 회사/학교
	private TextView infomationTextView;

	// 업무 or 재학생
	private TextView infoPropertiesTextView;

	// 설치여부 표시 
	private TextView inviteMsgTextView;

	// 이메일
	private TextView emailTextView;

	// 메모
	private TextView tvMemo;

	// 태그
	private TextView tagTextView;

	// 전화번호
	private TextView phoneTextView;

	// 휴대폰번호
	private TextView mobileTextView;

	//sns 버튼
	private Button btnSns01;
	private Button btnSns02;
	private Button btnSns03;

	// 태그 프레임 -> 클릭 시 다이얼로그 활성화
	private LinearLayout tagFrame;

	// 공용 태그 프레임
	private LinearLayout publicFrame;

	// 공용 태그 텍스트뷰
	private TextView publicTagTextView;

	// 모바일번호 프레임
	private LinearLayout mobileFrame;

	// 원본 사진 보기
	private Button btnPhotoZoom;

	// AQUERY
	private AQuery mAQuery;

	// 재학생 여부
	private boolean isStudent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment__member_detail, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 맵핑
		UIHelper.mappingViews(this);
		// AQuery is bound to the activity, and the calls below select their targets by passing
		// view objects directly.
		mAQuery = new AQuery(getActivity());

		// 번들 데이터 가져오기
		mData = (StaffData) getArguments().getSerializable("data");  

		// 클릭 이벤트
		phoneTextView.setOnClickListener(clickListener);
		mobileTextView.setOnClickListener(clickListener);
		emailTextView.setOnClickListener(clickListener);
		inviteButton.setOnClickListener(clickListener);
		btnSns01.setOnClickListener(clickListener);
		btnSns02.setOnClickListener(clickListener);
		btnSns03.setOnClickListener(clickListener);
		tagFrame.setOnClickListener(clickListener);
		publicFrame.setOnClickListener(clickListener);
		tvMemo.setOnClickListener(clickListener);
		// All eleven views share clickListener, which dispatches on the view id.
		btnPhotoZoom.setOnClickListener(clickListener);

		// 화면 배치
		setLayout();
	}

	/**
	 * 화면 배치
	 */
	public void setLayout() {

		// The same URL is used for online loading and, hashed, as the name of the offline cache
		// file.
		String imgUrl = mData.getViewphotourl();

		if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
 
			// 오프라인 모드: 저장된 캐시 파일에서 사진 로드
			String cachePath = getActivity().getFilesDir().getAbsolutePath() + "/" + "SNU" + "/";            
			// The cache file is named by the MD5 of the photo URL inside the app files directory
			// "SNU", so a photo is found offline only if it was stored under that same URL hash.
			String md5CacheName = MD5Crypto.encrypt(imgUrl);            
			File f = new File(cachePath + md5CacheName);
			
			mAQuery.id(profileImageView).image(f, true, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                	
                	super.callback(url, iv, bm, status);
                	
                	// A missing or unreadable cache file yields a null bitmap, so the no-image
                	// drawable is set instead.
                	if(bm == null){
                		iv.setImageResource(R.drawable.ic_noimg_info);
                	}
                }
			});
		} else {
			// Online mode turns on both memory and file caching, uses a target width of 300 and
			// falls back to thumbnail_info_photo.
			mAQuery.id(profileImageView).image(mData.getViewphotourl(), true, true, 300, R.drawable.thumbnail_info_photo);
		}

		mAQuery.id(detailNameTextView).text(mData.getName());

		//  직급은 있을 경우에만 표시하여 준다. 
		if (Common.isNotNullString(mData.getWork())) {
			// The work label background and the work value text share the colour 0xffee547f.
			mAQuery.id(infoPropertiesTextView).text(getString(R.string.info_work)).backgroundColor(0xffee547f);
			mAQuery.id(infoDataTextView).text(" " + mData.getWork()).textColor(0xffee547f);
		} else {
			// invisible keeps the label's space in the layout, unlike gone.
			mAQuery.id(infoPropertiesTextView).invisible();			
		}

		// There is no else branch, so with an empty office the text view keeps its layout or
		// previous text.
		if (Common.isNotNullString(mData.getOffice())) {
			mAQuery.id(infomationTextView).text(getString(R.string.info_office) + " " + mData.getOffice());	
		}
		mAQuery.id(phoneTextView).text(mData.getTel());
		mAQuery.id(mobileTextView).text(mData.getMobile());
		mAQuery.id(emailTextView).text(mData.getEmail());
		mAQuery.id(tvMemo).text(mData.getMemo());
		
		// This order matters because setMemberType sets isStudent, which showInviteSelectPopup
		// reads later.
		setTagLayout();
		setMemberType();
		setInstallCheck();
		setSnsIcon();
	}

	private void setMemberType() {

		// 멤버의 타입 구하기
		String type = PreferUtil.getPreferences(getActivity(), "memberType");
		// The comparison ignores case, so "Student" also hides the mobile frame.
		if (type.equalsIgnoreCase("student")) {
			mAQuery.id(mobileFrame).gone();
			// isStudent is only ever set to true here and never reset, even when setLayout runs
			// again after a memo save.
			isStudent = true;
		}
	}

	/**
	 * 멤버 데이터 반환
	 */
	public StaffData getMember() {
		return mData;
	}

	/**
	 * 태그 설정해 주기 
	 */
	private void setTagLayout() {
		// 해당 멤버 태그 설정
		StringBuilder sb = new StringBuilder();
		// Joins with "," and no spaces, so tags "a" and "b" give "a,b", which is the form
		// showPrivateTagSelectPopup splits back apart.
		for (int i = 0; i < mData.getPrivatetag().size(); i++) {
			String tag = mData.getPrivatetag().get(i).getTag();
			// 마지막은 ,찍지 않고 심플하게 끝내자 ㅎㅎ
			if (i != mData.getPrivatetag().size() - 1) {
				sb.append(tag);
				sb.append(",");
			} else {
				sb.append(tag);
			}
		}
		mAQuery.id(tagTextView).text(sb.toString());

		// 태그 값 없으면 태그 프레임 지우기
		if (Common.isNullString(tagTextView.getText().toString())) {
			mAQuery.id(tagFrame).gone();
		} else {
			mAQuery.id(tagFrame).visible();
		}

		// 해당 멤버 공용 태그 설정
		StringBuilder publicSb = new StringBuilder();

		// An exception in the loop is only logged, and whatever was appended before it is still
		// shown.
		try {
			// A Korean locale uses getTag; any other locale uses getTag_en.
			for (int i = 0; i < mData.getPublictag().size(); i++) {
				// 한국인지 아닌지 여부에 따라 다른 값 설정
				String publicTag = Common.isKorean(getActivity()) ? mData.getPublictag().get(i).getTag() : mData.getPublictag().get(i).getTag_en();
				// 마지막은 ,찍지 않고 심플하게 끝내자 ㅎㅎ
				if (i != mData.getPublictag().size() - 1) {
					publicSb.append(publicTag);
					publicSb.append(",");
				} else {
					publicSb.append(publicTag);
				}
			}
		} catch(Exception e) {
			LogUtil.err(e);
		}
		
		mAQuery.id(publicTagTextView).text(publicSb.toString());

		// 태그 값 없으면 태그 프레임 지우기
		if (Common.isNullString(publicTagTextView.getText().toString())) {
			mAQuery.id(publicFrame).gone();
		} else {
			mAQuery.id(publicFrame).visible();
		}
	}

	/**
	 * sns 아이콘 표시 
	 */
	private void setSnsIcon() {
		// These buttons are only ever made visible here, never hidden, so their starting
		// visibility comes from the layout.
		for(SnsData data : mData.getSns()) {
			// use must equal "y" exactly, with case, while the site names are compared ignoring
			// case.
			boolean isAvailable = data.getUse().equals("y");
			if ("Facebook".equalsIgnoreCase(data.getSite())) {
				if (isAvailable) { mAQuery.id(btnSns01).visible(); }
			} else if ("Linkedin".equalsIgnoreCase(data.getSite())) {
				if (isAvailable) { mAQuery.id(btnSns02).visible(); }
			} else if ("Twitter".equalsIgnoreCase(data.getSite())) {
				if (isAvailable) { mAQuery.id(btnSns03).visible(); }
			}
		}
	}

	private void setInstallCheck() {

		// A hasapp value of "y" in any case hides both the invite message and the invite button.
		if (mData.getHasapp().equalsIgnoreCase("y")) {
			mAQuery.id(inviteMsgTextView).gone();
			mAQuery.id(inviteButton).gone();
		}
	}

	/**
	 * 초대하기 선택 팝업
	 */
	private void showInviteSelectPopup() {

		String[] arr = null;
		// The list index matters: 0 is KakaoTalk and 1 is SMS. Students get only KakaoTalk, so
		// index 1 can't be chosen.
		if (!isStudent) {
			arr = new String[] {getString(R.string.button_invite_kakao),
								getString(R.string.button_invite_sms)};
		} else {
			arr = new String[] {getString(R.string.button_invite_kakao)};
		}
		// The chosen index is forwarded unchanged to inviteAction.
		PopupDialog.showList(getActivity(), "", arr, new PopupDialog.OnPopupCloseListener() {

			@Override
			public void OnClose(int which) {
				inviteAction(which);
			}
		});
	}

	/**
	 * 문자 보내기 메세지
	 */
	private void smsAction() {
		try {  

			// SMS발송 Activity로 이동합니다.
			Uri uri  = Uri.parse("smsto:" + mData.getMobile());
			// ACTION_SENDTO with an "smsto:" URI opens a messaging app addressed to the member's
			// mobile number, and "sms_body" prefills the invite text.
			Intent it = new Intent(Intent.ACTION_SENDTO, uri); 

			// 보낼 문자를 입력해줬습니다.   
			it.putExtra("sms_body", getString(R.string.msg_invite));

			// Any exception from starting the activity is only printed, and the user sees nothing.
			getActivity().startActivity(it);

		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	/**
	 * 카카오톡 또는 SMS로 초대하기
	 */
	private void inviteAction(int which) {
		// which follows the popup order from showInviteSelectPopup; any other value does nothing.
		switch(which) {
		case 0:
			// 카카오톡 초대
			try {
				KakaoLink kakaolink = KakaoLink.getKakaoLink(getActivity());
				KakaoTalkLinkMessageBuilder kakaoBuilder = kakaolink.createKakaoTalkLinkMessageBuilder();
				kakaoBuilder.addText(getString(R.string.msg_invite_kakao));

				// The app button carries market parameters for iOS and Android, and the Android
				// one points at this app's own package.
				kakaoBuilder.addAppButton(getString(R.string.button_invite_kakao_install),
						new AppActionBuilder().addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder().setMarketParam(Constants.MARKET_URL_IOS).build())
						.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder().setMarketParam("market://details?id=" + getActivity().getPackageName()).build()).build());
				kakaolink.sendMessage(kakaoBuilder.build(), getActivity());

				// The caution toast is shown after sendMessage returns, and not when building the
				// message throws.
				ToastUtil.shortToast(getActivity(), R.string.msg_invite_kakao_caution);				

			} catch (KakaoParameterException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			// SMS 초대
			smsAction();
			break;
		}
	}

	/**
	 * sns 열기
	 */
	private void snsAction(String url) {
		try {
			// A URL that can't be parsed or opened lands in the catch and shows the error_url
			// toast.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getActivity().startActivity(intent);
		} catch(Exception e) {
			ToastUtil.shortToast(getActivity(), R.string.error_url);
		}
	}

	/**
	 * 메모 입력 리스너 -> 서버에 메모 저장
	 */
	private PopupMemo.OnMemoListener memoListener = new PopupMemo.OnMemoListener() {

		@Override
		public void onMemo(final String memo) {
			// The API_SetMemo instance starts its request when constructed. success() updates the
			// local copy only after the server accepts the memo.
			new API_SetMemo(getActivity(), mData.getMemberidx(), memo) {

				@Override
				protected void success() {
					mData.setMemo(memo);
					// setLayout redraws the whole page, including reloading the photo, so the new
					// memo appears.
					setLayout();
				}
			};			
		}
	};

	/**
	 * 이미지 줌 기능
	 */
	private void zoomAction() {
		Intent intent = new Intent(getActivity(), PhotoActivity.class);
		// The photo URL is passed to PhotoActivity under "data".
		intent.putExtra("data", mData.getViewphotourl());
		startActivity(intent);	
	}

	/**
	 * 공용 태그 선택 팝업 
	 */
	private void showPublicTagSelectPopup() {
		// The array is rebuilt from the displayed text, so each popup index matches the display
		// order.
		final String[] tagArr = publicTagTextView.getText().toString().split(",");
		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {
			
			@Override
			public void OnClose(int which) {
				// A negative index means the list closed without a choice.
				if(which<0) {	
					return;
				} else {					
					((MainActivity)getActivity()).setTagSearchFragment(((MainActivity)getActivity()).getCourseData(), "public", tagArr[which]);
				}
			}
		});
	}

	/**
	 * 개인 태그 선택 팝업
	 */
	private void showPrivateTagSelectPopup() {
		final String[] tagArr = tagTextView.getText().toString().split(",");
		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {
			
			@Override
			public void OnClose(int which) {
				// The private search passes null course data, while the public search passes
				// MainActivity's current course data.
				if(which<0) {	
					return;
				} else {
					((MainActivity)getActivity()).setTagSearchFragment(null, "private", tagArr[which]);
				}
			}
		});
	}
	/**
	 * 클릭 리스너
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.inviteButton:
				showInviteSelectPopup();
				break;
			case R.id.btnSns01:
				// The three SNS buttons pick entries of getSns() by position 0, 1 and 2, not by
				// site name as setSnsIcon does, so each button opens whatever entry sits at that
				// position.
				snsAction(mData.getSns().get(0).getUrl());
				break;
			case R.id.btnSns02:
				snsAction(mData.getSns().get(1).getUrl());
				break;
			case R.id.btnSns03:
				snsAction(mData.getSns().get(2).getUrl());
				break;
			// 태그 클릭 -> 다이얼로그 활성화
			case R.id.tagFrame:
				showPrivateTagSelectPopup();
				break;
				// 공용태그 클릭 -> 다이얼로그 활성화
			case R.id.publicFrame:
				showPublicTagSelectPopup();
				break;
			case R.id.tvMemo:
				// Memo editing needs the server, so in offline mode only an error toast is shown.
				if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) { 
					PopupMemo.showDialogMemo(getActivity(), mData.getMemo(), memoListener);
				} else {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				}
				break;
			case R.id.btnPhotoZoom:
				zoomAction();
				break;
			}
		}
	};
}
