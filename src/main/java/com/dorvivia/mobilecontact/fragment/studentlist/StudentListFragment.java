/*
 * Shows the students of one class, passed in the "data" argument, in an indexed list that can be
 * searched by name and, for CBA and MBA courses, filtered by student type. The list comes from
 * local storage when offline mode is on or the "isFavorite" argument is set; otherwise it comes
 * from a GET_STUDENTS request and is sorted by Sort4Name. The bottom buttons put the adapter into
 * a selection mode (SMS, mail, tag or contact save), and the confirm button sends the chosen
 * students on through nextPhase. The favorite button sends UPDATE_FAVORITE, and adding a favorite
 * then triggers a class and student resync, with an optional photo download. Every NetworkMgr
 * reply except tag registration comes back to onReceived, which branches on the TR_ID.
 */
package com.dorvivia.mobilecontact.fragment.studentlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_GetStudentList;
import com.dorvivia.mobilecontact.api.API_SetPrivateTag;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.MyCourseData;
import com.dorvivia.mobilecontact.dto.ResponseClassData;
import com.dorvivia.mobilecontact.dto.ResponseStudentData;
import com.dorvivia.mobilecontact.dto.ResponseTagData;
import com.dorvivia.mobilecontact.dto.StudentClassData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.StudentTypeData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.dto.TagResultData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.dorvivia.mobilecontact.popup.PopupTag;
import com.dorvivia.mobilecontact.utils.ContactSaveAsync;
import com.dorvivia.mobilecontact.utils.PhotoSaveAsync;
import com.google.gson.Gson;
import com.library.indexlistview.IndexableListView;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Serves as its own NetworkBridge, so each request that passes this fragment as the bridge is
 * answered in onReceived.
 */
public class StudentListFragment extends BaseFragment implements NetworkBridge {

    /**
     * Selection-mode codes handed to the adapter and kept in mCurrentMode; 0 means no selection
     * mode is active.
     */
    public static final int MODE_SMS = 1;
    public static final int MODE_MAIL = 2;
    public static final int MODE_TAG = 3;
    public static final int MODE_SAVE = 4;

    private EditText nameSearchEditText;
    private Button searchButton;
    private IndexableListView listView;
    private TextView selectCountTextView;
    private TextView tvResultCount;

    private ImageView ivFilter;
    private LinearLayout frameCheckBox;
    private RelativeLayout frameSelectCb;

    private LinearLayout selectCountLinearLayout;
    private Button sendSmsButton;
    private Button sendMailButton;
    private Button exportContactButton;;
    private Button addTagButton;
    private LinearLayout bottomLinearLayout;

    private LinearLayout confirmLinearLayout;
    private Button confirmButton;
    private Button cancelButton;
    private Button deselectAllButton;
    private Button favoriteButton;

    /**
     * The list adapter is built in onViewCreated only after checkSameClass has run, because it
     * receives isSameClass in its constructor.
     */
    private StudentListAdapter mAdapter;
    private ClassData mData;
    private AQuery mAQuery;

    /**
     * True while the bottom bar is swapped for the confirm bar; goBack reads it to decide whether
     * to consume the back press.
     */
    private boolean selectMode;
    /**
     * Current mode code, which onCheckCount and nextPhase read; set back to 0 whenever selection
     * mode ends.
     */
    private int mCurrentMode;
    /**
     * Set when the shown class matches one of the user's own courses; it hides the favorite button
     * and is passed to the adapter.
     */
    private boolean isSameClass;
    /**
     * Favorite state of this class, first read from stored class data and then flipped only after
     * a successful UPDATE_FAVORITE reply.
     */
    private boolean isFavoriteClass;
    /**
     * Students picked at confirm time, kept in a field because the tag popup and the contact-save
     * dialog read it later from their callbacks.
     */
    private ArrayList<StudentData> selectMemberDatas;
    /**
     * Set by the photo-download dialog before the favorite request is sent; the GET_STUDENT_UPDATE
     * reply reads it and then clears it.
     */
    private boolean isPhotoSave;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__member_student_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the view fields from the inflated layout, so it must run before any field below is
        // used.
        UIHelper.mappingViews(this);

        mAQuery = new AQuery(getActivity());
        // The "data" argument must hold a serialized ClassData; every request and match in this
        // fragment uses its course, subcourse and classnumber.
        mData = (ClassData) getArguments().getSerializable("data");
        checkSameClass();

        mAdapter = new StudentListAdapter(getActivity(), mData, isSameClass) {
            @Override
            public void onItemClick(ArrayList<StudentData> members, int pos) {
                ((MainActivity)getActivity()).setStudentDetailListFragment(members, pos, StudentListFragment.this.mData);
            }

            // Updates the selection counter with the wording of the active mode; in mode 0 the
            // text is left as it is.
            @Override
            public void onCheckCount(int count) {
                if(mCurrentMode == MODE_SMS) {
                    mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_sms_count), count));
                } else if(mCurrentMode == MODE_MAIL) {
                    mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_mail_count), count));
                } else if(mCurrentMode == MODE_TAG || mCurrentMode == MODE_SAVE) {
                    mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_count), count));
                }
            }

            // The "All" wording is used only when every student-type checkbox is checked. With no
            // checkboxes, as for courses other than CBA and MBA, the loop does not run and the
            // "All" wording is used.
            @Override
            public void onResultCount(int count) {
                boolean isAll = true;
                for(int i = 0 ; i < frameCheckBox.getChildCount() ; i++) {
                    CheckBox cb = ((CheckBox)frameCheckBox.getChildAt(i).findViewById(R.id.cb));
                    if(!cb.isChecked()) {
                        isAll = false;
                    }
                }

                if(isAll) {
                    if(Common.isKorean(getActivity())) {
                        tvResultCount.setText("전체 " + count + "명");
                    } else {
                        tvResultCount.setText("All " + count + "members");
                    }
                } else {
                    if(Common.isKorean(getActivity())) {
                        tvResultCount.setText("조회결과 " + count + "명");
                    } else {
                        tvResultCount.setText("Searched " + count + "members");
                    }
                }

            }
        };

        // Fast scroll works with the index bar that IndexableListView draws.
        listView.setAdapter(mAdapter);
        listView.setFastScrollEnabled(true);

        setLayout();

        // Must come after the adapter is attached, because the offline path fills the adapter at
        // once.
        requestData();
    }

    /**
     * Returns true when the back press was used to leave selection mode, and false when the caller
     * should handle it.
     */
    public boolean goBack() {
        if(selectMode) {
            setSelectMode(false, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires one shared click listener to every button and builds the student-type filter. The
     * favorite button is set up here, after checkSameClass has already run in onViewCreated.
     */
    private void setLayout(){

        mAQuery.id(searchButton).clicked(clickListener);
        mAQuery.id(sendSmsButton).clicked(clickListener);
        mAQuery.id(sendMailButton).clicked(clickListener);
        mAQuery.id(exportContactButton).clicked(clickListener);
        mAQuery.id(addTagButton).clicked(clickListener);
        mAQuery.id(confirmButton).clicked(clickListener);
        mAQuery.id(cancelButton).clicked(clickListener);
        mAQuery.id(deselectAllButton).clicked(clickListener);
        mAQuery.id(favoriteButton).clicked(clickListener);
        mAQuery.id(nameSearchEditText).getEditText().setOnEditorActionListener(editorActionListener);

        setFavoriteButton();

        // Only CBA and MBA classes get type checkboxes, read from the type list stored for that
        // course. Every other course hides the filter header and panel.
        if("CBA".equals(mData.getCourse()) || "MBA".equals(mData.getCourse())) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ArrayList<StudentTypeData> studentTypes = null;
            if("MBA".equals(mData.getCourse())) {
                studentTypes = SnappyDbMgr.getMbaSTypeList(getActivity());
            } else {
                studentTypes = SnappyDbMgr.getCbaSTypeList(getActivity());
            }
            // Each checkbox starts checked, so the first filter pass includes every type. Its tag
            // holds the stype code that changeListener reads back.
            for(StudentTypeData data : studentTypes) {
                View v = inflater.inflate(R.layout.item__student_type, null);
                CheckBox cb = (CheckBox)v.findViewById(R.id.cb);
                cb.setText(Common.isKorean(getActivity()) ? data.getSname() : data.getSname_en());
                cb.setChecked(true);
                cb.setOnCheckedChangeListener(changeListener);
                cb.setTag(data.getStype());
                frameCheckBox.addView(v);
            }

        } else {
            frameSelectCb.setVisibility(View.GONE);
            frameCheckBox.setVisibility(View.GONE);
        }

        // The header click toggles the checkbox panel and flips the arrow icon to match.
        frameSelectCb.setOnClickListener(clickListener);
    }

    /**
     * Sets isSameClass when a stored course of the user has the same course and classnumber,
     * ignoring case. If this class has a subcourse, that must match as well. For example, course
     * "MBA", class "3" and an empty subcourse match any stored MBA class 3, whatever its
     * subcourse.
     */
    private void checkSameClass(){
        ArrayList<MyCourseData> list = SnappyDbMgr.getMyCourseData(getActivity());
        for(MyCourseData li : list) {
            if(mData.getCourse().equalsIgnoreCase(li.getCourse()) && mData.getClassnumber().equalsIgnoreCase(li.getClassnumber()) ) {


                if(Common.isNotNullString(mData.getSubcourse())) {
                    if(mData.getSubcourse().equalsIgnoreCase(li.getSubcourse())) {
                        isSameClass = true;
                    }
                } else {
                    isSameClass = true;
                }
            }
        }
    }

    /**
     * The button is made visible first and then hidden for the user's own class. The stored class
     * with the same course, subcourse and classnumber then decides the icon: favyn "y" sets
     * isFavoriteClass and shows the remove-favorite drawable.
     */
    private void setFavoriteButton() {
        mAQuery.id(favoriteButton).visible();
        if(isSameClass) {
            mAQuery.id(favoriteButton).gone();
        }

        ArrayList<ClassData> list = SnappyDbMgr.getClassData(getActivity());
        for(ClassData data : list) {
            if(data.getCourse().equalsIgnoreCase(mData.getCourse()) &&
                    data.getSubcourse().equalsIgnoreCase(mData.getSubcourse()) &&
                    data.getClassnumber().equalsIgnoreCase(mData.getClassnumber())) {
                if(data.getFavyn().equalsIgnoreCase("y")) {
                    isFavoriteClass = true;
                    Drawable top = getActivity().getResources().getDrawable(R.drawable.btn__out_favorite);
                    mAQuery.id(favoriteButton).getButton().setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    break;
                }
            }
        }
    }

    /**
     * The local path puts the stored list straight into the adapter without sorting. The network
     * path sends the three class keys and sorts the result in onReceived.
     */
    private void requestData() {
        if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode") || getArguments().getBoolean("isFavorite")) {
            mAdapter.setMemberList(new API_GetStudentList(getActivity(), mData).getList());
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("course", mData.getCourse());
            params.put("subcourse", mData.getSubcourse());
            params.put("classnumber", mData.getClassnumber());
            new NetworkMgr(getActivity(), TR_ID.GET_STUDENTS, params, this);
        }
    }

    /**
     * Blocked in offline mode. The mode parameter is "del" when the class is already a favorite
     * and "add" otherwise. When photo-save mode is on, adding first asks the user, and only the
     * confirm button sends the request.
     */
    private void requestFavoriteAction() {

        if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            ToastUtil.shortToast(getActivity(), R.string.error_offline);
        } else {
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("course", mData.getCourse());
            params.put("subcourse", mData.getSubcourse());
            params.put("classnumber", mData.getClassnumber());
            params.put("mode", isFavoriteClass ? "del" : "add");
            if(!isFavoriteClass) {
                boolean isPhotoSaveMode = PreferUtil.getPreferencesBoolean(getActivity(), "photoSaveMode");
                if(isPhotoSaveMode) {
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog))
                            .setCancelable(false)
                            .setTitle(R.string.button_add_favorite)
                            .setMessage(R.string.msg_image_download_caution)
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The flag must be set before the request, so that the later
                                    // GET_STUDENT_UPDATE reply knows to download photos.
                                    isPhotoSave = true;
                                    new NetworkMgr(getActivity(), TR_ID.UPDATE_FAVORITE, params, StudentListFragment.this);
                                }
                            })
                            .setNegativeButton(R.string.button_cancel, null)
                            .setNeutralButton(R.string.button_setting, new DialogInterface.OnClickListener() {
                                // The neutral button opens the app-use settings screen without
                                // sending the favorite request.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_APP_USE_SETTING);
                                }
                            })
                            .show();
                } else {
                    // Adding without photo-save mode sends the request at once, so isPhotoSave
                    // stays false.
                    new NetworkMgr(getActivity(), TR_ID.UPDATE_FAVORITE, params, StudentListFragment.this);
                }

            } else {
                // Removing a favorite needs no confirmation.
                new NetworkMgr(getActivity(), TR_ID.UPDATE_FAVORITE, params, StudentListFragment.this);
            }
        }
    }

    /**
     * Sends an empty parameter map and shows the sync progress text. The reply replaces the stored
     * class data.
     */
    private void requestClassData(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        new NetworkMgr(getActivity(), TR_ID.GET_CLASSES, params, this, R.string.progeress_sync);
    }

    /**
     * Sends an empty parameter map. The reply replaces the stored students and may start the photo
     * download.
     */
    private void requestStudentData(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        new NetworkMgr(getActivity(), TR_ID.GET_STUDENT_UPDATE, params, this, R.string.progeress_sync);
    }

    /**
     * The button and the keyboard search action share this method, so both filter the adapter by
     * the same keyword and close the keyboard.
     */
    private void searchAction() {
        String keyword = mAQuery.id(nameSearchEditText).getText().toString();
        mAdapter.searchList(keyword);
        hideSoftKeyboard(mAQuery.id(nameSearchEditText).getEditText());
    }

    /**
     * Entering a mode shows the counter at 0 and swaps the bottom bar for the confirm bar. Leaving
     * clears every selection and resets the select-all label, so the next session starts in the
     * select-all state.
     */
    private void setSelectMode(boolean isSelect, int mode){
        mCurrentMode = mode;
        mAdapter.setSelectMode(isSelect, mode);
        if(isSelect) {
            selectMode = true;
            mAQuery.id(selectCountTextView).text(String.format(getString(R.string.select_count), 0));
            mAQuery.id(selectCountLinearLayout).visible();
            mAQuery.id(confirmLinearLayout).visible();
            mAQuery.id(bottomLinearLayout).gone();
        } else {
            selectMode = false;
            mAQuery.id(deselectAllButton).text(getString(R.string.button_select_all));
            mAdapter.setAllDeselect();
            mAQuery.id(selectCountLinearLayout).gone();
            mAQuery.id(confirmLinearLayout).invisible();
            mAQuery.id(bottomLinearLayout).visible();
        }
    }

    /**
     * Builds an array in list order with one entry per student, as EXTRA_EMAIL expects.
     */
    private String[] getEmailArr(ArrayList<StudentData> tmp) {
        String[] emails = new String[tmp.size()];
        for(int i = 0;i<tmp.size();i++){
            emails[i] = tmp.get(i).getEmail();
        }
        return emails;
    }


    /**
     * Sends the addresses as recipients of an ACTION_SEND intent and lets the user pick the mail
     * app from a chooser.
     */
    private void emailAction(ArrayList<StudentData> members) {

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, getEmailArr(members));
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    /**
     * Joins every mobile number with a trailing ";" into one smsto: URI. For example, numbers A
     * and B give "smsto:A;B;", and the system SMS app opens with both recipients.
     */
    private void smsNotFreeAction(ArrayList<StudentData> members) {
        StringBuilder sb = new StringBuilder();
        for(StudentData data : members){
            sb.append(data.getMobile()).append(";");
        }

        Uri smsUri = Uri.parse("smsto:" + sb.toString());
        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsUri);
        startActivity(smsIntent );
    }

    /**
     * Reads the selection from the adapter and acts on it for the current mode. With an empty
     * selection it only shows a toast and stays in selection mode. Otherwise it leaves selection
     * mode right after starting the action, while the dialogs and popups keep working from
     * selectMemberDatas.
     */
    private void nextPhase() {
        selectMemberDatas = mAdapter.getSelectedDatas();
        if(selectMemberDatas.size() > 0) {

            switch (mCurrentMode) {
                case MODE_SMS:
                    // Offline mode always uses the system SMS app. Online, the "freesmsable"
                    // preference chooses between the in-app free SMS screen, which gets the mobile
                    // numbers, and the system app.
                    if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
                        smsNotFreeAction(selectMemberDatas);
                    } else {
                        if(PreferUtil.getPreferencesBoolean(getActivity(), "freesmsable")) {
                            ArrayList<String> mobiles = new ArrayList<String>();
                                    for(StudentData data : selectMemberDatas) {
                                        mobiles.add(data.getMobile());
                                    }
                            ((MainActivity)getActivity()).setFreeSmsFragment(mobiles);
                        } else {
                            smsNotFreeAction(selectMemberDatas);
                        }
                    }
                    break;

                case MODE_MAIL:
                    emailAction(selectMemberDatas);
                    break;

                case MODE_TAG:
                    // The tag popup returns its choice to onResultListener, which tags
                    // selectMemberDatas.
                    PopupTag.showDialogTag(getActivity(), null, onResultListener);
                    break;

                case MODE_SAVE:
                    PopupDialog.showConfirm(getActivity(), "", getActivity().getString(R.string.contact_save_caution), new PopupDialog.OnPopupCloseListener() {
                        @Override
                        public void OnClose(int result) {
                            if(result == PopupDialog.BUTTON_OK) {
                                // Runs only when the user confirms; the current title text is
                                // passed to ContactSaveAsync together with the chosen students.
                                new ContactSaveAsync(getActivity(), ((MainActivity)getActivity()).getTitleText(), selectMemberDatas, true).execute();
                            }
                        }
                    });
                    break;
            }

            setSelectMode(false, 0);
        } else {
            ToastUtil.shortToast(getActivity(), R.string.msg_please_select);
        }
    }

    /**
     * Uses the window token of the given view, so the view must be attached to a window.
     */
    public void hideSoftKeyboard(View target){
        InputMethodManager imm = (InputMethodManager)target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(target.getWindowToken(),0);
    }

    /**
     * One listener serves every button and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()){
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
                    // Tagging needs the server, so in offline mode a toast is shown and selection
                    // mode is not entered.
                    if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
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

                case R.id.frameSelectCb:
                    if(frameCheckBox.isShown()) {
                        frameCheckBox.setVisibility(View.GONE);
                        ivFilter.setImageResource(R.drawable.icon_arrow_2_down);
                    } else {
                        frameCheckBox.setVisibility(View.VISIBLE);
                        ivFilter.setImageResource(R.drawable.icon_arrow_2_up);
                    }
                    break;
                case R.id.deselectAllButton:
                    // The button's current label records which action comes next. Select-all swaps
                    // it to deselect-all, and the other way round.
                    if(mAQuery.id(deselectAllButton).getText().toString().equals(getString(R.string.button_select_all))) {
                        mAdapter.setAllSelect();
                        mAQuery.id(deselectAllButton).text(getString(R.string.button_deselect_all));
                    } else {
                        mAdapter.setAllDeselect();
                        mAQuery.id(deselectAllButton).text(getString(R.string.button_select_all));
                    }
                    break;

                case R.id.favoriteButton:
                    requestFavoriteAction();
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener =  new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves the default IME handling in place.
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchAction();
            }

            return false;
        }
    };

    /**
     * Every change rebuilds the full list of checked types from the panel and filters the adapter
     * again. If none are checked, an empty list is passed.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            ArrayList<StudentTypeData> stype = new ArrayList<StudentTypeData>();
            int count = frameCheckBox.getChildCount();
            for(int i = 0 ; i < count ; i++) {
                CheckBox cb = (CheckBox)frameCheckBox.getChildAt(i).findViewById(R.id.cb);
                if(cb.isChecked()) {
                    StudentTypeData data = new StudentTypeData();
                    data.setStype(cb.getTag().toString());
                    data.isChecked = cb.isChecked();
                    stype.add(data);
                }
            }
            mAdapter.searchList(mData, stype);
        }
    };

    /**
     * Splits the popup result into existing tags, which have a tagid, and new tags, which are
     * named only. It then posts a form-encoded request that tags every selected student. An empty
     * result does nothing.
     */
    private PopupTag.OnResultListener onResultListener = new PopupTag.OnResultListener() {
        @Override
        public void onResult(ArrayList<TagData> result) {
            if(result.size() == 0) return;

            ArrayList<String> newTags = new ArrayList<String>();
            ArrayList<String> tagIds = new ArrayList<String>();

            for(TagData data : result) {
                if(Common.isNullString(data.getTagid())) {
                    newTags.add(data.getTag());
                } else {
                    tagIds.add(data.getTagid());
                }
            }

            HashMap<String, Object> params = new HashMap<String, Object>();

            ArrayList<NameValuePair> nvs = new ArrayList<NameValuePair>();
            nvs.add(new BasicNameValuePair("lang", Common.getLocale(getActivity())));
            // scode is a hash of the device's phone number; certno and userid come from stored
            // preferences.
            nvs.add(new BasicNameValuePair("scode", Common.getHash(Common.getPhoneNumber(getActivity()))));
            nvs.add(new BasicNameValuePair("certno", PreferUtil.getPreferences(getActivity(), "certNo")));
            nvs.add(new BasicNameValuePair("userid", PreferUtil.getPreferences(getActivity(), "userId")));
            // Repeated "[]" names send each student and each tag as one element of an array field.
            // For example, one existing tag 7 and one new tag x give tagid[]=7 and newtag[]=x.
            for(StudentData data : selectMemberDatas) {
                nvs.add(new BasicNameValuePair("memberidx[]", data.getMemberidx()));
            }
            // An empty list is still sent as one empty value, so both array fields always appear
            // in the request.
            if(tagIds.size() == 0) {
                nvs.add(new BasicNameValuePair("tagid[]", ""));
            } else {
                for(String tagId : tagIds) {
                    nvs.add(new BasicNameValuePair("tagid[]", tagId));
                }
            }
            if(newTags.size() == 0) {
                nvs.add(new BasicNameValuePair("newtag[]", ""));
            } else {
                for(String tag : newTags) {
                    nvs.add(new BasicNameValuePair("newtag[]", tag));
                }
            }
            try {
                // The form entity is passed to NetworkMgr under the "%entity" key. If encoding
                // fails, the stack trace is printed and the request goes out without the entity.
                params.put("%entity", new UrlEncodedFormEntity(nvs, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // This reply uses its own bridge, so tag results never reach the fragment's
            // onReceived.
            new NetworkMgr(getActivity(), TR_ID.SET_GROUP_TAG, params, new NetworkBridge() {
                @Override
                public void onReceived(boolean success, TR_ID tr_id, JSONObject data) {
                    if(success) {
                        if(tr_id == TR_ID.SET_GROUP_TAG) {
                            ToastUtil.shortToast(getActivity(), R.string.msg_success_regist_tag);
                            ResponseTagData response = new Gson().fromJson(data.toString(), ResponseTagData.class);

                            // Copies each returned privatetag onto the selected student with the
                            // same memberidx, then passes the updated list to API_SetPrivateTag.
                            for(TagResultData resultData : response.getData()) {
                                for(StudentData sData : selectMemberDatas) {
                                    if(sData.getMemberidx().equals(resultData.getMemberidx())) {
                                        sData.setPrivatetag(resultData.getPrivatetag());
                                        break;
                                    }
                                }
                            }
                            new API_SetPrivateTag(getActivity(), API_SetPrivateTag.TYPE_STUDENT, selectMemberDatas);
                        }
                    } else {
                        // A failure shows the server's errmsg when a body came back, and a generic
                        // network error otherwise.
                        if(data != null) {
                            ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(data, "errmsg"));
                        } else {
                            ToastUtil.shortToast(getActivity(), R.string.error_network);
                        }
                    }
                }
            });
        }
    };

    /**
     * Handles every request that passed this fragment as its bridge, branching on the TR_ID.
     */
    @Override
    public void onReceived(boolean success, TR_ID tr_id, JSONObject data) {
        if(success) {
            if(tr_id == TR_ID.GET_STUDENTS) {
                // Only network results are sorted here; the local path in requestData sets its
                // list unsorted.
                ResponseStudentData response = new Gson().fromJson(data.toString(), ResponseStudentData.class);
                ArrayList<StudentData> list = response.getData();
                Collections.sort(list, new Sort4Name());
                mAdapter.setMemberList(list);
            } else if(tr_id == TR_ID.UPDATE_FAVORITE) {
                // The success reply flips the stored flag, so the icon and the follow-up steps
                // follow the new state.
                isFavoriteClass = !isFavoriteClass;
                if(isFavoriteClass) {
                    Drawable top = getActivity().getResources().getDrawable(R.drawable.btn__out_favorite);
                    mAQuery.id(favoriteButton).getButton().setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    // After adding, classes and students are synced again; their replies store the
                    // data and, if isPhotoSave is set, download photos.
                    requestClassData();
                    requestStudentData();
                } else {
                    // After removing, the matching stored class gets favyn "n" and the whole list
                    // is written back, so the next setFavoriteButton shows the add icon.
                    Drawable top = getActivity().getResources().getDrawable(R.drawable.btn__add_favorite);
                    top.setBounds(0, 0, 60, 60);
                    mAQuery.id(favoriteButton).getButton().setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    ArrayList<ClassData> list = SnappyDbMgr.getClassData(getActivity());
                    for(ClassData d : list) {
                        if(d.getCourse().equalsIgnoreCase(mData.getCourse()) &&
                                d.getSubcourse().equalsIgnoreCase(mData.getSubcourse()) &&
                                d.getClassnumber().equalsIgnoreCase(mData.getClassnumber())) {

                            d.setFavyn("n");
                            break;
                        }
                    }
                    SnappyDbMgr.putClassData(getActivity(), list);
                }
            } else if(tr_id == TR_ID.GET_CLASSES) {
                // Replaces the stored class list with the server's.
                ResponseClassData response = new Gson().fromJson(data.toString(), ResponseClassData.class);
                SnappyDbMgr.putClassData(getActivity(), response.getData());
            } else if(tr_id == TR_ID.GET_STUDENT_UPDATE) {
                ResponseStudentData response = new Gson().fromJson(data.toString(), ResponseStudentData.class);
                SnappyDbMgr.putStudentData(getActivity(), response.getData());

                // Collects the photo URL of each returned student who has a class with exactly the
                // same course, subcourse and classnumber. Each student is added at most once
                // because of the break.
                if(isPhotoSave) {
                    ArrayList<String> photoUrls = new ArrayList<String>();
                    for(StudentData d : response.getData()) {
                        for(StudentClassData cd : d.getClasses()) {
                            if(cd.getCourse().equals(mData.getCourse()) &&
                                    cd.getSubcourse().equals(mData.getSubcourse()) &&
                                    cd.getClassnumber().equals(mData.getClassnumber())) {
                                photoUrls.add(d.getViewphotourl());
                                break;
                            }
                        }
                    }

                    new PhotoSaveAsync(getActivity(), photoUrls, true).execute();
                    // Clearing the flag stops later student syncs from downloading photos again.
                    isPhotoSave = false;
                }
            }
        } else {
            // Failures of any request show the server errmsg when present, or a long network-error
            // toast otherwise.
            if(data != null) {
                ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(data, "errmsg"));
            } else {
                ToastUtil.longToast(getActivity(), R.string.error_network);
            }
        }
    }

    /**
     * Orders students by name with a locale Collator and breaks ties by birth. The Korean locale
     * uses the full name and checks for a tie on its first whitespace-separated word; any other
     * locale uses the English name and checks for an exact tie.
     */
    private class Sort4Name implements Comparator<StudentData> {
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(StudentData lhs, StudentData rhs) {
            int result = 0;
            // For example, two equal English names are ordered by their birth values.
            if(!Common.isKorean(getActivity())) {
                if(lhs.getName_en().compareTo(rhs.getName_en()) == 0) {
                    return mCollator.compare(lhs.getBirth(), rhs.getBirth());
                }
                return mCollator.compare(lhs.getName_en(), rhs.getName_en());
            } else {
                try {
                    // Names "Kim A" and "Kim B" share the first word "Kim", so they are ordered by
                    // birth, not by the rest of the name.
                    if(lhs.getName().split("\\s")[0].compareTo(rhs.getName().split("\\s")[0]) == 0) {
                        return mCollator.compare(lhs.getBirth(), rhs.getBirth());
                    }
                    result = mCollator.compare(lhs.getName(), rhs.getName());
                } catch (Exception e) {
                    // Any exception in the Korean branch falls back to a plain collator comparison
                    // of the full names.
                    return mCollator.compare(lhs.getName(), rhs.getName());
                }
            }
            return result;
        }
    }
}
