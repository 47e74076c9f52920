/*
 * Shows a list of faculty members as rows with a thumbnail, a name and an info text, and keeps a
 * per-member selection for bulk actions. setMemberList sets the full list, and searchList narrows
 * the visible list by name. Selection lives in each FacultyData.isSelected and is copied by
 * memberidx across the full list. Counts always cover the full list, even while a search hides
 * rows. Subclasses receive row taps through onItemClick and selection totals through onCheckCount.
 * setMemberList must run before searching, selecting or counting, because mOriginalList stays null
 * until then.
 */
package com.dorvivia.mobilecontact.fragment.professorlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class ProfessorListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The full list from setMemberList; searches never shrink it, and all counting and
     * selected-item lookups read it.
     */
    private ArrayList<FacultyData> mOriginalList;
    /**
     * The rows currently shown: either the same object as mOriginalList or a new filtered list
     * built by searchList.
     */
    private ArrayList<FacultyData> mMemberList;
    private Context mContext;
    private AQuery mAQuery;
    /**
     * One of the ProfessorListFragment MODE_ constants; it decides checkbox visibility and which
     * selection rules apply.
     */
    private int currentMode;
    private boolean isFreeMsg;
    private String myIdx;

    private boolean isSelectMode;
    private boolean isCourseList;

    public ProfessorListAdapter(Context context, boolean isCourse) {
        mContext = context;
        mMemberList = new ArrayList<FacultyData>();
        mAQuery = new AQuery(context);

        initData();
        // The own member index and the free-SMS flag are read once here, so later preference
        // changes are not seen by this adapter.
        myIdx = PreferUtil.getPreferences(mContext, "memberIdx");
        isFreeMsg = PreferUtil.getPreferencesBoolean(mContext, "freesmsable");
        isCourseList = isCourse;
    }

    private void initData() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setMemberList(ArrayList<FacultyData> list) {
        mMemberList = list;
        // Both fields point to the same list object, so a fresh list shows every member until the
        // next search.
        mOriginalList = list;
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on the name: key "Kim" becomes "kim" and matches "Park
     * Kim". A null or empty key restores the full list. Matching always starts from the full list,
     * so each search replaces the previous one instead of narrowing it.
     */
    public void searchList(String key) {
        if (key != null && !key.equals("")) {
            String keyword = key.toLowerCase();
            ArrayList<FacultyData> list = new ArrayList<FacultyData>();
            for (FacultyData data : mOriginalList) {
                String comp = data.getName();
                if (comp.toLowerCase().contains(keyword)) {
                    list.add(data);
                }
            }
            mMemberList = list;
        } else {
            mMemberList = mOriginalList;
        }
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean mode, int currentMode) {
        isSelectMode = mode;
        this.currentMode = currentMode;

        notifyDataSetChanged();
    }

    public void setAllDeselect() {
        // Walks the full list, so selections hidden by the current search are cleared too; the
        // total is reported as 0 without recounting.
        for (FacultyData data : mOriginalList) {
            data.isSelected = false;
            checkOriginalData(data, false);
        }
        onCheckCount(0);
        notifyDataSetChanged();
    }

    public void setAllSelect() {
        // Only rows that match the current search are selected, and the user's own row is skipped.
        // The 20-member SMS limit used for taps is not checked here.
        for (FacultyData data : mMemberList) {
            // 자기자신은 제외
            if (!data.getMemberidx().equals(myIdx)) {
                data.isSelected = true;
                checkOriginalData(data, true);
            }
        }
        // The reported total is recounted over the full list, so earlier selections hidden by the
        // search are included.
        checkCount(true);
        notifyDataSetChanged();
    }

    public ArrayList<FacultyData> getSelectedDatas() {
        ArrayList<FacultyData> list = new ArrayList<FacultyData>();
        // Reads the full list, so members selected before the current search are returned even if
        // they are not shown.
        for (FacultyData data : mOriginalList) {
            if (data.isSelected) {
                list.add(data);
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        if (mMemberList == null) {
            return 0;
        } else {
            return mMemberList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across searches.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ProfessorListAdapterHolder mHolder;
        // New row views get a holder that caches their child views in the tag; recycled views
        // reuse it, so every field must be set again below.
        if (view == null) {
            view = mInflater.inflate(R.layout.item__member_list, null);

            mHolder = new ProfessorListAdapterHolder();

            mHolder.thmubnail = (ImageView) view.findViewById(R.id.thumbnailImageView);
            mHolder.name = (TextView) view.findViewById(R.id.nameTextView);
            mHolder.info = (TextView) view.findViewById(R.id.infoTextView);
            mHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            mHolder.backgroud = (RelativeLayout) view.findViewById(R.id.backgroundRelativeLayout);

            view.setTag(mHolder);
        } else {
            mHolder = (ProfessorListAdapterHolder) view.getTag();
        }

        final FacultyData memberData = mMemberList.get(position);

        // Even positions (0, 2, 4 …) get bg__list_select and odd positions get bg__list_select_02,
        // which alternates the row shading.
        if (position == 0 || position % 2 == 0) {
            mAQuery.id(mHolder.backgroud).background(R.drawable.bg__list_select);
        } else {
            mAQuery.id(mHolder.backgroud).background(R.drawable.bg__list_select_02);
        }

        // 셋팅시작
        // 체크박스 visible, invisible
        if (isSelectMode) {
            // SMS and mail modes hide the checkbox for members with no mobile number or email.
            // INVISIBLE keeps the row layout the same width.
            switch (currentMode) {
                case ProfessorListFragment.MODE_SMS: // SMS
                    if (Common.isNotNullString(mMemberList.get(position).getMobile())) {
                        mAQuery.id(mHolder.checkBox).visible();
                    } else {
                        mAQuery.id(mHolder.checkBox).invisible();
                    }
                    break;
                case ProfessorListFragment.MODE_MAIL: // E-MAIL
                    if (Common.isNotNullString(mMemberList.get(position).getEmail())) {
                        mAQuery.id(mHolder.checkBox).visible();
                    } else {
                        mAQuery.id(mHolder.checkBox).invisible();
                    }
                    break;
                case ProfessorListFragment.MODE_TAG:
                case ProfessorListFragment.MODE_SAVE:
                    mAQuery.id(mHolder.checkBox).visible();
                    break;
                default:
                    break;
            }
        } else {
            mAQuery.id(mHolder.checkBox).invisible();
        }

        //ASYNC 처리
        if (PreferUtil.getPreferencesBoolean(mContext, "offlineMode")) {
            // Offline mode reads a cached photo from the app files directory under "/SNU/", named
            // by the MD5 of the view photo URL. The preference is read on every bind.
            String filePath = mContext.getFilesDir().getAbsolutePath() + "/SNU/";
            String fileName = memberData.getViewphotourl();
            String encrypted = MD5Crypto.encrypt(fileName);
            File file = new File(filePath + encrypted);

            mAQuery.id(mHolder.thmubnail).image(file, true, 200, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    // When the file is missing or cannot be decoded, the row shows the no-image
                    // placeholder instead of keeping an image from a recycled view.
                    if (bm == null) {
                        iv.setImageResource(R.drawable.ic_noimg_list);
                    }
                }
            });
        } else {
            // Online mode loads the photo URL with memory and file caching at a target width of
            // 200, with the same placeholder as fallback.
            mAQuery.id(mHolder.thmubnail).image(memberData.getPhotourl(), true, true, 200, R.drawable.ic_noimg_list);
        }

        // 이름
        mAQuery.id(mHolder.name).text(memberData.getName());
        // 체크박스 체크
        mAQuery.id(mHolder.checkBox).checked(memberData.isSelected);
        // 정보
        StringBuilder builder = new StringBuilder();
        // Professor lists show the title, then the phone number; course lists show the major name,
        // then the email. A line break follows the first part only when it was added, so a missing
        // title gives just the phone number.
        if (!isCourseList) { // 교수정보 / 직책
            if (Common.isNotNullString(memberData.getTitle())) {
                builder.append(memberData.getTitle()).append("\n");
            }

            if (Common.isNotNullString(memberData.getTel())) {
                builder.append(memberData.getTel());
            }
        } else { // 과 정보  /  전공
            // The presence of the major code decides the line, but the major name is what gets
            // appended.
            if (Common.isNotNullString(memberData.getMajor())) {
                builder.append(memberData.getMajorName()).append("\n");
            }

            if (Common.isNotNullString(memberData.getEmail())) {
                builder.append(memberData.getEmail());
            }
        }
        mAQuery.id(mHolder.info).text(builder.toString());
        // 셋팅종료

        if (view != null) {
            // A new listener is set on every bind so it captures this row's member and position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 체크모드
                    if (isSelectMode) { // 리스트 아이템 클릭 - 체크박스 체크 or 상세히 보기
                        if (currentMode == ProfessorListFragment.MODE_SMS) { // SMS 모드
                            if (!isFreeMsg) { // 무료문자 아닐때
                                // Without free SMS, at 20 or more selected members a tap on an
                                // unselected member shows the limit message instead of selecting
                                // it. The count covers the whole original list.
                                if (!memberData.isSelected && checkCount(false) >= 20) {
                                    ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
                                } else {
                                    // checkOriginalData copies the new value to every full-list
                                    // entry with the same memberidx, and checkCount(true) reports
                                    // the new total.
                                    memberData.isSelected = !memberData.isSelected;
                                    checkOriginalData(memberData, memberData.isSelected);
                                    checkCount(true);
                                }
                            } else { // 무료문자일때
                                memberData.isSelected = !memberData.isSelected;
                                checkOriginalData(memberData, memberData.isSelected);
                                checkCount(true);
                            }
                        } else if (currentMode == ProfessorListFragment.MODE_SAVE){
                            // In save mode the user cannot select themselves.
                            if (!memberData.getMemberidx().equals(myIdx)) {
                                // Reached only when the tapped member is not the user, so the user
                                // can never become selected in save mode.
                                memberData.isSelected = !memberData.isSelected;
                                checkOriginalData(memberData, memberData.isSelected);
                                checkCount(true);
                            }
                        } else { // 나머지(email, 태그)
                            memberData.isSelected = !memberData.isSelected;
                            checkOriginalData(memberData, memberData.isSelected);
                            checkCount(true);
                        }
                        notifyDataSetChanged();
                    } else { // 리스트 아이템 클릭 - 상세히 보기
                        // Passes the visible, possibly filtered, list so the position refers to
                        // the same list the user sees.
                        onItemClick(mMemberList, position);
                    }
                }
            });
        }

        // 체크
        mAQuery.id(mHolder.checkBox).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectMode) { // 체크박스 클릭 - 행 클릭과 같은 제한
                    // Applies the same rules as a row tap in one condition: a rejected SMS
                    // selection shows the limit message, and save mode ignores the user's own row.
                    // Other modes always toggle.
                    if (currentMode == ProfessorListFragment.MODE_SMS && !isFreeMsg && !memberData.isSelected && checkCount(false) >= 20) {
                        ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
                    } else if (currentMode != ProfessorListFragment.MODE_SAVE || !memberData.getMemberidx().equals(myIdx)) {
                        memberData.isSelected = !memberData.isSelected;
                        checkOriginalData(memberData, memberData.isSelected);
                        checkCount(true);
                    }
                    // Runs even when the tap is rejected: the CheckBox toggles itself when
                    // clicked, and rebinding sets it back to memberData.isSelected.
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    /**
     * Counts selections over the full list. With isCall false the count is only returned, which
     * the SMS limit check uses so that a rejected tap reports nothing.
     */
    private int checkCount(boolean isCall) {
        int count = 0;
        for (FacultyData data : mOriginalList) {
            if (data.isSelected) {
                count++;
            }
        }

        if (isCall) {
            onCheckCount(count);
        }

        return count;
    }

    public abstract void onItemClick(ArrayList<FacultyData> list, int position);

    public abstract void onCheckCount(int count);

    // true, false 체크
    private void checkOriginalData(FacultyData compareData, boolean check) {
        // Every full-list entry with this memberidx gets the value, so duplicate entries of one
        // member stay in step and a filtered-list object shares its state with the full list.
        String idx = compareData.getMemberidx();
        for (FacultyData data : mOriginalList) {
            if (data.getMemberidx().equals(idx)) {
                data.isSelected = check;
            }
        }
    }

    /**
     * Row views that setTag caches so recycled rows skip findViewById.
     */
    private class ProfessorListAdapterHolder {
        public ImageView thmubnail;
        public TextView name;
        public TextView info;
        public CheckBox checkBox;
        public RelativeLayout backgroud;
    }
}
