/*
 * Shows a pager of member detail pages built from a list passed in the arguments, with bottom
 * buttons to dial, text, mail, save to contacts, and edit private tags for whichever member is on
 * screen. On view creation it reads the viewer's member type and class, decides whether the viewer
 * attends that class, and then creates one child page per member. Every page change updates mData
 * and mFragment, recomputes the share flags from the viewer's own share state and the member's,
 * and enables or greys out the buttons. Saving a contact first fetches the member photo
 * asynchronously; tag edits are posted to the server and the returned tag is written back into
 * mData and the visible page.
 */
package com.dorvivia.mobilecontact.fragment.studentdetaillist;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.api.API_SetPrivateTag;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.MyCourseData;
import com.dorvivia.mobilecontact.dto.ResponseTagData;
import com.dorvivia.mobilecontact.dto.ShareData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.dto.TagResultData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupHelp;
import com.dorvivia.mobilecontact.popup.PopupTag;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StudentDetailFragment extends BaseFragment {

	private ViewPager pager;
	private Button sendCallButton, sendSmsButton, sendMailButton, addContactButton, addTagBottomButton;

	private StudentDetailPagerAdapter mAdapter;
	private StudentData mData;
	private ChildStudentDetailFragment mFragment;

	private ArrayList<StudentData> mMemberItemDatas;
	private ArrayList<ChildStudentDetailFragment> mFragments;
	/**
	 * Set only by setMemberType when the stored member type is "student" ignoring case; never
	 * reset, so it defaults to false.
	 */
	private boolean isStudent;
	/**
	 * Recomputed with isShareEmail by setOpenInfoData for the current page; both gate the buttons
	 * in setDisable and the fields put into the contact insert.
	 */
	private boolean isShareMobile;
	private boolean isShareEmail;
	/**
	 * Only checkSameClass sets this, and only to true.
	 */
	private boolean isSameClass;
	private AQuery mAQuery;
	private ClassData mClassData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated without a parent, so the root's XML layout params are not applied.
		View v = inflater.inflate(R.layout.fragment__detail_list, null);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The pager and button fields are dereferenced right after this, so they must be set by
		// this point.
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(getActivity());
		sendCallButton.setOnClickListener(clickListener);
		sendSmsButton.setOnClickListener(clickListener);
		sendMailButton.setOnClickListener(clickListener);
		addContactButton.setOnClickListener(clickListener);
		addTagBottomButton.setOnClickListener(clickListener);
		// "data" must hold a ClassData, because checkSameClass and setOpenInfoData dereference
		// mClassData without a null check.
		mClassData = (ClassData)getArguments().getSerializable("data");
		mMemberItemDatas = (ArrayList<StudentData>)getArguments().getSerializable("list");
		// These two must run before setAdapter, because setAdapter calls setOpenInfoData, which
		// reads isStudent and isSameClass.
		setMemberType();
		checkSameClass();
		if(mMemberItemDatas != null)
			setAdapter();
		// The help popup appears whenever the "helpPopup" preference reads false.
		if(!PreferUtil.getPreferencesBoolean(getActivity(), "helpPopup")){
			PopupHelp.showDialogHelp(getActivity());
		}
	}
	
	/**
	 * Builds one child page per member, each given its own member plus the shared class data. The
	 * listener is attached after setCurrentItem, so the initial page is not routed through
	 * onPageSelected; mFragment, mData and the share flags are therefore set directly here.
	 */
	private void setAdapter(){
		mFragments = new ArrayList<ChildStudentDetailFragment>();
		for(int i = 0; i < mMemberItemDatas.size(); i++){
			StudentData data = mMemberItemDatas.get(i);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			bundle.putSerializable("classData", mClassData);
			ChildStudentDetailFragment fragment = new ChildStudentDetailFragment();
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		}
		
		mAdapter = new StudentDetailPagerAdapter(getChildFragmentManager(), mFragments);
		pager.setAdapter(mAdapter);
		pager.setCurrentItem(getArguments().getInt("position", 0));
		pager.setOnPageChangeListener(onPageChangeListener);
		mFragment = mAdapter.getItem(getArguments().getInt("position", 0));
		// A "position" argument beyond the list throws here; for example, a list of 3 with
		// position 5 fails at get(5).
		mData = mMemberItemDatas.get(getArguments().getInt("position", 0));
		setOpenInfoData();
		setDisable();
	}
	
	/**
	 * Course and class number are compared ignoring case; subcourse is compared only when the
	 * class data has a non-empty one. For example, class "A"/"1" with no subcourse matches a
	 * course entry "a"/"1" whatever that entry's subcourse is. The loop does not stop at the first
	 * match.
	 */
	private void checkSameClass(){
		ArrayList<MyCourseData> datas = SnappyDbMgr.getMyCourseData(getActivity());
		//수강과목과 강사클래스의 구분 숫자가 같으면 같은 과목
		for(MyCourseData data : datas){
			if(mClassData.getCourse().equalsIgnoreCase(data.getCourse()) && mClassData.getClassnumber().equalsIgnoreCase(data.getClassnumber())){
				if(Common.isNotNullString(mClassData.getSubcourse())){
					if(mClassData.getSubcourse().equalsIgnoreCase(data.getSubcourse()))
						isSameClass = true;
				}
				else{
					isSameClass = true;
				}
				
			}
		}
	}

	/**
	 * Keeps mFragment and mData on the selected page and refreshes the share flags and buttons for
	 * it.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			mFragment = mAdapter.getItem(position);
			mData = mAdapter.getItem(position).getMember();
			setOpenInfoData();
			setDisable();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
	};
	
	/**
	 * Works in two stages. First, the viewer's own share state for this course is read from local
	 * storage: "y" or "q" counts as open inside the same class, and only "y" counts outside it. If
	 * no entry matches, both states stay "" and nothing is open. Second, for student viewers, the
	 * member's state for the same course is checked: "y" shares, and "q" shares only within the
	 * same class, in both cases only if the viewer's own side is open. Example: same class, own
	 * "q", member "q" gives true; other class, own "y", member "q" gives false.
	 */
	private void setOpenInfoData(){
		ArrayList<ShareData> myStateDatas = SnappyDbMgr.getMyInfoStateData(getActivity());
		String myMobileState = "";
		String myEmailState = "";
		final String myCourse = mClassData.getCourse();
		for(ShareData data : myStateDatas){
			if (data.getCourse().equalsIgnoreCase(myCourse)) {
				myMobileState = data.getMobile();
				myEmailState = data.getEmail();
				break;
			}
		}

		boolean myIsMobile = false;
		boolean myIsEmail = false;
		if(isSameClass){
			if (myMobileState.equalsIgnoreCase("y") || myMobileState.equalsIgnoreCase("q")){
				myIsMobile = true;
			}
			else{
				myIsMobile = false;
			}
			
			if (myEmailState.equalsIgnoreCase("y") || myEmailState.equalsIgnoreCase("q")){
				myIsEmail = true;
			}
			else{
				myIsEmail = false;
			}
		}
		else{
			if (myMobileState.equalsIgnoreCase("y")){
				myIsMobile = true;
			}
			else{
				myIsMobile = false;
			}
			
			if (myEmailState.equalsIgnoreCase("y")){
				myIsEmail = true;
			}
			else{
				myIsEmail = false;
			}
		}
		
		if(isStudent){
			String mobileState = "";
			String emailState = "";
			ArrayList<ShareData> shareDatas = mData.getShare();
			for(ShareData data : shareDatas){
				if (data.getCourse().equalsIgnoreCase(myCourse)) {
					mobileState = data.getMobile();
					emailState = data.getEmail();
					break;
				}
			}
			
			if(myIsMobile){
				if (mobileState.equalsIgnoreCase("y")) {
					isShareMobile = true;
				}
				else if(mobileState.equalsIgnoreCase("q")){
					if(isSameClass){
						isShareMobile = true;
					}
					else{
						isShareMobile = false;
					}
				}
				else{
					isShareMobile = false;
				}
			}
			else{
				isShareMobile = false;
			}
			
			if(myIsEmail){
				if (emailState.equalsIgnoreCase("y")) {
					isShareEmail = true;
				}
				else if(emailState.equalsIgnoreCase("q")){
					if(isSameClass){
						isShareEmail = true;
					}
					else{
						isShareEmail = false;
					}
				}
				else{
					isShareEmail = false;
				}
			}
			else{
				isShareEmail = false;	
			}
			
		}
		else{
			isShareMobile = true;
			isShareEmail = true;
		}
		
		// Viewing one's own record always opens both fields.
		if(PreferUtil.getPreferences(getActivity(), "memberIdx").equalsIgnoreCase(mData.getMemberidx())){
			isShareMobile = true;
			isShareEmail = true;
		}
		
	}
	
	/**
	 * Call, SMS and save-contact all need a shared, non-empty mobile number; mail needs a shared,
	 * non-empty email. Each button's clickability is toggled through AQuery, and its icon is
	 * swapped to the matching disabled drawable.
	 */
	private void setDisable(){
		
		if(isShareMobile && Common.isNullString(mData.getMobile()) == false){
			mAQuery.id(sendCallButton).clickable(true);
			sendCallButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__call), null, null);
		}
		else{
			mAQuery.id(sendCallButton).clickable(false);
			sendCallButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_call_disable), null, null);
		}
		if(isShareEmail && Common.isNullString(mData.getEmail()) == false){
			mAQuery.id(sendMailButton).clickable(true);
			sendMailButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__mail), null, null);
		}
		else{
			mAQuery.id(sendMailButton).clickable(false);
			sendMailButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_mail_disable), null, null);
		}
		if(isShareMobile && Common.isNullString(mData.getMobile()) == false){
			mAQuery.id(sendSmsButton).clickable(true);
			sendSmsButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__sms), null, null);
		}
		else{
			mAQuery.id(sendSmsButton).clickable(false);
			sendSmsButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_sms_disable), null, null);
		}

		if(isShareMobile && Common.isNullString(mData.getMobile()) == false){
			mAQuery.id(addContactButton).clickable(true);
			addContactButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__save), null, null);
		}
		else{
			mAQuery.id(addContactButton).clickable(false);
			addContactButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_save_disable), null, null);
		}
		
	}
	
	private void setMemberType(){
		if(PreferUtil.getPreferences(getActivity(), "memberType").equalsIgnoreCase("student"))
			isStudent = true;
	}

	/**
	 * Dials directly with no popup: students only when the mobile is shared, everyone else always.
	 */
	private void showSelectPopup(){
		if(isStudent){
			if(isShareMobile){
				callAction(mData.getMobile());
			}
		}
		else{
			callAction(mData.getMobile());
		}
	}
	
	/**
	 * ACTION_DIAL opens the dialer prefilled and does not place the call. A failure such as no
	 * handling activity is printed and ignored.
	 */
	private void callAction(String aMobile){
		try {
			Intent it = new Intent(Intent.ACTION_DIAL);
			it.setData(Uri.parse("tel:" + aMobile));
			getActivity().startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The smsto: URI with ACTION_SENDTO opens a messaging app addressed to the member's mobile.
	 */
	private void smsAction(){
		try {
			Uri smsUri = Uri.parse("smsto:" + mData.getMobile());
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
			getActivity().startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the recipient is filled in; the chooser lets the user pick any app that handles the
	 * "text/html" send.
	 */
	private void mailAction() {
		try {
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/html");
			email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { mData.getEmail() });
			getActivity().startActivity(Intent.createChooser(email, "Send Email"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The photo download runs asynchronously; the contact screen opens only from ajaxCallback,
	 * using whatever bitmap came back.
	 */
	private void addContactAction(){
		mAQuery.ajax(mData.getPhotourl(), Bitmap.class, ajaxCallback);
	}
	
	/**
	 * Builds a create-contact intent from mData, adding the email only when shared and the company
	 * and title only when the member flags them as shared.
	 */
	private AjaxCallback<Bitmap> ajaxCallback = new AjaxCallback<Bitmap>() {
		@Override
		public void callback(String url, Bitmap object, AjaxStatus status) {
			try{
				Intent intent = new Intent( 
						ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, 
						ContactsContract.Contacts.CONTENT_URI); 
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, mData.getName());
				if(isShareEmail)
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mData.getEmail());
				if(mData.isShareCompany){
					intent.putExtra(ContactsContract.Intents.Insert.COMPANY, mData.getCompany());
					intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, mData.getTitle());
				}
				// If the photo download failed and the bitmap is null, bitmapToByteArray throws.
				// That is caught here, so the contact screen still opens, just without a photo
				// row.
				try{
					ArrayList<ContentValues> data = new ArrayList<ContentValues>();
					ContentValues row1 = new ContentValues();
					row1.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
					row1.put("data15", bitmapToByteArray(object)); 
					data.add(row1);
					intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
				}catch(Exception e){
					e.printStackTrace();
				}
				// The mobile number is assigned after the work phone, so it wins when both are
				// added. For a non-student, both are added and callNumber ends as the mobile. For
				// a student with only isSharePhone set, only the work phone is added. If neither
				// is added, callNumber stays "".
				String callNumber = "";
				if(!isStudent || mData.isSharePhone){
					callNumber = mData.getPhone();
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, mData.getPhone());
					intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, Phone.TYPE_WORK);
				}
				if(!isStudent || isShareMobile){
					callNumber = mData.getMobile();
					intent.putExtra(ContactsContract.Intents.Insert.PHONE, mData.getMobile());
					intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
				}
				try{
					intent.setData(Uri.fromParts("tel", callNumber, null));
				}catch(Exception e){
					e.printStackTrace();
				}
				getActivity().startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
			// The superclass callback runs after the contact intent has been started or has
			// failed.
			super.callback(url, object, status);
		};
	};
	
	/**
	 * Compresses to PNG, which is lossless, so the quality value 100 has no effect on the output.
	 */
	public byte[] bitmapToByteArray( Bitmap bitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;
        return byteArray ;
    }

	/**
	 * Dispatches by view id. Disabled buttons were made unclickable by setDisable, so their cases
	 * are not reached while disabled.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sendCallButton:
				showSelectPopup();
				break;
			case R.id.sendSmsButton:
				smsAction();
				break;
			case R.id.sendMailButton:
				mailAction();
				break;
			case R.id.addContactButton:
				addContactAction();
				break;			
			case R.id.addTagBottomButton:
				// The tag popup opens only outside offline mode, seeded with the member's current
				// private tag.
				if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode") == false){
					PopupTag.showDialogTag(getActivity(), mData.getPrivatetag(), onResultListener);
				}
				else{
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener() {
		
		@Override
		public void onResult(ArrayList<TagData> arrayTags) {
			ArrayList<String> arrayTagid = new ArrayList<String>();
			ArrayList<String> arrayNewTag = new ArrayList<String>();
			for(TagData data : arrayTags){
				if(Common.isNullString(data.getTagid())){
					arrayNewTag.add(data.getTag());
				}
				else{
					arrayTagid.add(data.getTagid());
				}
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
			// scode is the hash of the device's phone number, as produced by Common.getHash.
			nameValuePairs.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
			nameValuePairs.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
			nameValuePairs.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));
			nameValuePairs.add(new BasicNameValuePair("memberidx", mData.getMemberidx()));
			
			// An empty group still sends one empty value, so both keys are always present in the
			// form.
			if(arrayTagid.size() == 0){
				nameValuePairs.add(new BasicNameValuePair("tagid[]", ""));
			}
			else{
				for(String data : arrayTagid){
					nameValuePairs.add(new BasicNameValuePair("tagid[]", data));
				}
			}
			if(arrayNewTag.size() == 0){
				nameValuePairs.add(new BasicNameValuePair("newtag[]", ""));
			}
			else{
				for(String data : arrayNewTag){
					nameValuePairs.add(new BasicNameValuePair("newtag[]", data));
				}
			}

			try {
				// The form is passed to NetworkMgr under the "%entity" key as a UTF-8 URL-encoded
				// body.
				hashMap.put("%entity", new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			new NetworkMgr(getActivity(), TR_ID.SET_PERSON_TAG, hashMap, new NetworkBridge() {
				
				@Override
				public void onReceived(boolean isSuccess, TR_ID trID, JSONObject resultData) {
					if(isSuccess){
						if(trID == TR_ID.SET_PERSON_TAG){
							ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);
							String jsonString = resultData.toString();
							// Only the first entry of the response data is used. If parsing fails,
							// for example on an empty data list, the exception is caught after the
							// success toast has already shown, and mData stays unchanged.
							ResponseTagData responseData = new Gson().fromJson(jsonString, ResponseTagData.class);
							try{
								TagResultData resultTagData = responseData.getData().get(0);
								mData.setPrivatetag(resultTagData.getPrivatetag());
								// The visible child page redraws with the new tag; the tag is then
								// passed to API_SetPrivateTag with a one-member list.
								if(mFragment != null){
									mFragment.setLayout();
								}
								ArrayList<String> memberIdx = new ArrayList<String>();
								memberIdx.add(mData.getMemberidx());
								new API_SetPrivateTag(getActivity(), memberIdx, resultTagData.getPrivatetag());
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
					else{
						// On failure, the server's "errmsg" is shown when a body arrived,
						// otherwise a generic network error.
						if(resultData != null){
							ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(resultData, "errmsg"));
						}
						else{
							ToastUtil.shortToast(getActivity(), R.string.error_network);
						}
					}
				}
			});
		}
	};
	
}
