/*
 * Shows a list of faculty members built from the "data" fragment argument, with name search and a
 * selection mode for sending SMS or mail, tagging, or saving to contacts. onViewCreated builds the
 * adapter, wires every button to one click listener, and fills the adapter from
 * API_GetFacultyList. An action button enters selection mode with a MODE_* value, and the confirm
 * button runs nextPhase. nextPhase acts on the selected members according to that mode and then
 * leaves selection mode. For tagging, the selected members kept in selectMemberDatas are posted
 * with the tags chosen in the tag popup, and the private tags in the server reply are written back
 * into those same member objects.
 */
package com.dorvivia.mobilecontact.fragment.professorlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_GetFacultyList;
import com.dorvivia.mobilecontact.api.API_SetPrivateTag;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.MajorData;
import com.dorvivia.mobilecontact.dto.ResponseTagData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.dto.TagResultData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupTag;
import com.dorvivia.mobilecontact.utils.ContactSaveAsync;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ProfessorListFragment extends BaseFragment {

    private AQuery mAQuery;
    private EditText nameSearchEditText;
    private Button searchButton;

    private Button sendSmsButton;
    private Button sendMailButton;
    private Button exportContactButton;
    private Button addTagButton;
    private Button deselectAllButton;
    private Button cancelButton;
    private Button confirmButton;

    private LinearLayout selectCountLinearLayout;
    private LinearLayout confirmLinearLayout;
    private LinearLayout bottomLinearLayout;

    private TextView selectCountTextView;

    private ListView listView;
    private ProfessorListAdapter mAdapter;

    /**
     * Holds the "data" argument; it is used only to tell the adapter whether the list was opened
     * from a MajorData.
     */
    private Object mData;

    /**
     * selectMode tracks whether the selection UI is shown; mCurrentMode is one of the MODE_*
     * values while selecting and 0 otherwise, and it chooses both the count label in onCheckCount
     * and the action in nextPhase.
     */
    private boolean selectMode;
    private int mCurrentMode;
    public static final int MODE_SMS = 1;
    public static final int MODE_MAIL = 2;
    public static final int MODE_TAG = 3;
    public static final int MODE_SAVE = 4;

    /**
     * Set in nextPhase and read later by the tag popup listener, its network callback and the
     * contact-save dialog, all of which run after nextPhase has already left selection mode.
     */
    private ArrayList<FacultyData> selectMemberDatas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__member_list, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIHelper.mappingViews(this);

        mAQuery = new AQuery(getActivity());
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments bundle.
        mData = getArguments().getSerializable("data");

        // The second argument is true only when the argument object is a MajorData; a tapped item
        // opens the detail list titled with that item's major name.
        mAdapter = new ProfessorListAdapter(getActivity(), mData instanceof MajorData) {
            @Override
            public void onItemClick(ArrayList<FacultyData> items, int position) {
                String title = items.get(position).getMajorName();
                ((MainActivity)getActivity()).setProfessorDetailListFragment(items, position, title);
            }

            @Override
            public void onCheckCount(int count) {
                // Mode 0 (not selecting) leaves the count text untouched; tag and save modes share
                // the generic count string.
                switch (mCurrentMode){
                    case MODE_SMS:
                        mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_sms_count), count));
                        break;
                    case MODE_MAIL:
                        mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_mail_count), count));
                        break;
                    case MODE_TAG:
                    case MODE_SAVE:
                        mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_count), count));
                        break;
                    default:
                        break;
                }
            }
        };

        // The adapter must be attached before requestData, which fills it.
        listView.setAdapter(mAdapter);
        setLayout();
        requestData();
    }

    /**
     * Returns true after leaving selection mode so the back press ends there; returns false when
     * already in normal mode.
     */
    public boolean goBack() {
        if (selectMode) {
            setSelectMode(false, 0);
            return true;
        } else {
            return false;
        }
    }

    private void setLayout() {
        String title = getArguments().getString("title");
        if(Common.isNotNullString(title)){
            ((MainActivity)getActivity()).setTitleText(title);
        }

        // 회원 학생일 경우 SMS, MAIL, 연락처 저장하기 버튼 보여주지 않는다.
        if("student".equalsIgnoreCase(PreferUtil.getPreferences(getActivity(), "memberType"))){
            mAQuery.id(sendSmsButton).gone();
            mAQuery.id(sendMailButton).gone();
            mAQuery.id(exportContactButton).gone();
        }

        // All buttons share clickListener, which dispatches on the clicked view's id.
        mAQuery.id(searchButton).clicked(clickListener);

        mAQuery.id(sendSmsButton).clicked(clickListener);
        mAQuery.id(sendMailButton).clicked(clickListener);
        mAQuery.id(exportContactButton).clicked(clickListener);
        mAQuery.id(addTagButton).clicked(clickListener);
        mAQuery.id(confirmButton).clicked(clickListener);
        mAQuery.id(cancelButton).clicked(clickListener);
        mAQuery.id(deselectAllButton).clicked(clickListener);
    }

    private void requestData() {
        // Reads the same "data" argument that onViewCreated stored in mData.
        Serializable objItem = getArguments().getSerializable("data");

        API_GetFacultyList facultyList = new API_GetFacultyList(getActivity(), objItem);
        ArrayList<FacultyData> datas = facultyList.getList();
        mAdapter.setMemberList(datas);
    }

    private void searchAction() {

        // Filters the adapter with the typed text, then hides the keyboard using the search
        // field's window token.
        String search = mAQuery.id(nameSearchEditText).getText().toString();
        mAdapter.searchList(search);
        hideSoftKeyboard(mAQuery.id(nameSearchEditText).getView());
    }

    /**
     * The mode is stored before the adapter is told, so the adapter's count callbacks already see
     * the new mode. On entry, the count reads zero using the generic string whatever the mode. On
     * exit, the toggle label is reset to "select all", selections are cleared, the confirm row
     * becomes invisible (keeping its space) and the bottom bar returns.
     */
    private void setSelectMode(boolean selectMode, int mode) {
        mCurrentMode = mode;
        mAdapter.setSelectMode(selectMode, mCurrentMode);
        if (selectMode) {
            this.selectMode = true;
            mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_count), 0));
            mAQuery.id(selectCountLinearLayout).visible();
            mAQuery.id(confirmLinearLayout).visible();
            mAQuery.id(bottomLinearLayout).gone();
        } else {
            this.selectMode = false;
            mAQuery.id(deselectAllButton).text(getString(R.string.button_select_all));
            mAdapter.setAllDeselect();
            mAQuery.id(selectCountLinearLayout).gone();
            mAQuery.id(confirmLinearLayout).invisible();
            mAQuery.id(bottomLinearLayout).visible();
        }
    }

    /**
     * One entry per item, in list order, holding whatever getEmail returns for that item.
     */
    private String[] getEmailArr(ArrayList<FacultyData> items){
        String[] arrEmail = new String[items.size()];
        for(int i= 0; i < items.size(); i++){
            arrEmail[i] = items.get(i).getEmail();
        }
        return arrEmail;
    }

    /**
     * 이메일 보낵
     */
    private void emailAction(ArrayList<FacultyData> items){
        // The recipients go in EXTRA_EMAIL, and the user picks the mail app from a chooser.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, getEmailArr(items));
        getActivity().startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }

    /**
     * 개인 Phone Message 보낵
     */
    private  void smsNotFreeAction(ArrayList<FacultyData> items){

        // Each mobile is followed by a semicolon; for mobiles 010-1111 and 010-2222 the URI
        // becomes "smsto:010-1111;010-2222;", with a trailing separator.
        StringBuilder body = new StringBuilder();
        for(FacultyData item:items){
            body.append(item.getMobile()).append(";");
        }

        Uri uri = Uri.parse("smsto:" + body.toString());
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(it);
    }

    /**
     * With nothing selected, a toast is shown and selection mode stays on so the user can still
     * pick members.
     */
    private void nextPhase() {
        selectMemberDatas = mAdapter.getSelectedDatas();
        if (selectMemberDatas.size() > 0) {
            switch (mCurrentMode) {
                case MODE_SMS:
                    // SMS routing: in offline mode the phone's own messaging app is used; online,
                    // the free-SMS screen receives the mobile numbers when "freesmsable" is set,
                    // and otherwise the phone app is used.
                    if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")){
                        // 오프라인 모드 경우 개인 phone Message 사용
                        smsNotFreeAction(selectMemberDatas);
                    }else{
                        if(PreferUtil.getPreferencesBoolean(getActivity(), "freesmsable")){
                            // 무료 SMS 사용 가능 시 FreeSms 화면에서 보낸다.
                            ArrayList<String> tmpList = new ArrayList<>();
                            for(FacultyData item: selectMemberDatas){
                                tmpList.add(item.getMobile());
                            }
                            ((MainActivity)getActivity()).setFreeSmsFragment(tmpList);
                        }else{
                            smsNotFreeAction(selectMemberDatas);
                        }
                    }
                    break;
                case MODE_MAIL:
                    emailAction(selectMemberDatas);
                    break;
                case MODE_TAG:
                    // The tag popup starts with no preset tags; its result is handled by
                    // onResultListener, which reads selectMemberDatas.
                    PopupTag.showDialogTag(getActivity(), null, onResultListener);
                    break;
                case MODE_SAVE:
                    String strMsg = getActivity().getString(R.string.contact_save_caution);
                    PopupDialog.showConfirm(getActivity(), "", strMsg, new PopupDialog.OnPopupCloseListener() {
                        @Override
                        public void OnClose(final int nCode) {
                            // Only BUTTON_OK starts the contact save; any other close code does
                            // nothing.
                            if(nCode == PopupDialog.BUTTON_OK){
                                // The save starts only on BUTTON_OK and uses the title text at the
                                // moment the dialog closes.
                                new ContactSaveAsync(getActivity(),
                                        ((MainActivity)getActivity()).getTitleText(),
                                        selectMemberDatas,
                                        true).execute();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            // Runs right after dispatch, before any popup or dialog has closed, which is why those
            // callbacks use selectMemberDatas rather than the adapter's selection.
            setSelectMode(false, 0);
        } else {
            ToastUtil.shortToast(getActivity(), R.string.msg_please_select);
        }
    }

    public void hideSoftKeyboard(View view) {
        // The input method service comes from the view's own context.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.searchButton:
                    searchAction();
                    break;
                case R.id.sendSmsButton:
                    setSelectMode(true, MODE_SMS);
                    break;
                case R.id.sendMailButton:
                    setSelectMode(true, MODE_MAIL);
                    break;
                case R.id.exportContactButton:
                    setSelectMode(true, MODE_SAVE);
                    break;
                case R.id.addTagButton:
                    // Tagging needs the server, so in offline mode only an error toast is shown
                    // and selection mode is not entered.
                    if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
                        ToastUtil.shortToast(getActivity(), R.string.error_offline);
                    } else {
                        setSelectMode(true, MODE_TAG);
                    }
                    break;
                case R.id.confirmButton:
                    nextPhase();
                    break;
                case R.id.cancelButton:
                    setSelectMode(false, 0);
                    break;
                case R.id.deselectAllButton:
                    // Which action runs is decided by the button's current label, so every path
                    // that changes the selection must also reset the label, as setSelectMode does
                    // on exit.
                    if (mAQuery.id(deselectAllButton).getText().toString().equals(getString(R.string.button_select_all))) {
                        mAdapter.setAllSelect();
                        mAQuery.id(deselectAllButton).text(getString(R.string.button_deselect_all));
                    } else {
                        mAdapter.setAllDeselect();
                        mAQuery.id(deselectAllButton).text(getString(R.string.button_select_all));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener() {

        @Override
        public void onResult(ArrayList<TagData> selectedTags) {
            // An empty popup result sends nothing.
            if (selectedTags.size() == 0) {
                return;
            }
            ArrayList<String> newTags = new ArrayList<String>();
            ArrayList<String> tags = new ArrayList<String>();
            // A tag with no id is new and is sent by name under newtag[]; a tag with an id already
            // exists and is sent by id under tagid[].
            for (TagData data : selectedTags) {
                if (Common.isNullString(data.getTagid())) {
                    newTags.add(data.getTag());
                } else {
                    tags.add(data.getTagid());
                }
            }
            HashMap<String, Object> rawMap = new HashMap<String, Object>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // scode is the hash of the device's phone number; certno and userid come from saved
            // preferences.
            params.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
            params.add(new BasicNameValuePair("scode", Common.getHash(Common
                    .getPhoneNumber(getActivity()))));
            params.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(
                    getActivity(),
                    "certNo")));
            params.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(
                    getActivity(),
                    "userId")));

            // The repeated key "memberidx[]" carries one value per selected member.
            for (FacultyData member : selectMemberDatas) {
                params.add(new BasicNameValuePair("memberidx[]", member.getMemberidx()));
            }

            // An empty list is still sent as one empty value so the key is always present. For
            // example, two existing tags and no new ones give tagid[]=a, tagid[]=b and newtag[]=
            // with an empty value.
            if (tags.size() == 0) {
                params.add(new BasicNameValuePair("tagid[]", ""));
            } else {
                for (String tag : tags) {
                    params.add(new BasicNameValuePair("tagid[]", tag));
                }
            }
            if (newTags.size() == 0) {
                params.add(new BasicNameValuePair("newtag[]", ""));
            } else {
                for (String newTag : newTags) {
                    params.add(new BasicNameValuePair("newtag[]", newTag));
                }
            }

            // If encoding fails, "%entity" is never put into rawMap, but the request below is
            // still made with that map.
            try {
                HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                rawMap.put("%entity", entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Sends the form as the SET_GROUP_TAG transaction; the reply arrives in onReceived
            // with the success flag and the JSON body.
            new NetworkMgr(getActivity(), TR_ID.SET_GROUP_TAG, rawMap, new NetworkBridge() {
                @Override
                public void onReceived(boolean success, TR_ID trId, JSONObject object) {
                    if (success) {
                        if (trId == TR_ID.SET_GROUP_TAG) {
                            ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);
                            String jsonString = object.toString();
                            Gson gson = new Gson();
                            // For each result entry, the first selected member with the same
                            // memberidx takes that entry's privatetag; entries that match no
                            // selected member are ignored.
                            ResponseTagData data = gson.fromJson(jsonString, ResponseTagData.class);
                            for(TagResultData item: data.getData()){
                                for(FacultyData tmpData: selectMemberDatas){
                                    if(tmpData.getMemberidx().equals(item.getMemberidx())){
                                        tmpData.setPrivatetag(item.getPrivatetag());
                                        break;
                                    }
                                }
                            }
                            // Passes the updated members, with their new private tags, on as
                            // faculty type.
                            new API_SetPrivateTag(getActivity(), API_SetPrivateTag.TYPE_FACULTY,
                                    selectMemberDatas);
                        }
                    } else {
                        // On failure, the server's "errmsg" text is shown when a body came back,
                        // and a generic network error otherwise.
                        if (object != null) {
                            ToastUtil.shortToast(getActivity(),
                                    JsonUtil.getJsonString(object, "errmsg"));
                        } else {
                            ToastUtil.shortToast(getActivity(), R.string.error_network);
                        }
                    }
                }
            });
        }
    };
}
