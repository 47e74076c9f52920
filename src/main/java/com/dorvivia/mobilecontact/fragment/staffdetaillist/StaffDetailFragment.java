/*
 * Shows a swipeable pager of staff member details and lets the user dial, text, email, save as a
 * contact, or tag whichever member is on screen. onViewCreated reads the member list and start
 * position from the arguments and builds one child page per member. mFragment and mData track the
 * visible page, and every button action reads them. Saving a contact first downloads the member's
 * photo through AQuery and builds the contacts intent in the callback. Tagging opens a tag popup,
 * posts the chosen tag ids and new tag names to the server, then stores the returned private tag
 * on the member and redraws the current page.
 */
package com.dorvivia.mobilecontact.fragment.staffdetaillist;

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
import com.dorvivia.mobilecontact.dto.ResponseTagData;
import com.dorvivia.mobilecontact.dto.StaffData;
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

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StaffDetailFragment extends BaseFragment
{
	private ViewPager mViewPager;
	private Button sendCallButton;
	private Button sendSmsButton;
	private Button sendMailButton;
	private Button addContactButton;
	private Button addTagBottomButton;

	private ArrayList<ChildStaffDetailFragment> mFragments;
	private StaffDetailPagerAdapter mAdapter;

	private ArrayList<StaffData> mMemberItemDatas;
	private ChildStaffDetailFragment mFragment;
	private StaffData mData;
	private AQuery mAQuery;

	/**
	 * Set only in setMemberType. When true, the SMS button is hidden, calling skips the number
	 * chooser, and the saved contact uses the tel number instead of the mobile number.
	 */
	private boolean isStudent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		View view = inflater.inflate(R.layout.fragment__detail_list, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle bundle)
	{
        super.onViewCreated(view, bundle);

		mAQuery = new AQuery(getActivity());

		mViewPager = (ViewPager)view.findViewById(R.id.pager);
		sendCallButton = (Button)view.findViewById(R.id.sendCallButton);
		sendSmsButton = (Button)view.findViewById(R.id.sendSmsButton);
		sendMailButton = (Button)view.findViewById(R.id.sendMailButton);
		addContactButton = (Button)view.findViewById(R.id.addContactButton);
		addTagBottomButton = (Button)view.findViewById(R.id.addTagBottomButton);

		sendCallButton.setOnClickListener(clickListener);
		sendSmsButton.setOnClickListener(clickListener);
		sendMailButton.setOnClickListener(clickListener);
		addContactButton.setOnClickListener(clickListener);
		addTagBottomButton.setOnClickListener(clickListener);

		// When the "data" argument is absent, the pager gets no adapter and mData stays null.
		mMemberItemDatas = (ArrayList<StaffData>) getArguments().getSerializable("data");

		// Must run after the buttons are found and mAQuery is created, because it hides
		// sendSmsButton through mAQuery.
		setMemberType();

		if (mMemberItemDatas != null)
			setAdapter();

		// Shown every time the view is created while the helpPopup preference reads false.
		if (PreferUtil.getPreferencesBoolean(getActivity(), "helpPopup") == false)
			PopupHelp.showDialogHelp(getActivity());
	}

	/**
	 * Pages are added in list order, so a page index equals the member's index in
	 * mMemberItemDatas. Each child fragment gets its own "data" argument holding one StaffData.
	 */
	private void setAdapter()
	{
		mFragments = new ArrayList();
		for (StaffData itemData : mMemberItemDatas)
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", itemData);

			ChildStaffDetailFragment detailFragment = new ChildStaffDetailFragment();
			detailFragment.setArguments(bundle);

			mFragments.add(detailFragment);
		}

		mAdapter = new StaffDetailPagerAdapter(getChildFragmentManager(), mFragments);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(getArguments().getInt("position", 0));
		mViewPager.setOnPageChangeListener(onPageChangeListener);

		// The page listener is attached only after setCurrentItem, so it does not fire for the
		// first page and the starting page has to be recorded here. For example, position 3 shows
		// the fourth member and sets mData to mMemberItemDatas.get(3).
		mFragment = mAdapter.getItem(getArguments().getInt("position", 0));
		mData = mMemberItemDatas.get(getArguments().getInt("position", 0));
	}

	private void setMemberType()
	{
		String orgType = PreferUtil.getPreferences(getActivity(), "memberType");

		if (orgType.equalsIgnoreCase("student") == true)
		{
			isStudent = true;
			mAQuery.id(sendSmsButton).gone();
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			mFragment = mAdapter.getItem(position);
			// Keeps mData in step with the visible page by reading the member back from its child
			// fragment.
			mData = mAdapter.getItem(position).getMember();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	};

	/**
	 * Students dial their tel number directly. Everyone else picks from a two-entry list, where
	 * index 0 is tel and index 1 is mobile. The popup's nFlag is used directly as the index, so a
	 * flag of 1 dials the mobile number.
	 */
	private void showSelectPopup()
	{
		try
		{
			final String[] arr = new String[2];

			arr[0] = mData.getTel();
			arr[1] = mData.getMobile();

			if (isStudent == true)
				callAction(mData.getTel());
			else
			{
				PopupDialog.showList(getActivity(), "", arr, new PopupDialog.OnPopupCloseListener()
					{
						@Override
						public void OnClose(int nFlag)
						{
							try
							{
								callAction(arr[nFlag]);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void callAction(String number)
	{
		try
		{
			// ACTION_DIAL only opens the dialer with the number filled in, so the user still has
			// to press call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + number));
			getActivity().startActivity(callIntent);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void smsAction()
	{
		try
		{
			// The smsto: URI with ACTION_SENDTO opens a messaging app addressed to the mobile
			// number.
			Uri uri = Uri.parse("smsto:" + mData.getMobile());
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			getActivity().startActivity(it);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void mailAction()
	{
		try
		{
			// The recipient goes in EXTRA_EMAIL as a one-element array. The chooser then lists the
			// apps that accept ACTION_SEND for text/html.
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/html");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { mData.getEmail() });
			getActivity().startActivity(Intent.createChooser(email, "Send Email"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void addContactAction()
	{
		// The contact intent starts only after the download finishes, from ajaxCallback.
		mAQuery.ajax(mData.getPhotourl(), Bitmap.class, ajaxCallback);
	}

	private AjaxCallback<Bitmap> ajaxCallback = new AjaxCallback<Bitmap>()
	{
		@Override
		public void callback(String url, Bitmap bitmap, AjaxStatus status)
		{
			// AQuery calls this with a null bitmap when the download fails. The contact is still
			// offered in that case, just without a photo.
			try
			{
				Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, ContactsContract.Contacts.CONTENT_URI);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, mData.getName());
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mData.getEmail());

				// The inner try keeps a failed photo conversion, such as a null bitmap, from
				// blocking contact creation.
				try
				{
					ArrayList<ContentValues> values = new ArrayList<ContentValues>();
					ContentValues imageValue = new ContentValues();
					imageValue.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					imageValue.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bitmapToByteArray(bitmap));
					values.add(imageValue);
					intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, values);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				String phoneNumber;

				// Uses the same choice of number as calling: tel for students, mobile for everyone
				// else.
				if (isStudent == true)
					phoneNumber = mData.getTel();
				else
					phoneNumber = mData.getMobile();

				intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);

				try
				{
					// The intent data becomes a tel: URI built from the chosen number. If building
					// it fails, the earlier contacts URI is kept.
					Uri uri = Uri.fromParts("tel", phoneNumber, null);
					intent.setData(uri);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				getActivity().startActivity(intent);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Passes the result on to AQuery's default callback handling after the intent has been
			// launched.
			super.callback(url, bitmap, status);
		}
	};

	/**
	 * PNG is lossless, so the quality value of 100 has no effect. A null bitmap throws here.
	 */
	public byte[] bitmapToByteArray(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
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
				{
					// Tagging needs the server, so in offline mode only an error toast is shown.
					if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode") == false)
						PopupTag.showDialogTag(getActivity(), mData.getPrivatetag(), onResultListener);
					else
						ToastUtil.shortToast(getActivity(), R.string.error_offline);
				}
				break;
			}
		}
	};

	/**
	 * 태그 추가 후 결과처리
	 */
	private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener()
	{
		@Override
		public void onResult(ArrayList<TagData> list)
		{
			ArrayList<String> newTagList = new ArrayList<String>();
			ArrayList<String> tagIdList = new ArrayList<String>();

			// Tags for which Common.isNullString reports an empty id are new names and go into
			// newTagList; the rest are existing ids. For example, {id "7"} and {tag "team", no id}
			// produce tagid[]=7 and newtag[]=team.
			for (TagData tag : list)
			{
				if (Common.isNullString(tag.getTagid()) == true)
					newTagList.add(tag.getTag());
				else
					tagIdList.add(tag.getTagid());
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			List<BasicNameValuePair> postList = new ArrayList<BasicNameValuePair>();

			// scode is Common.getHash applied to the device phone number. certno and userid come
			// from preferences.
			postList.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
			postList.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
			postList.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
			postList.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));
			postList.add(new BasicNameValuePair("memberidx", mData.getMemberidx()));

			// When there are no ids, a single empty tagid[] entry is sent, so the field is always
			// present in the form.
			if (tagIdList.size() == 0)
				postList.add(new BasicNameValuePair("tagid[]", ""));
			else
			{
				for (String tagId : tagIdList)
					postList.add(new BasicNameValuePair("tagid[]", tagId));
			}

			// New tag names follow the same rule: one empty newtag[] entry when there are none.
			if (newTagList.size() == 0)
				postList.add(new BasicNameValuePair("newtag[]", ""));
			else
			{
				for (String tag : newTagList)
					postList.add(new BasicNameValuePair("newtag[]", tag));
			}

			try
			{
				// The form travels in params under the "%entity" key. If encoding fails, the
				// request is still sent without it.
				params.put("%entity", new UrlEncodedFormEntity(postList, "UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			// The server's reply comes back through onReceived on the NetworkBridge passed here.
			new NetworkMgr(getActivity(), TR_ID.SET_PERSON_TAG, params, new NetworkBridge()
				{
					@Override
					public void onReceived(boolean isSuccess, TR_ID trId, JSONObject joData)
					{
						if (isSuccess == true)
						{
							if (trId == TR_ID.SET_PERSON_TAG)
							{
								ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);

								Gson gson = new Gson();
								ResponseTagData responseTagData = gson.fromJson(joData.toString(), ResponseTagData.class);

								try
								{
									// Only the first entry of the response data is read. If it is
									// missing, the catch skips the local
									// update, though the success toast has already shown.
									TagResultData resultData = responseTagData.getData().get(0);

									// mFragment is refreshed only when a page is tracked, so the
									// open page shows the new tag.
									mData.setPrivatetag(resultData.getPrivatetag());
									if (mFragment != null)
										mFragment.setLayout();

									ArrayList<String> list = new ArrayList<String>();
									list.add(mData.getMemberidx());

									// Passes the member's index and the returned private tag on to
									// API_SetPrivateTag.
									new API_SetPrivateTag(getActivity(), list, resultData.getPrivatetag());
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						} else
						{
							// On failure, the server's errmsg is shown when a reply body exists;
							// otherwise a generic network error is shown.
							if (joData != null)
								ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(joData, "errmsg"));
							else
								ToastUtil.shortToast(getActivity(), R.string.error_network);
						}
					}
				});
		}
	};
}
