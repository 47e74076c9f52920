/*
 * Shows a swipeable pager of faculty member detail pages, one child page per member passed in the
 * arguments, with a bottom bar of actions for the member on screen. mData and mFragment track the
 * current page: setAdapter sets them from the "position" argument, the page-change listener
 * updates them, and every button action reads mData. The buttons open dial, SMS, email and
 * create-contact screens, and the contact path first downloads the member photo and builds the
 * intent in a callback. The tag button opens a tag popup and posts the chosen tags as a form; on
 * success the returned private tag is stored on the member, the page is redrawn and
 * API_SetPrivateTag is called.
 */
package com.dorvivia.mobilecontact.fragment.professordetaillist;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.ResponseTagData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.dto.TagResultData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupHelp;
import com.dorvivia.mobilecontact.popup.PopupTag;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProfessorDetailFragment extends BaseFragment {

	/**
	 * Created in onViewCreated before setMemberType, which uses it to hide the SMS button; also
	 * downloads member photos.
	 */
	private AQuery mAQuery;
	
	private ViewPager mViewPager;
	private ProfessorDetailPagerAdapter mAdapter;

	private Button sendCallButton;
	private Button sendSmsButton;
	private Button sendMailButton;
	private Button addContactButton;
	
	private Button addTagBottomButton;

	/**
	 * May be null when the arguments hold no "data" list; then no adapter is set, mData stays null
	 * and clicks do nothing.
	 */
	private List<FacultyData> mMemberItemDatas;
	/**
	 * Member on the current page; null until setAdapter runs.
	 */
	private FacultyData mData;
	private ChildProfessorDetailFragment mFragment;
	private ArrayList<ChildProfessorDetailFragment> mFragments;

	/**
	 * Set only by setMemberType; students get no SMS button and use the tel number both for
	 * dialing and for a new contact.
	 */
	private boolean isStudent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__detail_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAQuery = new AQuery(getActivity());
		
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		sendCallButton = (Button) view.findViewById(R.id.sendCallButton);
		sendSmsButton = (Button) view.findViewById(R.id.sendSmsButton);
		sendMailButton = (Button) view.findViewById(R.id.sendMailButton);
		addContactButton = (Button) view.findViewById(R.id.addContactButton);
		addTagBottomButton = (Button) view.findViewById(R.id.addTagBottomButton);

		sendCallButton.setOnClickListener(clickListener);
		sendSmsButton.setOnClickListener(clickListener);
		sendMailButton.setOnClickListener(clickListener);
		addContactButton.setOnClickListener(clickListener);
		addTagBottomButton.setOnClickListener(clickListener);

		// The "data" argument must hold an ArrayList of FacultyData, or the cast fails.
		mMemberItemDatas = (ArrayList<FacultyData>) getArguments()
				.getSerializable("data");

		setMemberType();

		if (mMemberItemDatas != null) {
			setAdapter();
		}
		
		// The help popup shows each time this view is built while the "helpPopup" preference is
		// false.
		if (!PreferUtil.getPreferencesBoolean(getActivity(), "helpPopup")) {
			PopupHelp.showDialogHelp(getActivity());
		}
	}

	/**
	 * Builds one child page per member in list order, so page index equals list index. For
	 * example, position 2 shows the third member and sets mData to that same member.
	 */
	private void setAdapter() {
		mFragments = new ArrayList<ChildProfessorDetailFragment>();
		for (FacultyData data : mMemberItemDatas) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			ChildProfessorDetailFragment fragment = new ChildProfessorDetailFragment();
			fragment.setArguments(bundle);
			mFragments.add(fragment);
		}

		mAdapter = new ProfessorDetailPagerAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(getArguments().getInt("position", 0));
		// The listener is registered after setCurrentItem, so the starting page is not reported to
		// it; mFragment and mData are set by hand below instead.
		mViewPager.setOnPageChangeListener(onPageChangeListener);
		
		// A missing "position" argument falls back to 0 here and in the two lines around it, so
		// all three agree.
		mFragment = mAdapter.getItem(getArguments().getInt("position", 0));
		mData = mMemberItemDatas.get(getArguments().getInt("position", 0));
	}
	
	private void setMemberType() {
		String memberType = PreferUtil.getPreferences(getActivity(),
				"memberType");
		
		// Compared without case, so "Student" and "STUDENT" also count.
		if (memberType.equalsIgnoreCase("student")) {
			isStudent = true;
			mAQuery.id(sendSmsButton).gone();
		}
	}

	/**
	 * Students dial the tel number directly; others pick from a list where index 0 is tel and
	 * index 1 is mobile, and the chosen index is read from arr.
	 */
	private void showSelectPopup() {
		try {
			if (isStudent) {
				callAction(mData.getTel());
			} else {
				final String[] arr = { mData.getTel(), mData.getMobile() };
				PopupDialog.showList(getActivity(), "", arr, new PopupDialog.OnPopupCloseListener() {
					@Override
					public void OnClose(int checkedPosition) {
						try {
							callAction(arr[checkedPosition]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callAction(String number) {
		try {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void smsAction() {
		try {
			// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the member's
			// mobile.
			Uri smsUri = Uri.parse("smsto:" + mData.getMobile());
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
			getActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void mailAction() {
		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The member's email is the single recipient, and the user picks the mail app from a
			// chooser.
			emailIntent.setType("text/html");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mData.getEmail()});
			getActivity().startActivity(Intent.createChooser(emailIntent, "Send Email"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addContactAction() {
		// The download runs asynchronously; the contact screen opens only from ajaxCallback once
		// the request finishes.
		mAQuery.ajax(mData.getViewphotourl(), Bitmap.class, ajaxCallback);
	}
	
	private AjaxCallback<Bitmap> ajaxCallback = new AjaxCallback<Bitmap>() {
		@Override
		public void callback(String url, Bitmap bm, AjaxStatus status) {
			try {
				// EXTRA_FORCE_CREATE lets the contacts app go to the create screen without first
				// asking the user.
				Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, ContactsContract.Contacts.CONTENT_URI);
				intent.setType("vnd.android.cursor.dir/contact");
				
				intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, mData.getName());
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mData.getEmail());

				// attach the downloaded photo to the new contact
				try {
					// The photo goes in as a data row with the photo mimetype and PNG bytes in
					// column data15. If the download failed and bm is null, bitmapToByteArray
					// throws, this inner catch swallows it, and the contact is still created
					// without a photo.
					ArrayList<ContentValues> photoData = new ArrayList<ContentValues>();
					ContentValues values = new ContentValues();
					values.put("mimetype", "vnd.android.cursor.item/photo");
					values.put("data15", bitmapToByteArray(bm));
					photoData.add(values);
					intent.putParcelableArrayListExtra("data", photoData);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Same number rule as the dial action: tel for students, mobile for everyone else.
				String number = "";
				if (isStudent) {
					number = mData.getTel();
				} else {
					number = mData.getMobile();
				}
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

				try {
					// The tel: URI replaces the contacts URI given above and becomes the value the
					// contacts app looks up.
					intent.setData(Uri.fromParts("tel", number, null));
				} catch (Exception e) {
					e.printStackTrace();
				}

				getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the intent is handled, including when it failed.
			super.callback(url, bm, status);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a member list there is no member to act on.
			if (mData == null) return;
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
				// Tagging needs the server, so offline mode stops here with a toast.
				if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
					ToastUtil.shortToast(getActivity(), R.string.error_offline);
					return;
				}
				PopupTag.showDialogTag(getActivity(), mData.getPrivatetag(), onResultListener);
				break;
			
			default:
				break;
			}
		}
	};

	private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener() {
		@Override
		public void onResult(ArrayList<TagData> tagDatas) {
			// Entries without a tag id are new tags sent by text; the others are existing tags
			// sent by id. For example {id "7"} and {tag "lab", no id} give tagid[]=7 and
			// newtag[]=lab.
			ArrayList<String> newTagList = new ArrayList<String>();
			ArrayList<String> tagList = new ArrayList<String>();

			for (TagData tagData : tagDatas) {
				if (Common.isNullString(tagData.getTagid())) {
					newTagList.add(tagData.getTag());
				} else {
					tagList.add(tagData.getTagid());
				}
			}
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			
			listParams.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
			// scode is a hash of the device phone number.
			listParams.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
			listParams.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
			listParams.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));
			listParams.add(new BasicNameValuePair("memberidx", mData.getMemberidx()));

			// The tagid[] key is always sent, with one empty value when no existing tag is chosen;
			// newtag[] below follows the same rule.
			if (tagList.size() == 0) {
				listParams.add(new BasicNameValuePair("tagid[]", ""));
			} else {
				for (String tag : tagList) {
					listParams.add(new BasicNameValuePair("tagid[]", tag));
				}
			}
			
			if (newTagList.size() == 0) {
				listParams.add(new BasicNameValuePair("newtag[]", ""));
			} else {
				for (String newTag : newTagList) {
					listParams.add(new BasicNameValuePair("newtag[]", newTag));
				}
			}

			try {
				// The form is passed as one encoded entity. UTF-8 is always supported, so this
				// catch is not expected to run.
				params.put("%entity", new UrlEncodedFormEntity(listParams, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			new NetworkMgr(getActivity(), TR_ID.SET_PERSON_TAG, params, new NetworkBridge() {
				@Override
				public void onReceived(boolean isSuccess, TR_ID trID, JSONObject jsonObject) {
					if (isSuccess) {
						if (trID == TR_ID.SET_PERSON_TAG) {
							ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);

							Gson gson = new Gson();
							// Parses the whole response with Gson; only the first data entry is
							// used below.
							ResponseTagData responseTagData = gson.fromJson(jsonObject.toString(), ResponseTagData.class);

							try {
								// Only the first result entry is used. An empty
								// list is caught after the success toast has already been shown.
								TagResultData resultData = responseTagData.getData().get(0);
								mData.setPrivatetag(resultData.getPrivatetag());
								
								if (mFragment != null) {
									// Redraws the current child page so it shows the updated
									// private tag.
									mFragment.setLayout();
								}

								ArrayList<String> idxList = new ArrayList<String>();
								idxList.add(mData.getMemberidx());
								
								// Called with a list holding only this member's index and the
								// private tag the server returned.
								new API_SetPrivateTag(getActivity(), idxList, resultData.getPrivatetag());

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// On failure the server's errmsg is shown when a JSON body came back,
						// otherwise a generic network error.
						if (jsonObject != null) {
							ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(jsonObject, "errmsg"));
						} else {
							ToastUtil.shortToast(getActivity(), R.string.error_network);
						}
					}
				}
			});
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Keeps mFragment and mData in step with the swiped page, so the buttons act on the
			// member on screen.
			mFragment = mAdapter.getItem(position);
			mData = mAdapter.getItem(position).getMember();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	/**
	 * PNG is lossless, so the quality value 100 has no effect; a null bitmap throws
	 * NullPointerException.
	 */
	public byte[] bitmapToByteArray( Bitmap bitmap ) {
        byte[] byteArray = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
        byteArray = stream.toByteArray() ;
        return byteArray ;
    }
}
