/*
 * A fragment that shows one member's detail card, built from the StudentData and ClassData passed
 * in its arguments. onViewCreated binds the views, then setLayout fills them and hides rows
 * according to the member's share flags, empty values and the viewer's member type. The click
 * listener sends each tap to a tag-search popup, an invite popup, an SNS link, the photo viewer,
 * the modify screen or the memo editor. A saved memo is sent through API_SetMemo, and its success
 * callback re-runs setLayout. The "offlineMode" preference blocks edits and switches the photo to
 * a cached file.
 */
package com.dorvivia.mobilecontact.fragment.studentdetaillist;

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
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.SnsData;
import com.dorvivia.mobilecontact.dto.StudentClassData;
import com.dorvivia.mobilecontact.dto.StudentData;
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

/**
 * Every view field below is dereferenced by setLayout and setListener, so UIHelper.mappingViews
 * must fill them first, as onViewCreated does.
 */
public class ChildStudentDetailFragment extends Fragment {

	private ImageView profileImageView;
	private TextView detailNameTextView;
	private TextView mobileTextView;
	private TextView emailTextView;
	private TextView tvMemo;
	private TextView tvBirth;
	private TextView tvOfficeTel;
	private TextView privateTagTextView;
	private TextView publicTagTextView;
	private TextView classTagTextView;
	private TextView infomationTextView;
	private Button inviteButton;
	private Button modifyButton;
	private Button btnSns01;
	private Button btnSns02;
	private Button btnSns03;
	private Button btnPhotoZoom;
	private LinearLayout privateFrame;
	private LinearLayout mobileFrame;
	private LinearLayout emailFrame;
	private LinearLayout frameOfficeTel;
	private LinearLayout publicFrame;
	private LinearLayout classFrame;
	private LinearLayout frameClass;
	private TextView inviteMsgTextView;

	private AQuery mAQuery;
	/**
	 * Only setMemberType assigns this, and only ever to true; otherwise it keeps the default
	 * false.
	 */
	private boolean isStudent; // 학생이면 수강과정 항목 안 보여준다.
	/**
	 * The member being shown, read from the "data" argument; a successful memo save changes its
	 * memo in place.
	 */
	private StudentData mData;
	/**
	 * The class context from the "classData" argument, used only by getClassView to pick colours
	 * and match the member's class status.
	 */
	private ClassData mClassData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so any layout params the XML root declares for a container
		// are not applied; the views are bound later, in onViewCreated.
		return inflater.inflate(R.layout.fragment__member_student_detail, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(view);
		// Both arguments must be present; a missing key yields null here and setLayout then fails
		// on its first dereference.
		mData = (StudentData) getArguments().getSerializable("data");
		mClassData = (ClassData) getArguments().getSerializable("classData");
		setLayout();
		setListener();
	}

	/**
	 * Can run more than once (the memo callback calls it again). setMemberType runs first so that
	 * setDisable, at the end, sees isStudent, and removeAllViews stops repeated runs from stacking
	 * extra class rows.
	 */
	public void setLayout() {
		setMemberType();
		frameClass.removeAllViews();
		if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
			// In offline mode the photo is read from the app files directory, under a file name
			// derived from the MD5 of the photo URL; the callback shows the no-image drawable when
			// no bitmap comes back, for example when the file is missing.
			String path = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";
			String fileName = MD5Crypto.encrypt(mData.getViewphotourl());
			File file = new File(path + fileName);
			// AQuery arguments: memory cache on, target width 200, plus the fallback callback.
			mAQuery.id(profileImageView).image(file, true, 200, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					if (bm == null) {
						iv.setImageResource(R.drawable.ic_noimg_info);
					}
				}
			});
		} else {
			// Online: memory and file cache on, target width 300, and the thumbnail drawable as
			// fallback.
			mAQuery.id(profileImageView).image(mData.getViewphotourl(), true, true, 300, R.drawable.thumbnail_info_photo);
		}
		mAQuery.id(detailNameTextView).text(mData.getName());
		mAQuery.id(mobileTextView).text(mData.getMobile());
		mAQuery.id(emailTextView).text(mData.getEmail());
		mAQuery.id(tvMemo).text(mData.getMemo());
		// When the phone is not shared the text is left untouched, and emptyDataSetLayout hides
		// frameOfficeTel if that text is empty.
		if (mData.isSharePhone) {
			mAQuery.id(tvOfficeTel).text(mData.getPhone());
		}
		frameClass.addView(getClassView());
		// Builds "<current or past label> company | department | title", skipping empty parts; for
		// example, iscurrent "y", company "X", no department and title "Z" give "<work_current> X
		// | Z". If the company is empty the text becomes "" and the row is hidden later.
		if (mData.isShareCompany) {
			StringBuilder sb = new StringBuilder();
			if (Common.isNotNullString(mData.getCompany())) {
				sb.append(getString(mData.getIscurrent().equals("y") ? R.string.work_current : R.string.work_past));
				sb.append(" ");
				sb.append(mData.getCompany());
				if (Common.isNotNullString(mData.getDepartment())) {
					sb.append(" | ");
					sb.append(mData.getDepartment());
				}
				String title;
				if (Common.isKorean(getActivity())) {
					title = mData.getTitle();
				} else {
					title = mData.getTitle_en();
				}
				if (Common.isNotNullString(title)) {
					sb.append(" | ");
					sb.append(title);
				}
			}
			mAQuery.id(infomationTextView).text(sb.toString());
		} else {
			// invisible keeps the row's space; emptyDataSetLayout turns it gone if its text is
			// empty.
			mAQuery.id(infomationTextView).invisible();
		}
		// A share flag alone can hide a frame, and emptyDataSetLayout hides it again when the
		// value is empty, so either condition removes the row.
		if (!mData.isShareMobile) {
			mAQuery.id(mobileFrame).gone();
		}
		if (!mData.isShareEmail) {
			mAQuery.id(emailFrame).gone();
		}
		// Korean locale gives value plus suffix, e.g. "1980" + birth_year; other locales give
		// "birth_year : 1980". With an empty birth the text stays empty and the row is hidden
		// later.
		if (mData.isShareBirth) {
			if (Common.isNotNullString(mData.getBirth())) {
				if (Common.isKorean(getActivity())) {
					tvBirth.setText(mData.getBirth() + getString(R.string.birth_year));
				} else {
					tvBirth.setText(getString(R.string.birth_year) + " : " + mData.getBirth());
				}
			}
		}
		// setTagLayout can make classFrame visible, so setDisable must come after it for students
		// to end up without the class row; emptyDataSetLayout reads the texts set above, so it
		// must follow them.
		setTagLayout();
		setInstallCheck();
		setSnsIcon();
		emptyDataSetLayout();
		setDisable();
	}

	/**
	 * Returns the same instance the fragment edits, so a saved memo shows up through it as well.
	 */
	public StudentData getMember() {
		return mData;
	}

	private void setListener() {
		inviteButton.setOnClickListener(clickListener);
		modifyButton.setOnClickListener(clickListener);
		publicFrame.setOnClickListener(clickListener);
		privateFrame.setOnClickListener(clickListener);
		classFrame.setOnClickListener(clickListener);
		btnSns01.setOnClickListener(clickListener);
		btnSns02.setOnClickListener(clickListener);
		btnSns03.setOnClickListener(clickListener);
		btnPhotoZoom.setOnClickListener(clickListener);
		tvMemo.setOnClickListener(clickListener);
	}

	/**
	 * Dispatches by view id; the casts below need the host activity to be MainActivity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modifyButton:
				if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				} else {
					// Viewing one's own record (member index equals the stored "memberIdx") opens
					// profile settings; any other member opens the modify screen with this
					// member's data.
					if (mData.getMemberidx().equals(PreferUtil.getPreferences(getActivity(), "memberIdx"))) {
						((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_PROFILE_SETTING);
					} else {
						((MainActivity) getActivity()).setModifyFragment(mData);
					}
				}
				break;
			case R.id.publicFrame:
				showPublicTagSelectPopup();
				break;
			case R.id.privateFrame:
				showPrivateTagSelectPopup();
				break;
			case R.id.classFrame:
				showClassTagSelectPopup();
				break;
			case R.id.inviteButton:
				showInviteSelectPopup();
				break;
			case R.id.btnSns01:
				// Each SNS button opens the URL at a fixed index of the member's SNS list: 0, 1
				// and 2.
				snsAction(mData.getSns().get(0).getUrl());
				break;
			case R.id.btnSns02:
				snsAction(mData.getSns().get(1).getUrl());
				break;
			case R.id.btnSns03:
				snsAction(mData.getSns().get(2).getUrl());
				break;
			case R.id.btnPhotoZoom:
				zoomAction();
				break;
			case R.id.tvMemo:
				if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				} else {
					// The popup starts from the current memo; its result goes to memoListener.
					PopupMemo.showDialogMemo(getActivity(), mData.getMemo(), memoListener);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * mData and the screen change only in success(): the memo is stored locally, then setLayout
	 * redraws so tvMemo shows the new text.
	 */
	private PopupMemo.OnMemoListener memoListener = new PopupMemo.OnMemoListener() {
		@Override
		public void onMemo(final String memo) {
			new API_SetMemo(getActivity(), mData.getMemberidx(), memo) {
				@Override
				protected void success() {
					mData.setMemo(memo);
					setLayout();
				}
			};
		}
	};

	/**
	 * Runs last in setLayout, so it overrides the visibility that setTagLayout gave classFrame.
	 */
	private void setDisable() {
		if (isStudent) {
			mAQuery.id(classFrame).gone();
		}
	}

	/**
	 * Joins private tags with ",", public tags (by locale) with "," and lecture tags with "\n";
	 * for example, tags a, b, c give "a,b,c". The show*TagSelectPopup methods split on the same
	 * separators. An exception, such as a null list, is caught and leaves whatever was built so
	 * far.
	 */
	private void setTagLayout() {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < mData.getPrivatetag().size(); i++) {
				String tag = mData.getPrivatetag().get(i).getTag();
				if (i == (mData.getPrivatetag().size() - 1)) {
					sb.append(tag);
				} else {
					sb.append(tag).append(",");
				}
			}
		} catch (Exception e) {
			LogUtil.err(e);
		}
		mAQuery.id(privateTagTextView).text(sb.toString());

		// Visibility is set both ways because setLayout can run again after a frame was hidden.
		if (Common.isNullString(privateTagTextView.getText().toString())) {
			mAQuery.id(privateFrame).gone();
		} else {
			mAQuery.id(privateFrame).visible();
		}

		sb = new StringBuilder();
		try {
			for (int i = 0; i < mData.getPublictag().size(); i++) {
				String tag;
				if (Common.isKorean(getActivity())) {
					tag = mData.getPublictag().get(i).getTag();
				} else {
					tag = mData.getPublictag().get(i).getTag_en();
				}
				if (i == (mData.getPublictag().size() - 1)) {
					sb.append(tag);
				} else {
					sb.append(tag).append(",");
				}
			}
		} catch (Exception e) {
			LogUtil.err(e);
		}
		mAQuery.id(publicTagTextView).text(sb.toString());

		if (Common.isNullString(publicTagTextView.getText().toString())) {
			mAQuery.id(publicFrame).gone();
		} else {
			mAQuery.id(publicFrame).visible();
		}

		sb = new StringBuilder();
		try {
			for (int i = 0; i < mData.getLecturetag().size(); i++) {
				String tag;
				if (Common.isKorean(getActivity())) {
					tag = mData.getLecturetag().get(i).getTag();
				} else {
					tag = mData.getLecturetag().get(i).getTag_en();
				}
				if (i == (mData.getLecturetag().size() - 1)) {
					sb.append(tag);
				} else {
					sb.append(tag).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAQuery.id(classTagTextView).text(sb.toString());

		if (Common.isNullString(classTagTextView.getText().toString())) {
			mAQuery.id(classFrame).gone();
		} else {
			mAQuery.id(classFrame).visible();
		}

	}

	/**
	 * Reads the texts of the office phone, company and birth views, so it must run after setLayout
	 * has filled them.
	 */
	private void emptyDataSetLayout() {
		if (Common.isNullString(mData.getEmail())) {
			mAQuery.id(emailFrame).gone();
		}
		if (Common.isNullString(mData.getMobile())) {
			mAQuery.id(mobileFrame).gone();
		}
		if (Common.isNullString(tvOfficeTel.getText().toString())) {
			mAQuery.id(frameOfficeTel).gone();
		}
		if (Common.isNullString(infomationTextView.getText().toString())) {
			mAQuery.id(infomationTextView).gone();
		}
		if (Common.isNullString(tvBirth.getText().toString())) {
			mAQuery.id(tvBirth).gone();
		}
	}

	private void setMemberType() {
		// Any case of "student" counts; any other value leaves isStudent unchanged.
		if (PreferUtil.getPreferences(getActivity(), "memberType").equalsIgnoreCase("student")) {
			isStudent = true;
		}
	}

	private void setSnsIcon() {
		// Site names match without regard to case, and a button is shown when use is "y". Other
		// sites are skipped, and buttons are never hidden here.
		for (SnsData sns : mData.getSns()) {
			boolean exist = sns.getUse().equals("y");
			if ("Facebook".equalsIgnoreCase(sns.getSite())) {
				if (exist) {
					mAQuery.id(btnSns01).visible();
				}
				continue;
			}
			if ("Linkedin".equalsIgnoreCase(sns.getSite())) {
				if (exist) {
					mAQuery.id(btnSns02).visible();
				}
				continue;
			}
			if ("Twitter".equalsIgnoreCase(sns.getSite())) {
				if (exist) {
					mAQuery.id(btnSns03).visible();
				}
				continue;
			}
		}
	}

	private void setInstallCheck() {
		// A member who already has the app ("y") gets no invite message or button.
		if (mData.getHasapp().equals("y")) {
			mAQuery.id(inviteMsgTextView).gone();
			mAQuery.id(inviteButton).gone();
		}
	}

	private void showInviteSelectPopup() {
		String list[];
		// Non-students always get KakaoTalk and SMS. Students get SMS only when the member shares
		// a mobile number; a one-entry list can only return 0.
		if (!isStudent) {
			list = new String[] { getString(R.string.button_invite_kakao), getString(R.string.button_invite_sms) };
		} else {
			if (mData.isShareMobile) {
				list = new String[] { getString(R.string.button_invite_kakao), getString(R.string.button_invite_sms) };
			} else {
				list = new String[] { getString(R.string.button_invite_kakao) };
			}
		}
		PopupDialog.showList(getActivity(), "", list, new PopupDialog.OnPopupCloseListener() {
			@Override
			public void OnClose(int result) {
				inviteAction(result);
			}
		});
	}

	private void smsAction() {
		try {
			// Opens an SMS composer addressed to the member's mobile with the invite text as body;
			// an exception, such as no app to handle the intent, is only printed.
			Uri contactData = Uri.parse("smsto:" + mData.getMobile());
			Intent intent = new Intent(Intent.ACTION_SENDTO, contactData);
			intent.putExtra("sms_body", getString(R.string.msg_invite));
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void inviteAction(int result) {
		try {
			// 0 sends a KakaoTalk link, 1 sends an SMS; any other result, such as a dismissed
			// popup, does nothing.
			switch (result) {
			case 0: // 카카오톡
				try {
					KakaoLink kakaoLink = KakaoLink.getKakaoLink(getActivity());
					final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
					kakaoTalkLinkMessageBuilder.addText(getString(R.string.msg_invite_kakao));
					// The app button carries an iOS store parameter and an Android market URL
					// built from this package name, so recipients can install the app from either
					// platform.
					kakaoTalkLinkMessageBuilder.addAppButton(getString(R.string.button_invite_kakao_install),
							new AppActionBuilder().addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder().setMarketParam(Constants.MARKET_URL_IOS).build())
									.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder().setMarketParam("market://details?id=" + getActivity().getPackageName()).build())
									.build());
					kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), getActivity());
					// The caution toast shows once sendMessage returns without an exception.
					ToastUtil.shortToast(getActivity(), R.string.msg_invite_kakao_caution);
				} catch (KakaoParameterException e) {
					e.printStackTrace();
				}
				break;
			case 1: // 메시지
				smsAction();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception, such as no activity for the URL, shows the error_url toast in place of a
	 * crash.
	 */
	private void snsAction(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getActivity().startActivity(intent);
		} catch (Exception e) {
			ToastUtil.shortToast(getActivity(), R.string.error_url);
		}
	}

	private void zoomAction() {
		Intent i = new Intent(getActivity(), PhotoActivity.class);
		// PhotoActivity gets the photo URL under "data".
		i.putExtra("data", mData.getViewphotourl());
		startActivity(i);
	}

	/**
	 * Builds the class row: the label background and the data text share one colour chosen by
	 * subcourse group, an unknown group falls to the last colour, and the status comes from the
	 * member's class matching this subcourse and class number.
	 */
	private View getClassView() {
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item__class, null);
		final TextView infoPropertiesView = (TextView) convertView.findViewById(R.id.infoPropertiesTextView);
		final TextView infoDataView = (TextView) convertView.findViewById(R.id.infoDataTextView);
		// Colour depends on the course group
		if (mClassData.getSubcourse().equalsIgnoreCase("BS") || mClassData.getSubcourse().equalsIgnoreCase("EMBA")) {
			mAQuery.id(infoPropertiesView).backgroundColor(-2320857);
			mAQuery.id(infoDataView).textColor(-2320857);
		} else if (mClassData.getSubcourse().equalsIgnoreCase("MS") || mClassData.getSubcourse().equalsIgnoreCase("GMBA")) {
			mAQuery.id(infoPropertiesView).backgroundColor(-10053376);
			mAQuery.id(infoDataView).textColor(-10053376);
		} else if (mClassData.getSubcourse().equalsIgnoreCase("DR") || mClassData.getSubcourse().equalsIgnoreCase("SMBA")) {
			mAQuery.id(infoPropertiesView).backgroundColor(-16737844);
			mAQuery.id(infoDataView).textColor(-16737844);
		} else {
			mAQuery.id(infoPropertiesView).backgroundColor(-15789453);
			mAQuery.id(infoDataView).textColor(-15789453);
		}
		String statusName = "";
		// Every matching entry overwrites statusName, so the last match wins; with no match the
		// label stays "".
		for (StudentClassData data : mData.getClasses()) {
			if (data.getSubcourse().equals(mClassData.getSubcourse())) {
				if (data.getClassnumber().equals(mClassData.getClassnumber())) {
					if (Common.isKorean(getActivity())) {
						statusName = data.getStatus();
					} else {
						statusName = data.getStatus_en();
					}
				}
			}
		}
		mAQuery.id(infoPropertiesView).text(statusName);
		String title;
		if (Common.isKorean(getActivity())) {
			title = mClassData.getTitle();
		} else {
			title = mClassData.getTitle_en();
		}
		mAQuery.id(infoDataView).text(title);
		return convertView;
	}

	private void showPublicTagSelectPopup() {
		// Splits the shown text back into tags; a negative result means the popup closed with no
		// choice. Public search passes the course data from MainActivity, while private and
		// lecture searches pass null.
		final String[] tagArr = publicTagTextView.getText().toString().split(",");
		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {
			@Override
			public void OnClose(int result) {
				if (result < 0) {
					return;
				}
				((MainActivity) getActivity()).setTagSearchFragment(((MainActivity) getActivity()).getCourseData(), "public", tagArr[result]);
			}
		});
	}

	private void showPrivateTagSelectPopup() {
		// Same flow as the public tag popup, searching with type "private".
		final String[] tagArr = privateTagTextView.getText().toString().split(",");
		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {
			@Override
			public void OnClose(int result) {
				if (result < 0) {
					return;
				}
				((MainActivity) getActivity()).setTagSearchFragment(null, "private", tagArr[result]);
			}
		});
	}

	private void showClassTagSelectPopup() {
		// Lecture tags were joined with newlines, so they are split on "\n" and searched with type
		// "lecture".
		final String[] tagArr = classTagTextView.getText().toString().split("\n");
		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {
			@Override
			public void OnClose(int result) {
				if (result < 0) {
					return;
				}
				((MainActivity) getActivity()).setTagSearchFragment(null, "lecture", tagArr[result]);
			}
		});
	}
}
