/*
 * Shows search results as a swipeable pager with one child page per member, plus call, SMS, mail,
 * save-contact and tag buttons that act on whichever member is on screen. onViewCreated reads the
 * member list and start position from the arguments, and setAdapter builds the pages and sets
 * mData and mFragment. The page listener replaces both on every swipe, and setDisable then
 * refreshes which buttons respond. Saving a contact first fetches the member photo through AQuery
 * and opens the contacts app from the callback. Tag editing posts the chosen tags to the server
 * and writes the returned private tag back into the member and its page.
 */
package com.dorvivia.mobilecontact.fragment.search;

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
import com.dorvivia.mobilecontact.dto.SearchMemberData;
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

/**
 * 검색 결과 상세 Fragment
 */
public class SearchDetailFragment extends BaseFragment {
    /**
     * Mapping Views
     * */
    private ViewPager pager;

    /**
     * These buttons and the pager are never assigned in this class; they must be filled by
     * UIHelper.mappingViews in onViewCreated before any listener is attached.
     */
    private Button sendCallButton, sendSmsButton, sendMailButton, addContactButton;
    private Button addTagBottomButton;

    private AQuery mAQuery;
    /**
     * Defaults to false and is only ever set to true by setMemberType. When true, dialing and the
     * saved contact's phone both require the member to share their mobile.
     */
    private boolean isStudent;

    private SearchDetailPagerAdapter mAdapter;
    private ArrayList<SearchMemberData> mMemberItemDatas;
    private ArrayList<ChildSearchDetailFragment> mFragments;

    /**
     * The member and page currently on screen. Every button action reads mData, so it stays null,
     * and clicks would fail, when the arguments held no member list and setAdapter never ran.
     */
    private SearchMemberData mData;
    private ChildSearchDetailFragment mFragment;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Both values come from the same adapter page so they stay in step, and the buttons
            // are then re-evaluated for the newly shown member.
            mFragment = mAdapter.getItem(position);
            mData = mAdapter.getItem(position).getMember();

            setDisable();
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    /**
     * Runs when the photo fetch ends, whether or not it succeeded, and builds a contact-insert
     * intent with EXTRA_FORCE_CREATE so a new contact is made instead of matching an existing one.
     */
    private AjaxCallback<Bitmap> ajaxCallback = new AjaxCallback<Bitmap>() {
        @Override
        public void callback(String url, Bitmap object, AjaxStatus status) {
            try {

                Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);

                intent.putExtra(ContactsContract.Intents.Insert.NAME, mData.getName());
                // The email goes in only when shared, as the mail button is.
                if(mData.isShareEmail) intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mData.getEmail());

                // The photo row has its own try so that a failed photo leaves out only the photo.
                // A null bitmap makes bitmapToByteArray throw, and the contact still gets its
                // name, shared email and phone.
                try {
                    ArrayList<ContentValues> data = new ArrayList<ContentValues>();

                    ContentValues photoRow = new ContentValues();
                    photoRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    photoRow.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bitmapToByteArray(object));
                    data.add(photoRow);

                    // The photo is passed as a single data row through Insert.DATA, alongside the
                    // plain name, email and phone extras.
                    intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Students get the mobile only when the member shares it; everyone else always
                // gets it. For a student viewing a member with isShareMobile false, PHONE is the
                // empty string and the data URI becomes a tel URI with an empty number.
                String tmpPhone = "";

                if(isStudent) {
                    if(mData.isShareMobile) {
                        tmpPhone = mData.getMobile();
                    }
                } else {
                    tmpPhone = mData.getMobile();
                }

                intent.putExtra(ContactsContract.Intents.Insert.PHONE, tmpPhone);
                // This runs after setType, and Intent.setData clears any type set earlier, so the
                // intent is left with the tel URI as its data.
                try {
                    intent.setData(Uri.fromParts("tel", tmpPhone, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Passes control on to AQuery's base callback only after the contacts app has been
            // started or the failure printed.
            super.callback(url, object, status);
        }
    };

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
                // Tag editing needs the server, so it is refused while the offlineMode preference
                // is set. The popup opens with the member's current private tag.
                if(!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
                    PopupTag.showDialogTag(getActivity(), mData.getPrivatetag(), onResultListener);
                } else {
                    ToastUtil.shortToast(getActivity(), R.string.error_offline);
                }

                break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__detail_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Mapping Views */
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());

        /* Click Listener */
        sendCallButton.setOnClickListener(clickListener);
        // The listeners must be attached before setAdapter runs setDisable, because
        // setOnClickListener makes a view clickable again and would undo a disabled state.
        sendSmsButton.setOnClickListener(clickListener);
        sendMailButton.setOnClickListener(clickListener);
        addContactButton.setOnClickListener(clickListener);

        addTagBottomButton.setOnClickListener(clickListener);

        /* Arguments */
        mMemberItemDatas = (ArrayList<SearchMemberData>)getArguments().getSerializable("data");
        setMemberType();

        /* Set Adapter */
        if(mMemberItemDatas != null) {
            setAdapter();
        }

        // Shows the help dialog whenever the helpPopup preference is false; this class never
        // changes that preference.
        if(!PreferUtil.getPreferencesBoolean(getActivity(), "helpPopup")) {
            PopupHelp.showDialogHelp(getActivity());
        }
    }

    /**
     * Builds one child page per member, each receiving its member under the "data" argument, in
     * the same order as the list.
     */
    private void setAdapter() {
        mFragments = new ArrayList<ChildSearchDetailFragment>();

        for(SearchMemberData data : mMemberItemDatas) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);

            ChildSearchDetailFragment fragment = new ChildSearchDetailFragment();
            fragment.setArguments(bundle);

            mFragments.add(fragment);
        }

        mAdapter = new SearchDetailPagerAdapter(getChildFragmentManager(), mFragments);
        pager.setAdapter(mAdapter);
        // The start page comes from the "position" argument, defaulting to 0; a position of 3
        // shows the fourth member.
        pager.setCurrentItem(getArguments().getInt("position", 0));
        // The listener is attached after setCurrentItem, so the initial selection does not reach
        // it. The lines below therefore set the current page, member and buttons by hand.
        pager.setOnPageChangeListener(onPageChangeListener);

        mFragment = mAdapter.getItem(getArguments().getInt("position", 0));
        mData = mMemberItemDatas.get(getArguments().getInt("position", 0));

        setDisable();
    }

    /**
     * Enables each button only when the member shares the needed field and that field is
     * non-empty. Call, SMS and save-contact depend on the mobile, and mail on the email. For
     * example, isShareMobile true with an empty mobile disables three buttons and swaps in their
     * grey drawables.
     */
    private void setDisable() {
        if(mData.isShareMobile && !Common.isNullString(mData.getMobile())) {
            mAQuery.id(sendCallButton).clickable(true);
            sendCallButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__call), null, null);
        } else {
            mAQuery.id(sendCallButton).clickable(false);
            sendCallButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_call_disable), null, null);
        }

        if(mData.isShareEmail && !Common.isNullString(mData.getEmail())) {
            mAQuery.id(sendMailButton).clickable(true);
            sendMailButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__mail), null, null);
        } else {
            mAQuery.id(sendMailButton).clickable(false);
            sendMailButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_mail_disable), null, null);
        }

        if(mData.isShareMobile && !Common.isNullString(mData.getMobile())) {
            mAQuery.id(sendSmsButton).clickable(true);
            sendSmsButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__sms), null, null);
        } else {
            mAQuery.id(sendSmsButton).clickable(false);
            sendSmsButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_sms_disable), null, null);
        }

        if(mData.isShareMobile && !Common.isNullString(mData.getMobile())) {
            mAQuery.id(addContactButton).clickable(true);
            addContactButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn__save), null, null);
        } else {
            mAQuery.id(addContactButton).clickable(false);
            addContactButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.mmenu_save_disable), null, null);
        }
    }

    private void setMemberType() {
        String memberType = PreferUtil.getPreferences(getActivity(), "memberType");

        // The comparison ignores case, so "Student" also counts. A missing preference is not
        // guarded here.
        if(memberType.equalsIgnoreCase("student")) {
            isStudent = true;
        }
    }

    /**
     * Dials directly without showing any popup. For a student whose member does not share a
     * mobile, the click does nothing.
     */
    private void showSelectPopup() {
        if(isStudent) {
            if(mData.isShareMobile) {
                callAction(mData.getMobile());
            }
        } else {
            callAction(mData.getMobile());
        }
    }

    /**
     * 전화걸기 액션
     * */
    private void callAction(String mobile) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            // Failures such as no matching activity are caught and printed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobile));

            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 문자보내기 액션
     * */
    private void smsAction() {
        try {
            // The smsto scheme opens a messaging app addressed to the member's mobile, with no
            // message body.
            Uri smsUri = Uri.parse("smsto:" + mData.getMobile());

            Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 메일보내기 액션
     * */
    private void mailAction() {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            // Sets only the recipient, with no subject or body, and wraps the intent in a chooser
            // so the user picks the mail app.
            emailIntent.setType("text/html");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mData.getEmail()});

            getActivity().startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 주소록 등록 액션
     * */
    private void addContactAction() {
        // The contact intent is only built in ajaxCallback, so saving a contact always waits for
        // this photo request to finish.
        mAQuery.ajax(mData.getPhotourl(), Bitmap.class, ajaxCallback);
    }

    /**
     * Encodes losslessly as PNG, where the quality argument has no effect. A null bitmap throws
     * here, which ajaxCallback catches so that only the photo row is dropped.
     */
    public byte[] bitmapToByteArray( Bitmap bitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;
        return byteArray ;
    }

    /**
     * 개인태그 설정 (팝업창) 리스너
     * */
    private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener() {
        @Override
        public void onResult(ArrayList<TagData> items) {
            ArrayList<String> addTag = new ArrayList<String>();
            ArrayList<String> tagId = new ArrayList<String>();

            for(TagData data : items) {
                if(Common.isNullString(data.getTagid())) {
                    /* 새로운 태그 */
                    addTag.add(data.getTag());
                } else {
                    /* 기존 태그 */
                    tagId.add(data.getTagid());
                }
            }

            HashMap<String, Object> args = new HashMap<String, Object>();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Each request also carries the locale, a hash of the device phone number, the stored
            // certNo and userId, and the target member's index.
            params.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
            params.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
            params.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
            params.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));
            params.add(new BasicNameValuePair("memberidx", mData.getMemberidx()));

            // An empty list still sends one empty value, so the key is always present in the form.
            // If every tag is removed, the form carries tagid[] and newtag[] both empty.
            if(tagId.size() == 0) {
                params.add(new BasicNameValuePair("tagid[]", ""));
            } else {
                for(String str : tagId) {
                    params.add(new BasicNameValuePair("tagid[]", str));
                }
            }

            if(addTag.size() == 0) {
                params.add(new BasicNameValuePair("newtag[]", ""));
            } else {
                for(String str : addTag) {
                    params.add(new BasicNameValuePair("newtag[]", str));
                }
            }

            try {
                // NetworkMgr takes the form body from the "%entity" key. If UTF-8 encoding fails,
                // the request is still sent without a body.
                args.put("%entity", new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            new NetworkMgr(getActivity(), TR_ID.SET_PERSON_TAG, args, new NetworkBridge() {
                @Override
                public void onReceived(boolean isResult, TR_ID trId, JSONObject result) {
                    // The success toast appears before parsing, so a response without a first data
                    // element still shows success. In that case the catch below leaves the member,
                    // page and stored tags unchanged.
                    if(isResult) {
                        if(trId == TR_ID.SET_PERSON_TAG) {
                            ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);
                            Gson gson = new Gson();

                            ResponseTagData data = gson.fromJson(result.toString(), ResponseTagData.class);

                            try {
                                TagResultData resultData = data.getData().get(0);

                                // The new private tag is saved into the member, redrawn on the
                                // visible page, and stored again through API_SetPrivateTag for
                                // this single member.
                                mData.setPrivatetag(resultData.getPrivatetag());

                                if(mFragment != null) {
                                    mFragment.setLayout();
                                }

                                ArrayList<String> memberIdxs = new ArrayList<String>();
                                memberIdxs.add(mData.getMemberidx());
                                new API_SetPrivateTag(getActivity(), memberIdxs, resultData.getPrivatetag());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A failed request shows the server's errmsg when a response body exists,
                        // and otherwise a generic network error.
                        if(result != null) {
                            ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(result, "errmsg"));
                        } else {
                            ToastUtil.shortToast(getActivity(), R.string.error_network);
                        }
                    }
                }
            });
        }
    };
}
