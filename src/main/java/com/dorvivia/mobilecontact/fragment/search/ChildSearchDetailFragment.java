/*
 * Shows one member's detail page from the SearchMemberData passed under the "data" argument:
 * photo, role or class rows, contact fields, tags, SNS buttons and invite options. onViewCreated
 * fills a map of stored class data keyed by course, subcourse and class number, then calls
 * setLayout to fill the views and setListener to attach one shared click listener. setLayout can
 * run again after a memo is saved because it clears the class rows first. The viewer's
 * "memberType" and "offlineMode" preferences and the member's sharing flags decide which frames
 * are hidden. Tags are joined into display text and later split from that text to build the tag
 * search popups.
 */
package com.dorvivia.mobilecontact.fragment.search;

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
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.dto.SnsData;
import com.dorvivia.mobilecontact.dto.StudentClassData;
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
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChildSearchDetailFragment extends Fragment {

	/**
	 * Member being shown, read from the fragment arguments. The memo listener updates its memo in
	 * place before redrawing.
	 */
	private SearchMemberData mData;
	/**
	 * Becomes true only when the viewer's stored memberType is "student". Nothing here sets it
	 * back to false, so it keeps the default false otherwise.
	 */
	private boolean isStudent;
	private AQuery mAQuery;
	private LayoutInflater mInflater;
	/**
	 * Keys are the plain concatenation course + subcourse + classnumber, so course "A", subcourse
	 * "MS", class "3" gives "AMS3". getClassView builds the same key to look up a title.
	 */
	private HashMap<String, ClassData> mClassDataMap;
	
	private ImageView profileImageView;
	private TextView detailNameTextView, emailTextView, mobileTextView, inviteMsgTextView, infomationTextView;
	private Button inviteButton, modifyButton, btnSns01, btnSns02, btnSns03, btnPhotoZoom;
	private LinearLayout frameClass, emailFrame, mobileFrame, privateFrame, publicFrame, classFrame, frameOfficeTel;
	private TextView privateTagTextView, publicTagTextView, classTagTextView, tvOfficeTel, tvMemo, tvBirth; 
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__member_student_detail, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No findViewById assigns the view fields declared above, so this call must run before
		// setLayout and setListener use them.
		UIHelper.mappingViews(this);
		
		mInflater 	= LayoutInflater.from(getActivity());
		mAQuery 	= new AQuery(view);
		// The arguments must hold a SearchMemberData under "data". Every later method reads mData.
		mData 		= (SearchMemberData) getArguments().getSerializable("data");
		mClassDataMap = new HashMap<String, ClassData>();
		
		for( ClassData cData : SnappyDbMgr.getClassData(getActivity())) {
			// If two stored classes give the same key, the later one replaces the earlier.
			mClassDataMap.put(cData.getCourse()+cData.getSubcourse()+cData.getClassnumber(), cData); 
		}
		
		// A failure inside setLayout is only printed, so the views after the failing step stay
		// unfilled. setListener still runs.
		try {
			setLayout();
		} catch(Exception e ) {
			e.printStackTrace();
		}
		setListener();
	}
	
	/**
	 * Fills every view from mData. The tag, install, SNS, empty-field and class-tag steps run last
	 * because emptyDataSetLayout reads the texts set above, and setDisable must override the
	 * class-frame visibility that setTagLayout sets.
	 */
	public void setLayout() {
		
		setMemberType();
		
		// setLayout is called again after a memo save, so the old role and class rows are removed
		// first to avoid duplicates.
		frameClass.removeAllViews();
		
		/* Set Member Photo */
		if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
    		// Offline, the photo is read from a local file under the app's files dir in "/SNU/".
    		// The file name is the MD5Crypto result of the photo URL, so it must match the name
    		// used when the file was saved.
    		String path = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";
    		String filename = MD5Crypto.encrypt(mData.getViewphotourl());
    		File file = new File(path + filename);
    		
			// AQuery loads the file into profileImageView with memory caching and a target width
			// of 200. The callback swaps in the no-image drawable when no bitmap could be decoded.
			mAQuery.id(profileImageView).image(file, true, 200, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					if(bm == null ) {
						iv.setImageResource(R.drawable.ic_noimg_info);
					}
				}
			});
        } else {
			/* Set Member Photo */
			mAQuery.id(profileImageView).image(mData.getViewphotourl(), true, true, 300, R.drawable.thumbnail_info_photo);
        }
        
		
		/* Set Work information */
		if(mData.getMembertype().equals("student")) {
			// A member of type "student" can also be faculty or staff. Those role rows are added
			// before the class rows.
			if(mData.isFaculty) {
				/* Faculty */
				frameClass.addView(getFacultyView());
			}
			
			if(mData.isStaff) {
				/* Staff */
				frameClass.addView(getStaffView());
			}
			
			/* Student */
			try {
				// Sorts the member's own class list in place, newest year first, using Sort4Year.
				// If sorting throws, the error is printed and the classes keep their received
				// order.
				Collections.sort(mData.getClasses(), new Sort4Year());
			} catch (Exception e ) {
				e.printStackTrace();
			}
			
	        for(StudentClassData cData : mData.getClasses()) {
	        	frameClass.addView(getClassView(cData));
	        }
	        
	        if(mData.isShareCompany) {
		        // With company "X", department "Y" and title "Z", the text becomes the current or
		        // past work label, then " X | Y | Z". An empty company leaves the builder empty,
		        // and emptyDataSetLayout later hides the view.
		        StringBuilder companySb = new StringBuilder();
				if( Common.isNotNullString(mData.getCompany()) ) {
		        	// Only "y" counts as current. Any other value gets the past-work label.
		        	companySb.append(getString(mData.getIscurrent().equals("y") ? R.string.work_current : R.string.work_past));
		        	companySb.append(" ");
		        	companySb.append(mData.getCompany());
		        	if(Common.isNotNullString(mData.getDepartment())) {
		        		companySb.append(" | ");
		        		companySb.append(mData.getDepartment());
		        	}
		        	
		        	String title = "";
		        	if( Common.isKorean(getActivity()) ) {
		        		title = mData.getTitle();
		        	} else {
		        		title = mData.getTitle_en();		        		
		        	}
		        	
		        	if(Common.isNotNullString(title)) {
		        		companySb.append(" | ");
		        		companySb.append(title);
		        	}
		        }
				
				mAQuery.id(infomationTextView).text(companySb.toString());
	        } else {
	        	// invisible keeps the view's space in the layout. emptyDataSetLayout later turns
	        	// it to gone because its text is empty.
	        	mAQuery.id(infomationTextView).invisible();
	        }
			
		} else if(mData.getMembertype().equals("faculty")) {
			/* Faculty */
	        frameClass.addView(getFacultyView());
	        
		} else if(mData.getMembertype().equals("staff")) {
			/* Staff */
			 frameClass.addView(getStaffView());
		}
		
		
		/* Set Name */
		mAQuery.id(detailNameTextView).text(Common.isKorean(getActivity()) ? mData.getName() : mData.getName_en());

		/* Set Mobile */
		mAQuery.id(mobileTextView).text(mData.getMobile());
		
		/* Set Email */
		mAQuery.id(emailTextView).text(mData.getEmail());
		
		/* Set Memo */
		mAQuery.id(tvMemo).text(mData.getMemo());
		
		/* Set tel */
		if(mData.isSharePhone) {
			/* 교수, 교직원일 경우 branch */ 
			if( mData.isFaculty || mData.isStaff ) {
				// Faculty and staff show the tel field; other members show the phone field. If
				// phone sharing is off, tvOfficeTel keeps its layout text, and emptyDataSetLayout
				// hides the frame when that text is empty.
				mAQuery.id(tvOfficeTel).text(mData.getTel());
			} else {
				mAQuery.id(tvOfficeTel).text(mData.getPhone());
			}
		}
		
		/* Mobile Sharing */
		if(!mData.isShareMobile) {
			// Hides the mobile row when not shared. The invite popup checks the same flag before
			// offering SMS to student viewers.
			mAQuery.id(mobileFrame).gone();
		}

		/* Email Sharing*/
		if( !mData.isShareEmail ) {
			/* 교수, 교직원은 이메일 비공개여도 보여야한다. */
			if(!mData.isFaculty && !mData.isStaff) {
				mAQuery.id(emailFrame).gone();
			}
		}
		
		/* Birth */
		if(mData.isShareBirth && Common.isNotNullString(mData.getBirth())) {
			
			// Korean puts the suffix after the value, e.g. birth plus the birth_year string. Other
			// languages show the label, " : ", then the value.
			if(Common.isKorean(getActivity())) {
				tvBirth.setText(mData.getBirth() + getString(R.string.birth_year));
			} else {
				tvBirth.setText(getString(R.string.birth_year) + " : " + mData.getBirth());
			}
		}
		
		/* SetTag */
		setTagLayout();
		
		/* Set installCheck*/
		setInstallCheck();
		
		/* Set SNS Icon */
		setSnsIcon();
		
		/* 비어있는 항목 숨김 */
		emptyDataSetLayout();
		
		/* 학생인경우 수업 태그 숨김 */
		setDisable();
	}
	
	/**
	 * Returns the same object this fragment shows, so memo changes made here are visible to the
	 * caller.
	 */
	public SearchMemberData getMember() {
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
	 * Runs after setTagLayout, so for student viewers it hides the class-tag frame even when
	 * lecture tags exist.
	 */
	private void setDisable() {
		if(isStudent)
			mAQuery.id(classFrame).gone();
	}
	
	/* set tag */
	private void setTagLayout() {
		// Private tags are joined with "," and always use getTag, whatever the language. Tags "a"
		// and "b" become "a,b". showPrivateTagSelectPopup splits this text again.
		StringBuilder privateSb = new StringBuilder();
		try {
			for(int i = 0; i < mData.getPrivatetag().size(); i++ ) {
				String tag = mData.getPrivatetag().get(i).getTag();
				
				if(i == mData.getPrivatetag().size() -1)
					privateSb.append(tag);
				else
					privateSb.append(tag).append(",");
			}
		} catch (Exception e) {
			// An exception while reading tags is logged and whatever was joined so far is still
			// shown.
			LogUtil.err(e);
		}
		
		mAQuery.id(privateTagTextView).text(privateSb.toString());
		
		// Visibility is decided from the text view after it is set, so an empty tag list hides the
		// frame.
		if(Common.isNullString(privateTagTextView.getText().toString()))
			mAQuery.id(privateFrame).gone();
		else
			mAQuery.id(privateFrame).visible();
		
		
		// Public tags pick the Korean or English name per the device language and are joined with
		// ",", matching the split in showPublicTagSelectPopup.
		StringBuilder publicSb = new StringBuilder();
		try {
			for(int i = 0; i < mData.getPublictag().size(); i++ ) {
				
				String tag = "";
				if(Common.isKorean(getActivity()))
					tag = mData.getPublictag().get(i).getTag();
				else
					tag = mData.getPublictag().get(i).getTag_en();
				
				if(i == mData.getPublictag().size() -1)
					publicSb.append(tag);
				else
					publicSb.append(tag).append(",");
			}
		} catch( Exception e ) {
			LogUtil.err(e);
		}
		mAQuery.id(publicTagTextView).text(publicSb.toString());
		
		
		if(Common.isNullString(publicTagTextView.getText().toString()))
			mAQuery.id(publicFrame).gone();
		else
			mAQuery.id(publicFrame).visible();
		
		// Lecture tags are joined with a newline instead of a comma. showClassTagSelectPopup
		// splits on "\n" to match.
		StringBuilder classSb = new StringBuilder();
		try {
			for(int i = 0; i < mData.getLecturetag().size(); i++) {
				String tag = "";
				if(Common.isKorean(getActivity())) {
					tag = mData.getLecturetag().get(i).getTag();
				} else {
					tag = mData.getLecturetag().get(i).getTag_en();
				}
				
				if(i == mData.getLecturetag().size() -1)
					classSb.append(tag);
				else
					classSb.append(tag).append("\n");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		mAQuery.id(classTagTextView).text(classSb.toString());
		
		if(Common.isNullString(classTagTextView.getText().toString())) {
			mAQuery.id(classFrame).gone();
		} else {
			mAQuery.id(classFrame).visible();
		}
	}
	
	/* 데이터가 비어있을 경우, gone */
	private void emptyDataSetLayout() {

		// Reads the text views as setLayout left them, so it must run after they are filled. A
		// frame hidden here stays hidden even if the data later changes.
		if(Common.isNullString(mData.getEmail())) {
			mAQuery.id(emailFrame).gone();
		}
		
		if(Common.isNullString(mData.getMobile())) {
			mAQuery.id(mobileFrame).gone();
		}
		
		if(Common.isNullString(tvOfficeTel.getText().toString())) {
			mAQuery.id(frameOfficeTel).gone();
		}
		
		if(Common.isNullString(infomationTextView.getText().toString())) {
			mAQuery.id(infomationTextView).gone();
		}
		
		if(Common.isNullString(tvBirth.getText().toString())) {
			mAQuery.id(tvBirth).gone();
		}
	}
	
	private void setMemberType() {
		
		// The stored memberType is compared ignoring case. Any value other than "student" leaves
		// isStudent as it was.
		String type = PreferUtil.getPreferences(getActivity(), "memberType");
		
		if(type.equalsIgnoreCase("student")) {
			isStudent 		= true;
		}
	}
	
	/* SNS Icon Setting */
	private void setSnsIcon() {
		// Buttons are only ever made visible here, never hidden, so a site with use other than "y"
		// keeps the layout's starting visibility. Site names match ignoring case, and unknown
		// sites are skipped.
		List<SnsData> snsList = mData.getSns();
		
		for(SnsData sData : snsList) {
			boolean enabled = sData.getUse().equals("y") ? true : false;
			
			if("Facebook".equalsIgnoreCase(sData.getSite()))
			{
				if(enabled) mAQuery.id(btnSns01).visible();
			} 
			else if("Linkedin".equalsIgnoreCase(sData.getSite())) 
			{
				if(enabled) mAQuery.id(btnSns02).visible();
			}
			else if("Twitter".equalsIgnoreCase(sData.getSite()))
			{
				if(enabled) mAQuery.id(btnSns03).visible();
			}
		}
	}
	
	/* set Install Check Icon */
	private void setInstallCheck() {
		// A member who already has the app ("y") gets no invite text or button.
		if(mData.getHasapp().equals("y")) {
			mAQuery.id(inviteMsgTextView).gone();
			mAQuery.id(inviteButton).gone();
		}
	}
	
	/* Invite Input Search Popup */
	private void showInviteSelectPopup() {
		
		/* SMS invite is offered unless the viewer is a student and the mobile number is not shared */
		String[] itemArr;
		
		// Item order matters: index 0 is the Kakao invite and index 1 is SMS, matching the cases
		// in inviteAction.
		if(!isStudent) {
			itemArr = new String[] { getString(R.string.button_invite_kakao), getString(R.string.button_invite_sms) };
		} else {
			if(mData.isShareMobile) {
				itemArr = new String[] { getString(R.string.button_invite_kakao), getString(R.string.button_invite_sms) };
			} else {
				itemArr = new String[] { getString(R.string.button_invite_kakao) };
			}
		}

		// The selected index goes straight to inviteAction. Indexes other than 0 and 1 fall
		// through to its default case.
		PopupDialog.showList(getActivity(), "", itemArr, new PopupDialog.OnPopupCloseListener() {
			
			@Override
			public void OnClose(int which) {
				inviteAction(which);
			}
		});
	}
	
	/* Sms invite action */
	private void smsAction() {
		try {
			
			// The member's mobile number becomes the SMS recipient, and the invite text goes in as
			// the "sms_body" extra.
			Uri smsUri = Uri.parse("smsto:"+mData.getMobile());
			Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsUri);
			
			smsIntent.putExtra("sms_body", getString(R.string.msg_invite));
			getActivity().startActivity(smsIntent);
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/* Sms Action */
	private void smsAction(String body) {
		try {
			
			Uri smsUri = null;
			// Non-student viewers address the member's mobile number. Student viewers get an SMS
			// screen with no recipient filled in.
			if(!isStudent) {
				smsUri = Uri.parse("smsto:"+mData.getMobile());
			} else {
				smsUri = Uri.parse("smsto:");
			}
			Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsUri);
			
			smsIntent.putExtra("sms_body", body);
			getActivity().startActivity(smsIntent);
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}
	
	private void inviteAction(int which) {
		switch (which) {
		case 0:
			/* Kakao talk */
			try {
				// Builds a Kakao link message with the invite text and one app button. The iOS
				// action points to Constants.MARKET_URL_IOS, and the Android action points to the
				// market page for this app's package name.
				KakaoLink kakaoLink = KakaoLink.getKakaoLink(getActivity());
				final KakaoTalkLinkMessageBuilder msgBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
				msgBuilder.addText(getString(R.string.msg_invite_kakao));
				msgBuilder.addAppButton(getString(R.string.button_invite_kakao_install), new AppActionBuilder()
				.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder()
					.setMarketParam(Constants.MARKET_URL_IOS).build())
				.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
					.setMarketParam("market://details?id=" + getActivity().getPackageName()).build())
				.build());
				
				// Parameter and other errors from building or sending are only printed, and the
				// user sees nothing.
				kakaoLink.sendMessage(msgBuilder.build(), getActivity());
			} catch (KakaoParameterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		case 1 :
			/* sms */
			try {
				smsAction();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			break;
		default:
			break;
		}
	}
	
	private void snsAction(String url) {
		try {
			// Opens the URL with ACTION_VIEW. Any exception, such as a bad URL or no app to handle
			// it, shows the error_url toast.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getActivity().startActivity(i);
		} catch( Exception e) {
			ToastUtil.shortToast(getActivity(), R.string.error_url);
		}
	}
	
	/* Photo Zoom Button Action */
	private void zoomAction() {
		Intent intent = new Intent(getActivity(), PhotoActivity.class);
		// PhotoActivity receives the photo URL under "data", not the image itself.
		intent.putExtra("data", mData.getViewphotourl());
		startActivity(intent);
	}
	
	/* 연차, 과목, Course Class Map */
	private View getClassView(StudentClassData cData) {
		
		View convertView = mInflater.inflate(R.layout.item__class, null);
		
		TextView infoPropertiesTextView = (TextView)convertView.findViewById(R.id.infoPropertiesTextView);
		TextView infoDataTextView = (TextView)convertView.findViewById(R.id.infoDataTextView);
		
		// The subcourse picks one of four colour pairs: BS or EMBA, MS or GMBA, DR or SMBA, and
		// all others. The same colour is used for the label background and the title text.
		if(cData.getSubcourse().equalsIgnoreCase("BS") || cData.getSubcourse().equalsIgnoreCase("EMBA") ) {
			
			mAQuery.id(infoPropertiesTextView).backgroundColor(-2320857);
			mAQuery.id(infoDataTextView).textColor(-2320857);
			
    		
    	} else if ( cData.getSubcourse().equalsIgnoreCase("MS") || cData.getSubcourse().equalsIgnoreCase("GMBA") ) {
    		
    		mAQuery.id(infoPropertiesTextView).backgroundColor(-10053376);
    		mAQuery.id(infoDataTextView).textColor(-10053376);
    		
    	} else if( cData.getSubcourse().equalsIgnoreCase("DR") || cData.getSubcourse().equalsIgnoreCase("SMBA") ) {
    		
    		mAQuery.id(infoPropertiesTextView).backgroundColor(-16737844);
    		mAQuery.id(infoDataTextView).textColor(-16737844);
    	} else {
    		mAQuery.id(infoPropertiesTextView).backgroundColor(-15789453);
    		mAQuery.id(infoDataTextView).textColor(-15789453);
    	}
		
		String condition = "";
		
		
		// Finds the status by matching subcourse and class number across all of the member's
		// classes, ignoring course. If several match, the last one wins.
		for( StudentClassData sData : mData.getClasses() ) {
			
			if( sData.getSubcourse().equals(cData.getSubcourse()) && sData.getClassnumber().equals(cData.getClassnumber()) ) {
				if(Common.isKorean(getActivity())) {
					condition = sData.getStatus();
				} else {
					condition = sData.getStatus_en();
				}
			}
		}
		
		mAQuery.id(infoPropertiesTextView).text(condition);
		
		// Must be built exactly like the map keys in onViewCreated. A class with no stored data
		// shows an empty title.
		String key = cData.getCourse() + cData.getSubcourse() + cData.getClassnumber();
		
		ClassData cda = mClassDataMap.get(key);
		String title = "";
		
		if(cda == null) {
			// A class missing from the stored class data keeps the empty title.
		} else if(Common.isKorean(getActivity())) {
			title = cda.getTitle();
		} else {
			title = cda.getTitle_en();
		}
		
		mAQuery.id(infoDataTextView).text(title);
		
		return convertView;
	}
	
	private View getFacultyView() {
		
		View convertView = mInflater.inflate(R.layout.item__class, null);
		
		TextView infoPropertiesTextView = (TextView)convertView.findViewById(R.id.infoPropertiesTextView);
		TextView infoDataTextView = (TextView)convertView.findViewById(R.id.infoDataTextView);
		
		mAQuery.id(infoPropertiesTextView).text(getString(R.string.professor)).backgroundColor(-15582864);
		// A leading space separates the major name from the label. getStaffView uses the same
		// layout with the department name.
		mAQuery.id(infoDataTextView).text(" " + mData.getMajorName()).textColor(-15582864);
		
		return convertView;
	}
	
	private View getStaffView() {
		View convertView = mInflater.inflate(R.layout.item__class, null);
		
		TextView infoPropertiesTextView = (TextView)convertView.findViewById(R.id.infoPropertiesTextView);
		TextView infoDataTextView = (TextView)convertView.findViewById(R.id.infoDataTextView);
		
		mAQuery.id(infoPropertiesTextView).text(getString(R.string.staff)).backgroundColor(-1158017);
		mAQuery.id(infoDataTextView).text(" " + mData.getDeptname()).textColor(-1158017);
		
		return convertView;
	}
	
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/* 수업 태그 */
			case R.id.classFrame:
				showClassTagSelectPopup();
				break;
				
			/* Invite Button */
			case R.id.inviteButton:
				showInviteSelectPopup();
				break;
				
			/* 공개태그 */
			case R.id.publicFrame:
				showPublicTagSelectPopup();
				break;
				
			/* 비공개 Tag */
			case R.id.privateFrame:
				showPrivateTagSelectPopup();
				break;
				
			/* 수정하기 */
			case R.id.modifyButton:
				
				// Editing is blocked offline with a toast.
				if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				} else {
					// Opening your own profile goes to the profile setting. Any other member opens the
					// modify fragment with this data.
					if(mData.getMemberidx().equals(PreferUtil.getPreferences(getActivity(), "memberIdx"))) {
						((MainActivity)getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_PROFILE_SETTING);
					} else {
						((MainActivity)getActivity()).setModifyFragment(mData);
					}
				}
				break;
				
			// Each SNS button opens the URL at a fixed position in the member's SNS list: btnSns01
			// the first entry, btnSns02 the second, btnSns03 the third.
			case R.id.btnSns01 :
				/* Open SNS page */
				snsAction(mData.getSns().get(0).getUrl());
				break;
				
			case R.id.btnSns02 :
				snsAction(mData.getSns().get(1).getUrl());
				break;
				
			case R.id.btnSns03 :
				snsAction(mData.getSns().get(2).getUrl());
				break;
				
			case R.id.btnPhotoZoom :
				zoomAction();
				break;
				
			case R.id.tvMemo :

				// Memo editing is also blocked offline. Online, the popup starts with the current
				// memo.
				if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				} else {
					PopupMemo.showDialogMemo(getActivity(), mData.getMemo(), memoListener);
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * The memo is sent with the member's idx. The success override stores the new memo on mData
	 * and reruns setLayout so tvMemo and the other views refresh.
	 */
	private PopupMemo.OnMemoListener memoListener = new PopupMemo.OnMemoListener() {

		@Override
		public void onMemo(final String memo) {
			// API Call
			new API_SetMemo(getActivity(), mData.getMemberidx(), memo) {
				@Override
				protected void success() {
					
					mData.setMemo(memo);
					setLayout();
				}
			};
		}
	};
	
	private void showPublicTagSelectPopup() {
		final String tagStr = publicTagTextView.getText().toString();
		
		// The options are rebuilt by splitting the displayed text, so each index from the popup
		// maps back to one tag.
		final String[] tagArr = tagStr.split(",");
		
		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {

			@Override
			public void OnClose(int which) {
				// A negative index means the popup closed without a choice, so no search starts.
				if(which < 0)
					return;
				
				/* public tag search */		
				((MainActivity)getActivity()).setTagSearchFragment(null, "public", tagArr[which]);
			}
		});
		
	}
	
	
	private void showPrivateTagSelectPopup() {
		final String tagStr = privateTagTextView.getText().toString();
		
		final String[] tagArr = tagStr.split(",");
		
		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {

			@Override
			public void OnClose(int which) {
				if(which < 0)
					return;
				
				/* private tag search */		
				((MainActivity)getActivity()).setTagSearchFragment(null, "private", tagArr[which]);
			}
		});
	}
	
	private void showClassTagSelectPopup() {
		final String tagStr = classTagTextView.getText().toString();
		
		// Lecture tags were joined with newlines, so the split uses "\n" here.
		final String[] tagArr = tagStr.split("\n");

		PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {

			@Override
			public void OnClose(int which) {

				if(which < 0)
					return;
				
				/* lecture tag search */		
				((MainActivity)getActivity()).setTagSearchFragment(null, "lecture", tagArr[which]);
			}
		});
	}
	
	/* 연차 내림차순 정렬 */
	private class Sort4Year implements Comparator<StudentClassData> {
	    /**
	     * Uses the default-locale Collator, so years compare as strings, not numbers.
	     */
	    private final Collator mCollator = Collator.getInstance();
	    
        @Override
        public int compare(StudentClassData lhs, StudentClassData rhs) {
        	// Negating the collator result gives descending order: comparing "2015" with "2013"
        	// gives a positive value, and negated it puts 2015 first.
        	return mCollator.compare(lhs.getYear(), rhs.getYear()) * -1;
        }
	}
}
