/*
 * Shows one faculty member's detail screen: profile photo, name, major, office, phone numbers,
 * email, memo, private and public tags, social links and an invite button. onViewCreated binds the
 * views, reads the FacultyData passed under the "data" argument and routes every tap through one
 * shared click listener, then setLayout fills the views from that data. setLayout runs again after
 * a memo is saved, so everything it does must be safe to repeat. The tag popups split the
 * comma-joined tag text back into single tags and hand the chosen one to MainActivity's tag
 * search, while the invite menu depends on the student flag that setMemberType sets during
 * setLayout.
 */
package com.dorvivia.mobilecontact.fragment.professordetaillist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.SnsData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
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

public class ChildProfessorDetailFragment extends BaseFragment {

    // Views are bound by field name through UIHelper.mappingViews
    private Button btnPhotoZoom;
    private Button btnSns01;
    private Button btnSns02;
    private Button btnSns03;
    private Button inviteButton;
    private TextView infomationTextView;
    private TextView infoPropertiesTextView;
    private TextView infoDataTextView;
    private TextView tvMemo;
    private TextView phoneTextView;
    private TextView mobileTextView;
    private TextView emailTextView;
    private TextView inviteMsgTextView;
    private LinearLayout mobileFrame;
    private LinearLayout tagFrame;
    private LinearLayout publicFrame;
    private ImageView profileImageView;
    private TextView detailNameTextView;
    private TextView tagTextView;
    private TextView publicTagTextView;

    /**
     * Loads the images, and most text and visibility changes go through this helper, so each call
     * first selects a view with id().
     */
    private AQuery mAQuery;
    /**
     * Holds the displayed member; the memo callback edits it in place before redrawing.
     */
    private FacultyData mData;
    /**
     * Set only by setMemberType and never cleared; it decides whether the invite menu offers SMS.
     */
    private boolean isStudent;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params on the layout's root element are
        // ignored.
        return inflater.inflate(R.layout.fragment__member_detail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before any listener is set, because the view fields stay null until this call
        // binds them.
        UIHelper.mappingViews(this);
        mAQuery = new AQuery(getActivity());
        // Requires the arguments Bundle to carry a serialized FacultyData under the key "data".
        mData   = (FacultyData) getArguments().getSerializable("data");
        phoneTextView.setOnClickListener(clickListener);
        mobileTextView.setOnClickListener(clickListener);
        emailTextView.setOnClickListener(clickListener);
        tvMemo.setOnClickListener(clickListener);
        inviteButton.setOnClickListener(clickListener);
        btnSns01.setOnClickListener(clickListener);
        btnSns02.setOnClickListener(clickListener);
        btnSns03.setOnClickListener(clickListener);
        tagFrame.setOnClickListener(clickListener);
        publicFrame.setOnClickListener(clickListener);
        btnPhotoZoom.setOnClickListener(clickListener);

        setLayout();
    }

    /**
     * Fills every view from mData and then runs the tag, member-type, install and social-link
     * steps; it is called once on creation and again after each successful memo save.
     */
    public void setLayout(){
        /*** 프로필 이미지 ***/
        boolean isOffline = PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode");
        // In offline mode the photo is read from local storage instead of being fetched from the
        // network.
        if (isOffline) {

            String filePath = getActivity().getFilesDir().getAbsolutePath() + "/SNU/";
            // The cached file is looked up under files/SNU/ by the MD5Crypto.encrypt result of the
            // photo URL, so it only matches a file stored under that same name.
            String fileName = MD5Crypto.encrypt(mData.getViewphotourl());
            File file      = new File(filePath + fileName);
            // Loads the local file with memory caching on and a target width of 300.
            mAQuery.id(profileImageView).image(file, true, 300, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    // Missing or unreadable files give a null bitmap, so the no-image drawable is
                    // shown in their place.
                    if(bm == null) iv.setImageResource(R.drawable.ic_noimg_info);
                }
            });
        } else {
            // Online load with memory and file caching, target width 300, and thumbnail_info_photo
            // as the fallback if loading fails.
            mAQuery.id(profileImageView).image(mData.getViewphotourl(), true, true, 300, R.drawable.thumbnail_info_photo);
        }
        /*** /프로필 이미지 ***/
        /*** 이름 | 전공 | 사무실 ***/
        mAQuery.id(detailNameTextView).text(mData.getName());
        if(Common.isNotNullString(mData.getMajorName())) {//전공
            // The same ARGB int colors the label's background and the value's text.
            mAQuery.id(infoPropertiesTextView).text(getString(R.string.info_major)).backgroundColor(-15582864);
            mAQuery.id(infoDataTextView      ).text(" " + mData.getMajorName()).textColor(-15582864);
        } else {
            // invisible keeps the label's space in the layout, unlike gone.
            mAQuery.id(infoPropertiesTextView).invisible();
        }
        // With no office the text view keeps whatever text the layout gave it.
        if(Common.isNotNullString(mData.getOffice())) mAQuery.id(infomationTextView).text(getString(R.string.info_office) + " " + mData.getOffice());
        /*** /이름 | 전공 | 사무실 ***/

        /*** 연락처 ***/
        mAQuery.id(phoneTextView ).text(mData.getTel());
        mAQuery.id(mobileTextView).text(mData.getMobile());
        mAQuery.id(emailTextView ).text(mData.getEmail());
        /*** /연락처 ***/

        /*** 메모 ***/
        mAQuery.id(tvMemo).text(mData.getMemo());
        /*** /메모 ***/

        setTagLayout();
        setMemberType();
        setInstallCheck();
        setSnsIcon();

    }

    /**
     * Only a stored memberType of "student" (any case) hides the mobile row; other values leave it
     * as it is.
     */
    private void setMemberType(){
        String memberType = PreferUtil.getPreferences(getActivity(), "memberType");
        if(memberType.equalsIgnoreCase("student")){
            mAQuery.id(mobileFrame).gone();
            isStudent = true;
        }
    }

    public FacultyData getMember(){
        return mData;
    }

    /**
     * Joins tags with commas and no trailing comma, so "a","b","c" becomes "a,b,c" and a single
     * tag "a" stays "a"; empty text hides the frame.
     */
    private void setTagLayout(){
        StringBuilder tags = new StringBuilder();

        for(int i=0; i<mData.getPrivatetag().size(); i++){
            String tag = mData.getPrivatetag().get(i).getTag();
            if(i == mData.getPrivatetag().size() - 1){
                tags.append(tag);
            }else{
                tags.append(tag);
                tags.append(",");
            }
        }
        mAQuery.id(tagTextView).text(tags.toString());

        if(Common.isNullString(tagTextView.getText().toString())){
            mAQuery.id(tagFrame).gone();
        }else{
            mAQuery.id(tagFrame).visible();
        }

        StringBuilder publictags = new StringBuilder();
        // If anything in the loop throws, the error is logged and the tags appended so far are
        // still shown.
        try{
            for(int i=0; i<mData.getPublictag().size(); i++){
                String tag = "";
                // Korean locales show the Korean tag text; every other locale uses the English
                // field.
                if(Common.isKorean(getActivity())) tag = mData.getPublictag().get(i).getTag();
                else tag = mData.getPublictag().get(i).getTag_en();

                if(i == mData.getPublictag().size() - 1){
                    publictags.append(tag);
                }else{
                    publictags.append(tag);
                    publictags.append(",");
                }
            }
        }catch(Exception e){
            LogUtil.err(e);
        }

        mAQuery.id(publicTagTextView).text(publictags.toString());

        if(Common.isNullString(publicTagTextView.getText().toString())){
            mAQuery.id(publicFrame).gone();
        }else{
            mAQuery.id(publicFrame).visible();
        }
    }

    /**
     * Only shows buttons and never hides them; use must be exactly "y" (case-sensitive), and sites
     * other than the three names listed are ignored.
     */
    private void setSnsIcon(){
        for(SnsData data : mData.getSns()){
            boolean inUse = data.getUse().equals("y");
            if("Facebook".equalsIgnoreCase(data.getSite())) {
                if(inUse) mAQuery.id(btnSns01).visible();
            }else if("Linkedin".equalsIgnoreCase(data.getSite())){
                if(inUse) mAQuery.id(btnSns02).visible();
            }else if("Twitter".equalsIgnoreCase(data.getSite())){
                if(inUse) mAQuery.id(btnSns03).visible();
            }
        }
    }

    private void setInstallCheck(){
        // A member who already has the app (hasapp "y", any case) gets no invite prompt or button.
        if(mData.getHasapp().equalsIgnoreCase("y")){
            mAQuery.id(inviteMsgTextView).gone();
            mAQuery.id(inviteButton).gone();
        }
    }

    /**
     * One listener for every clickable view, choosing the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.inviteButton:
                showInviteSelectPopup();
                break;
            case R.id.tvMemo:
                // Memo edits need the server, so offline mode shows an error toast instead of the
                // memo popup.
                boolean isOffline = PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode");
                if(!isOffline) PopupMemo.showDialogMemo(getActivity(), mData.getMemo(), memoListener);
                else ToastUtil.shortToast(getActivity(), R.string.error_offline);
                break;
            case R.id.btnSns01:
                // Opens the URL stored at index 0 of the sns list; the next two cases use indexes
                // 1 and 2.
                snsAction(mData.getSns().get(0).getUrl());
                break;
            case R.id.btnSns02:
                snsAction(mData.getSns().get(1).getUrl());
                break;
            case R.id.btnSns03:
                snsAction(mData.getSns().get(2).getUrl());
                break;
            case R.id.tagFrame:
                showPrivateTagSelectPopup();
                break;
            case R.id.publicFrame:
                showPublicTagSelectPopup();
                break;
            case R.id.btnPhotoZoom:
                zoomAction();
                break;
            }
        }
    };

    /**
     * When the memo popup returns text, API_SetMemo is called for this member; only its success
     * callback stores the memo in mData and redraws, so the screen changes only after the save
     * succeeds.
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

    private void showPublicTagSelectPopup(){

        // The popup entries come from the displayed text split on commas, so a popup index matches
        // the array index directly.
        final String[] tagArr = publicTagTextView.getText().toString().split(",");

        PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {

            @Override
            public void OnClose(int result) {

                // A negative result means the popup closed without a choice.
                if(result < 0) return;

                MainActivity ma = (MainActivity)getActivity();

                String tag = tagArr[result];

                // Public tag searches pass the activity's course data; the private search below
                // passes null in its place.
                ma.setTagSearchFragment(ma.getCourseData(), "public", tag);
            }
        });
    }

    private void showPrivateTagSelectPopup(){

        final String[] tagArr = tagTextView.getText().toString().split(",");

        PopupDialog.showList(getActivity(), getString(R.string.tag_search), tagArr, new PopupDialog.OnPopupCloseListener() {

            @Override
            public void OnClose(int result) {

                if(result < 0) return;

                String tag = tagArr[result];

                ((MainActivity)getActivity()).setTagSearchFragment(null, "private", tag);
            }
        });
    }

    private void showInviteSelectPopup(){

        // Menu index 0 is KakaoTalk and index 1 is SMS; students only see the KakaoTalk entry, so
        // result 1 can only come from non-students.
        final String[] menu = (!isStudent) ? new String[]{getString(R.string.button_invite_kakao), getString(R.string.button_invite_sms)}
                                         : new String[]{getString(R.string.button_invite_kakao)};

        PopupDialog.showList(getActivity(), "", menu, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int result) {
                // The raw popup index is passed on, and inviteAction ignores values that are
                // neither 0 nor 1, such as a negative result on dismiss.
                inviteAction(result);
            }
        });

    }

    /**
     * Opens the messaging app addressed to the member's mobile number with the invite text filled
     * in; any failure is only printed.
     */
    private void smsAction(){
        try{
            Uri uri = Uri.parse("smsto:" + mData.getMobile());
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", getString(R.string.msg_invite));
            getActivity().startActivity(it);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void inviteAction(int result){
        try
        {
            switch(result)
            {
            case 0: //카카오톡 설치유도 문자 발송
                try
                {
                    // Builds a KakaoTalk message with the invite text and an install button that
                    // carries an iOS market action and an Android market link built from this
                    // app's package name.
                    KakaoLink kakaoLink = KakaoLink.getKakaoLink(getActivity());
                    KakaoTalkLinkMessageBuilder messageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
                    messageBuilder.addText(getString(R.string.msg_invite_kakao));
                    messageBuilder.addAppButton(getString(R.string.button_invite_kakao_install), new AppActionBuilder()
                    .addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder()
                    .setMarketParam(Constants.MARKET_URL_IOS)
                    .build())
                    .addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
                    .setMarketParam("market://details?id="+getActivity().getPackageName())
                    .build())
                    .build());

                    kakaoLink.sendMessage(messageBuilder.build(), getActivity());

                    // The caution toast is shown only after sendMessage returns without throwing.
                    ToastUtil.shortToast(getActivity(), R.string.msg_invite_kakao_caution);
                }catch (KakaoParameterException e)
                {
                    e.printStackTrace();
                }
                break;

            case 1: //SMS
                smsAction();
                break;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void snsAction(String url){

        try{
            // If no activity can handle the URL or starting it throws, the catch shows the
            // invalid-URL toast.
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getActivity().startActivity(it);
        }
        catch(Exception e){
            ToastUtil.shortToast(getActivity(), R.string.error_url);
        }

    }

    /**
     * Passes the online photo URL, not the offline cached file, to PhotoActivity under the "data"
     * key.
     */
    private void zoomAction(){
        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        intent.putExtra("data", mData.getViewphotourl());
        startActivity(intent);
    }
}
