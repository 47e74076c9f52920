/*
 * Backs a searchable, selectable member list. It works out per-member share flags for email,
 * mobile, company, birth and phone, builds each row's class line and contact line, and tracks
 * multi-selection for SMS, mail and tag modes. Two list references are kept: mOriginalList is the
 * full set, and mMemberList is what is shown, either that same list or a name-filtered list
 * holding the same member objects. Because of that, selection written through checkOriginalData
 * and counted by checkCount and getSelectedDatas spans rows hidden by a search. Share flags are
 * computed in the constructor and in setMemberList, and getView and the select methods only read
 * them afterwards. Subclasses receive row taps through onItemClick and selection totals through
 * onCheckCount.
 */
package com.dorvivia.mobilecontact.fragment.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.MyCourseData;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.dto.ShareData;
import com.dorvivia.mobilecontact.dto.StudentClassData;
import com.dorvivia.mobilecontact.utils.MD5Crypto;
import com.library.indexlistview.util.StringMatcher;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Abstract so the hosting screen supplies onItemClick and onCheckCount. SectionIndexer lets a
 * fast-scroll index jump to rows by the first character of the member's name.
 */
public abstract class SearchResultListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Rows currently shown, read by getCount, getItem and getView. It is either the same object as
     * mOriginalList or a filtered list built by searchList from the same member instances.
     */
    private ArrayList<SearchMemberData> mMemberList = null;
    /**
     * Full, unfiltered list. Selection counts, select-all clearing and searches all run over it.
     */
    private ArrayList<SearchMemberData> mOriginalList = null;
    /**
     * The viewer's own class enrolments, loaded once. setData compares them with each member's
     * classes.
     */
    private ArrayList<MyCourseData> myClassDatas;
    private Context mContext = null;
    private LayoutInflater mInflater;
    private AQuery mAQuery;

    /**
     * Each character is one section label, in the index order used by getSections and
     * getPositionForSection.
     */
    private String mSections;

    /**
     * Any stored memberType other than student, compared ignoring case, counts as a non-student
     * viewer. This decides both the share-flag defaults in setData and which branch getView uses
     * to build row text.
     */
    private boolean isStudent = false; // 본인의 멤버 타입
    /**
     * When false, a row tap opens the member through onItemClick and the checkbox is hidden.
     */
    private boolean isSelectMode = false;
    /**
     * When set, the 20-recipient SMS selection cap is skipped in both setAllSelect and the click
     * handlers.
     */
    private boolean isFreeMsg = false;
    /**
     * One of SearchResultListFragment's MODE_ constants. It is only consulted while isSelectMode
     * is true.
     */
    private int currentMode;

    /**
     * Class records keyed by course, subcourse and classnumber joined with no separator. getView
     * looks titles up with the same concatenation.
     */
    private HashMap<String, ClassData> mClassDataMap;

    /**
     * Order matters here: initData must run before the first getView, because it creates the
     * inflater and the class map. isStudent and myClassDatas must be loaded before setData,
     * because setData reads both. The given list becomes both the shown and the full list by
     * reference, so share flags are written onto the caller's member objects.
     */
    public SearchResultListAdapter(Context mContext, ArrayList<SearchMemberData> list) {
        this.mContext = mContext;
        mMemberList = list;
        mOriginalList = list;
        mAQuery = new AQuery(mContext);
        mSections = mContext.getString(R.string.sections);
        initData();
        myClassDatas = SnappyDbMgr.getMyCourseData(mContext);

        isFreeMsg = PreferUtil.getPreferencesBoolean(mContext, "freesmsable");
        isStudent = PreferUtil.getPreferences(mContext, "memberType")
                .equalsIgnoreCase("student");

        setData();
    }

    /**
     * If two class records produce the same key, the later one in getClassData's order replaces
     * the earlier.
     */
    private void initData() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClassDataMap = new HashMap<String, ClassData>();

        ArrayList<ClassData> classList = SnappyDbMgr.getClassData(mContext);
        for (ClassData data : classList) {
            mClassDataMap.put(data.getCourse() + data.getSubcourse() + data.getClassnumber(), data);
        }
    }

    /**
     * Computes five share flags per member of mMemberList and stores them on the member. For a
     * student member, each flag starts false and becomes true if any course on both the viewer's
     * and the member's share lists allows it; once true it stays true. A non-student member only
     * gets isShareEmail. If the viewer is not a student, every flag is forced true afterwards.
     */
    private void setData() {
        for (SearchMemberData memberData : mMemberList) {
            boolean isShareEmail = false;
            boolean isShareCompany = false;
            boolean isShareMobile = false;
            boolean isShareBirth = false;
            boolean isSharePhone = false;

            // This equals check is case-sensitive, while getView compares membertype ignoring
            // case.
            if (memberData.getMembertype().equals("student")) {
                // myShareDatas holds the viewer's own per-course share settings. Only courses that
                // appear in both the viewer's and the member's share lists are compared.
                ArrayList<ShareData> myShareDatas = SnappyDbMgr.getMyInfoStateData(mContext);

                // The member's share entries keyed by course; if a course appears twice, the last
                // entry wins. The map is kept on the member, and the comparisons below read it
                // back.
                HashMap<String, ShareData> shareMap = new HashMap<String, ShareData>();

                ArrayList<ShareData> list = memberData.getShare();
                for (ShareData data : list) {
                    shareMap.put(data.getCourse(), data);
                }

                memberData.setShareMap(shareMap);

                for (ShareData data : myShareDatas) {
                    if (memberData.getShareMap().containsKey(data.getCourse())) {

                        // isRightCourse becomes true when any one of the viewer's classes equals
                        // any one of the member's classes on course, subcourse and classnumber,
                        // ignoring case. It does not depend on the share entry being examined, so
                        // it comes out the same for every course in the outer loop.
                        boolean isRightCourse = false;
                        for (MyCourseData myCourse : myClassDatas) {
                            for (StudentClassData studentClass : memberData.getClasses()) {
                                if (myCourse.getCourse().equalsIgnoreCase(studentClass.getCourse()) &&
                                        myCourse.getSubcourse().equalsIgnoreCase(studentClass.getSubcourse()) &&
                                        myCourse.getClassnumber().equalsIgnoreCase(studentClass.getClassnumber())) {
                                    isRightCourse = true;
                                }
                            }
                        }

                        // With a shared class, a field counts as visible when each side's setting
                        // is y or q. Example: viewer email q and member email y gives isShareEmail
                        // true here.
                        if (isRightCourse) {

                            if ((data.getEmail().equals("y") || data.getEmail().equals("q")) &&
                                    (memberData.getShareMap().get(data.getCourse()).getEmail().equals("y") ||
                                    memberData.getShareMap().get(data.getCourse()).getEmail().equals("q"))) {
                                isShareEmail = true;
                            }
                            if ((data.getMobile().equals("y") || data.getMobile().equals("q")) &&
                                    (memberData.getShareMap().get(data.getCourse()).getMobile().equals("y") ||
                                    memberData.getShareMap().get(data.getCourse()).getMobile().equals("q"))) {
                                isShareMobile = true;
                            }
                            if ((data.getCompany().equals("y") || data.getCompany().equals("q")) &&
                                    (memberData.getShareMap().get(data.getCourse()).getCompany().equals("y") ||
                                    memberData.getShareMap().get(data.getCourse()).getCompany().equals("q"))) {
                                isShareCompany = true;
                            }
                            if ((data.getBirth().equals("y") || data.getBirth().equals("q")) &&
                                    (memberData.getShareMap().get(data.getCourse()).getBirth().equals("y") ||
                                    memberData.getShareMap().get(data.getCourse()).getBirth().equals("q"))) {
                                isShareBirth = true;
                            }
                            if ((data.getPhone().equals("y") || data.getPhone().equals("q")) &&
                                    (memberData.getShareMap().get(data.getCourse()).getPhone().equals("y") ||
                                    memberData.getShareMap().get(data.getCourse()).getPhone().equals("q"))) {
                                isSharePhone = true;
                            }

                        } else {

                            // Without a shared class, only y on both sides counts. The same viewer
                            // q and member y leaves isShareEmail false, while y and y sets it.
                            if (data.getEmail().equals("y") &&
                                    (memberData.getShareMap().get(data.getCourse()).getEmail().equals("y"))) {
                                isShareEmail = true;
                            }
                            if (data.getMobile().equals("y") &&
                                    (memberData.getShareMap().get(data.getCourse()).getMobile().equals("y"))) {
                                isShareMobile = true;
                            }
                            if (data.getCompany().equals("y") &&
                                    (memberData.getShareMap().get(data.getCourse()).getCompany().equals("y"))) {
                                isShareCompany = true;
                            }
                            if (data.getBirth().equals("y") &&
                                    (memberData.getShareMap().get(data.getCourse()).getBirth().equals("y"))) {
                                isShareBirth = true;
                            }
                            if (data.getPhone().equals("y") &&
                                    (memberData.getShareMap().get(data.getCourse()).getPhone().equals("y"))) {
                                isSharePhone = true;
                            }
                        }
                    }
                }

            } else {
                // A faculty or staff member exposes email to a student viewer by default. Their
                // other flags stay false unless the non-student override below applies.
                isShareEmail = true;
            }

            // 학생이 아닌 경우 - 모두 기본값 true로
            if (!isStudent) {
                isShareEmail = true;
                isShareCompany = true;
                isShareMobile = true;
                isShareBirth = true;
                isSharePhone = true;
            }

            // Flags go onto the shared member objects, so the full list and any filtered list see
            // the same values.
            memberData.isShareEmail = isShareEmail;
            memberData.isShareCompany = isShareCompany;
            memberData.isShareMobile = isShareMobile;
            memberData.isShareBirth = isShareBirth;
            memberData.isSharePhone = isSharePhone;
        }
    }

    /**
     * Replaces both lists with the new one, which drops any active search filter. It then
     * recomputes share flags before redrawing. Selection state comes from the new members' own
     * isSelected fields.
     */
    public void setMemberList(ArrayList<SearchMemberData> list) {
        mMemberList = list;
        mOriginalList = list;
        setData();

        notifyDataSetChanged();
    }

    /**
     * Called on a row tap outside select mode, with the list as currently shown (possibly
     * filtered) and the position within it.
     */
    public abstract void onItemClick(ArrayList<SearchMemberData> list, int index);

    /**
     * Receives the number of selected members across the full list after a selection change.
     */
    public abstract void onCheckCount(int count);

    /**
     * Filters mOriginalList by case-insensitive substring match on name and keeps the original
     * order. Example: query "Ab" becomes "ab", which keeps a member named "Xaby" but not "Xbay". A
     * null or empty query shows the full list again. Selections are untouched, because members
     * keep their own isSelected fields.
     */
    public void searchList(String query) {
        if (query == null || query.equals("")) {
            mMemberList = mOriginalList;
            notifyDataSetChanged();
            return;
        }

        // toLowerCase uses the default locale for both the query and each name, so both sides are
        // folded the same way.
        query = query.toLowerCase();
        ArrayList<SearchMemberData> newList = new ArrayList<SearchMemberData>();
        for (SearchMemberData member : mOriginalList) {
            String name = member.getName();
            name = name.toLowerCase();
            if (name.contains(query)) {
                newList.add(member);
            }
        }

        mMemberList = newList;
        notifyDataSetChanged();
    }

    /**
     * A redraw is needed because getView derives checkbox visibility and enabled state from these
     * two fields.
     */
    public void setSelectMode(boolean isMode, int mode) {
        isSelectMode = isMode;
        currentMode = mode;
        notifyDataSetChanged();
    }

    public void setAllDeselect() {
        // Every member of the full list is cleared, also those hidden by the current search, so
        // the count reported below is 0.
        for (SearchMemberData member : mOriginalList) {
            member.isSelected = false;
            checkOriginalData(member, false);
        }

        onCheckCount(0);
        notifyDataSetChanged();
    }

    /**
     * Selects eligible members among the rows currently shown and writes each change through to
     * the full list. SMS mode needs isShareMobile and a non-empty mobile. MAIL mode needs
     * isShareEmail and a non-empty email. Any other mode selects every shown row. Ineligible
     * members keep whatever state they had; only eligible SMS members past the cap are cleared.
     */
    public void setAllSelect() {
        int count = 0;
        for (SearchMemberData member : mMemberList) {

            switch (currentMode) {
                case SearchResultListFragment.MODE_SMS:
                    if(member.isShareMobile && Common.isNotNullString(member.getMobile())) {
                        if (!isFreeMsg) {
                            // Without free messaging, only the first 20 members sharing a mobile
                            // number in display order are selected and any later ones are cleared.
                            // With 25 such members, 20 are selected, 5 are cleared and count ends
                            // at 25.
                            if (count < 20) {
                                member.isSelected = true;
                                checkOriginalData(member, true);
                            } else {
                                member.isSelected = false;
                                checkOriginalData(member, false);
                            }
                            ++count;
                        } else {
                            // This repeats the mobile check already made by the outer condition.
                            // With free messaging every eligible member is selected, and count
                            // stays 0.
                            if(Common.isNotNullString(member.getMobile())) {
                                member.isSelected = true;
                                checkOriginalData(member, true);
                            }
                        }
                    }

                    break;

                case SearchResultListFragment.MODE_MAIL:
                    if(member.isShareEmail) {
                        if (Common.isNotNullString(member.getEmail())) {
                            member.isSelected = true;
                            checkOriginalData(member, true);
                        }
                    }
                    break;

                default:
                    member.isSelected = true;
                    checkOriginalData(member, true);
                    break;
            }
        }

        // count only grows in the capped SMS branch, so the limit toast appears only when more
        // than 20 shown members were eligible.
        if (count > 20) {
            ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
        }

        // The reported total comes from the full list, so it includes members selected earlier
        // that are now hidden by a search.
        onCheckCount(getSelectedDatas().size());
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of selected members in full-list order, regardless of the current filter.
     */
    public ArrayList<SearchMemberData> getSelectedDatas() {
        ArrayList<SearchMemberData> list = new ArrayList<SearchMemberData>();
        for (SearchMemberData member : mOriginalList) {
            if (member.isSelected) {
                list.add(member);
            }
        }

        return list;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty adapter.
        if(mMemberList == null) {
            return 0;
        }
        return mMemberList.size();
    }

    @Override
    public SearchMemberData getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so the same member gets a different id after filtering.
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

    /**
     * Scans from the requested section backwards. For each section character, it returns the first
     * row whose name's first character matches through StringMatcher.match, so a section with no
     * names falls back to the nearest earlier section that has one. If nothing matches down to
     * section 0, row 0 is returned. Example: if no row matches section 2 but row 4 is the first to
     * match section 1, section 2 yields 4.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (StringMatcher.match(String.valueOf(getItem(j).getName().charAt(0)),
                        String.valueOf(mSections.charAt(i))))
                    return j;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Each character of the sections string becomes a one-character label, in the same order
        // getPositionForSection indexes.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Counts selected members across the full list, not just the shown rows. isChange decides
     * whether onCheckCount is also told. Click handlers pass false to test the SMS cap and true
     * after a change.
     */
    private int checkCount(boolean isChange) {
        int count = 0;
        for (SearchMemberData member : mOriginalList) {
            if (member.isSelected) {
                ++count;
            }
        }

        if (isChange) {
            onCheckCount(count);
        }

        return count;
    }

    /**
     * Sets isSelected on every full-list member with the same memberidx, so several entries for
     * one memberidx stay in step.
     */
    private void checkOriginalData(SearchMemberData memberInfo, boolean isCheck) {
        String memberIdx = memberInfo.getMemberidx();
        for (SearchMemberData member : mOriginalList) {
            if (member.getMemberidx().equals(memberIdx)) {
                member.isSelected = isCheck;
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SearchListAdapterHolder holder;
        View view = null;

        if (convertView == null) {
            // Inflated without a parent. The holder is cached in the tag so later binds skip
            // findViewById.
            view = mInflater.inflate(R.layout.item__member_search_list, null);
            holder = new SearchListAdapterHolder();

            holder.thmubnail = (ImageView) view.findViewById(R.id.thumbnailImageView);
            holder.name = (TextView) view.findViewById(R.id.nameTextView);
            holder.tvClass = (TextView) view.findViewById(R.id.classTextView);
            holder.info = (TextView) view.findViewById(R.id.infoTextView);
            holder.type = (TextView) view.findViewById(R.id.typeTextView);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.backgroud = (RelativeLayout) view.findViewById(R.id.backgroundRelativeLayout);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (SearchListAdapterHolder) view.getTag();
        }

        final SearchMemberData memberData = mMemberList.get(position);

        // Even positions, including 0, get one background and odd positions the alternate, giving
        // striped rows.
        if (position == 0 || position % 2 == 0) {
            mAQuery.id(holder.backgroud).background(R.drawable.bg__list_select);
        } else {
            mAQuery.id(holder.backgroud).background(R.drawable.bg__list_select_02);
        }

        // In offline mode the photo is read from a local file under the app's files directory,
        // named by MD5Crypto.encrypt of the photo URL.
        if (PreferUtil.getPreferencesBoolean(mContext, "offlineMode")) {
            String folder = mContext.getFilesDir().getAbsolutePath() + "/SNU/";

            String encryptFileName = MD5Crypto.encrypt(memberData.getViewphotourl());
            File path = new File(folder+encryptFileName);

            mAQuery.id(holder.thmubnail).image(path, true, 200, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    super.callback(url, iv, bm, status);
                    // When the load yields no bitmap, the no-image drawable is shown instead of an
                    // empty view.
                    if(bm == null) {
                        iv.setImageResource(R.drawable.ic_noimg_list);
                    }
                }
            });
        } else {
            // Online, the URL is loaded with memory and file caching, a target width of 200, and
            // the no-image drawable as fallback.
            mAQuery.id(holder.thmubnail).image(memberData.getViewphotourl(), true, true, 200, R.drawable.ic_noimg_list);
        }

        mAQuery.id(holder.name).text(memberData.getName());
        // The checkbox always mirrors the model's isSelected. Because of this,
        // notifyDataSetChanged after a click resets any visual toggle that a handler refused.
        mAQuery.id(holder.checkBox).checked(memberData.isSelected);

        StringBuilder classBuilder = new StringBuilder();
        StringBuilder infoBuilder = new StringBuilder();

        // A non-student viewer sees company and email for every member without checking share
        // flags.
        if(!isStudent) {

            // Faculty rows show the professor label, a slash, then the major and a newline when a
            // major exists; with no major the class line ends at the slash.
            if (memberData.getMembertype().equalsIgnoreCase("faculty")) {
                classBuilder.append(mContext.getString(R.string.professor));
                classBuilder.append("/");

                if(Common.isNotNullString(memberData.getMajorName())) {
                    classBuilder.append(memberData.getMajorName());
                    classBuilder.append("\n");
                }

                if(Common.isNotNullString(memberData.getEmail())) {
                    infoBuilder.append(memberData.getEmail());
                }

            } else if (memberData.getMembertype().equalsIgnoreCase("staff")) {
                classBuilder.append(mContext.getString(R.string.staff));
                classBuilder.append("/");

                if(Common.isNotNullString(memberData.getDeptname())) {
                    classBuilder.append(memberData.getDeptname());
                    classBuilder.append("\n");
                }

                if(Common.isNotNullString(memberData.getEmail())) {
                    infoBuilder.append(memberData.getEmail());
                }

            } else if (memberData.getMembertype().equalsIgnoreCase("student")) {

                // Student members hide the type view. A member flagged isFaculty or isStaff gets a
                // role label plus major or department as a prefix before the class titles.
                mAQuery.id(holder.type).gone();

                if (memberData.isFaculty) {
                    classBuilder.append(mContext.getString(R.string.professor));
                    classBuilder.append(" ");
                    classBuilder.append(memberData.getMajorName());
                    classBuilder.append("/");
                } else if (memberData.isStaff) {
                    classBuilder.append(mContext.getString(R.string.staff));
                    classBuilder.append(" ");
                    classBuilder.append(memberData.getDeptname());
                    classBuilder.append("/");
                }

                // Two or more classes are sorted in place and stored back on the member, so later
                // binds already see the sorted order.
                int count = memberData.getClasses().size();
                if (count > 1) {
                    memberData.setClasses(sortList(memberData.getClasses()));
                }

                // Titles are joined with slashes, and the last one is followed by a newline.
                // Example: classes mapping to titles T1 and T2 give T1/T2 and a newline. A class
                // missing from mClassDataMap is skipped; if it is the last one, the line ends with
                // the preceding slash.
                for (int i = 0; i < count; ++i) {

                    String course = memberData.getClasses().get(i).getCourse();
                    String subcourse = memberData.getClasses().get(i).getSubcourse();
                    String classnumber = memberData.getClasses().get(i).getClassnumber();
                    ClassData cData = mClassDataMap.get(course + subcourse + classnumber);

                    if (cData != null) {
                        if (i == count - 1) {
                            // Common.isKorean picks between the Korean title and the English one.
                            classBuilder.append(Common.isKorean(mContext) ? cData.getTitle() : cData.getTitle_en());
                            classBuilder.append("\n");
                        } else {
                            classBuilder.append(Common.isKorean(mContext) ? cData.getTitle() : cData.getTitle_en());
                            classBuilder.append("/");
                        }
                    }
                }

                // Company and department are joined with " | ". The department appears only when a
                // company is present.
                if(Common.isNotNullString(memberData.getCompany())) {
                    infoBuilder.append(memberData.getCompany());
                    if(Common.isNotNullString(memberData.getDepartment())) {
                        infoBuilder.append(" | ");
                        infoBuilder.append(memberData.getDepartment());
                    }
                    infoBuilder.append("\n");
                }

                if(Common.isNotNullString(memberData.getEmail())) {
                    infoBuilder.append(memberData.getEmail());
                }
            }

        } else {

            // For a student viewer, faculty and staff rows are built the same way as for other
            // viewers and always show email.
            if (memberData.getMembertype().equalsIgnoreCase("faculty")) {
                classBuilder.append(mContext.getString(R.string.professor));
                classBuilder.append("/");

                if(Common.isNotNullString(memberData.getMajorName())) {
                    classBuilder.append(memberData.getMajorName());
                    classBuilder.append("\n");
                }

                if (Common.isNotNullString(memberData.getEmail())) {
                    infoBuilder.append(memberData.getEmail());
                }
            }

            if (memberData.getMembertype().equalsIgnoreCase("staff")) {
                classBuilder.append(mContext.getString(R.string.staff));
                classBuilder.append("/");

                if (Common.isNotNullString(memberData.getDeptname())) {
                    classBuilder.append(memberData.getDeptname());
                    classBuilder.append("\n");
                }

                if (Common.isNotNullString(memberData.getEmail())) {
                    infoBuilder.append(memberData.getEmail());
                }
            }

            // Student members seen by a student viewer get the same class line. Company needs
            // isShareCompany, and email needs isShareEmail or the member's isFaculty or isStaff
            // flag.
            if (memberData.getMembertype().equalsIgnoreCase("student")) {
                mAQuery.id(holder.type).gone();

                if (memberData.isFaculty) {
                    classBuilder.append(mContext.getString(R.string.professor));
                    classBuilder.append(" ");
                    classBuilder.append(memberData.getMajorName());
                    classBuilder.append("/");
                } else if (memberData.isStaff) {
                    classBuilder.append(mContext.getString(R.string.staff));
                    classBuilder.append(" ");
                    classBuilder.append(memberData.getDeptname());
                    classBuilder.append("/");
                }

                int count = memberData.getClasses().size();
                if (count > 1) {
                    memberData.setClasses(sortList(memberData.getClasses()));
                }

                for (int i = 0; i < count; ++i) {

                    String course = memberData.getClasses().get(i).getCourse();
                    String subcourse = memberData.getClasses().get(i).getSubcourse();
                    String classnumber = memberData.getClasses().get(i).getClassnumber();
                    ClassData cData = mClassDataMap.get(course + subcourse + classnumber);

                    if (cData != null) {
                        if (i == count - 1) {
                            classBuilder.append(Common.isKorean(mContext) ? cData.getTitle() : cData.getTitle_en());
                            classBuilder.append("\n");
                        } else {
                            classBuilder.append(Common.isKorean(mContext) ? cData.getTitle() : cData.getTitle_en());
                            classBuilder.append("/");
                        }
                    }
                }

                if (memberData.isShareCompany) {
                    if(Common.isNotNullString(memberData.getCompany())) {
                        infoBuilder.append(memberData.getCompany());
                        if(Common.isNotNullString(memberData.getDepartment())) {
                            infoBuilder.append(" | ");
                            infoBuilder.append(memberData.getDepartment());
                        }
                        infoBuilder.append("\n");
                    }
                }

                // A member flagged isFaculty or isStaff shows email even when isShareEmail is
                // false.
                if (memberData.isShareEmail || memberData.isFaculty || memberData.isStaff) {
                    if(Common.isNotNullString(memberData.getEmail())) {
                        infoBuilder.append(memberData.getEmail());
                    }
                }
            }
        }

        // Both lines are set to text size 13 after their text is set.
        mAQuery.id(holder.tvClass).text(classBuilder.toString()).textSize(13);
        mAQuery.id(holder.info).text(infoBuilder.toString()).textSize(13);

        // In select mode, SMS and MAIL rows show a disabled checkbox unless the matching share
        // flag is true and the contact value is non-empty. TAG mode enables every checkbox.
        if(isSelectMode) {
            switch (currentMode) {
                case SearchResultListFragment.MODE_SMS:
                    if(memberData.isShareMobile) {
                        if (Common.isNotNullString(memberData.getMobile())) {
                            mAQuery.id(holder.checkBox).visible().enabled(true);
                        } else {
                            mAQuery.id(holder.checkBox).visible().enabled(false);
                        }
                    } else {
                        mAQuery.id(holder.checkBox).visible().enabled(false);
                    }

                    break;

                case SearchResultListFragment.MODE_MAIL:
                    if(memberData.isShareEmail) {
                        if (Common.isNotNullString(memberData.getEmail())) {
                            mAQuery.id(holder.checkBox).visible().enabled(true);
                        } else {
                            mAQuery.id(holder.checkBox).visible().enabled(false);
                        }
                    } else {
                        mAQuery.id(holder.checkBox).visible().enabled(false);
                    }
                    break;

                case SearchResultListFragment.MODE_TAG:
                    mAQuery.id(holder.checkBox).visible().enabled(true);
                    break;

                default:
                    break;
            }
        } else {
            // invisible rather than gone, so the row layout keeps the checkbox's space.
            mAQuery.id(holder.checkBox).invisible();
        }

        // Captured at bind time for the listeners below. setMemberList recomputes flags and
        // redraws, so rebinding refreshes these values.
        final boolean mobile = memberData.isShareMobile;
        final boolean email = memberData.isShareEmail;

        // Row tap in select mode toggles selection under the same rules as the checkbox, but
        // ignores members without a shareable contact and shows no toast. Outside select mode it
        // passes the shown list and position to onItemClick.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelectMode) {

                    switch (currentMode) {
                        case SearchResultListFragment.MODE_SMS:

                            if (mobile && Common.isNotNullString(memberData.getMobile())) {
                                if (!isFreeMsg) {
                                    // Same SMS cap as the checkbox handler below. The count is
                                    // taken with false so onCheckCount is only told after an
                                    // actual change.
                                    if (checkCount(false) >= 20) {
                                        if (memberData.isSelected) {
                                            memberData.isSelected = !memberData.isSelected;
                                            checkOriginalData(memberData, memberData.isSelected);
                                            checkCount(true);
                                        } else {
                                            ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
                                        }

                                    } else {
                                        memberData.isSelected = !memberData.isSelected;
                                        checkOriginalData(memberData, memberData.isSelected);
                                        checkCount(true);
                                    }
                                } else {
                                    memberData.isSelected = !memberData.isSelected;
                                    checkOriginalData(memberData, memberData.isSelected);
                                    checkCount(true);
                                }
                            }

                            break;

                        case SearchResultListFragment.MODE_MAIL:
                            if (email && Common.isNotNullString(memberData.getEmail())) {
                                memberData.isSelected = !memberData.isSelected;
                                checkOriginalData(memberData, memberData.isSelected);
                                checkCount(true);
                            }
                            break;

                        default:
                            memberData.isSelected = !memberData.isSelected;
                            checkOriginalData(memberData, memberData.isSelected);
                            checkCount(true);
                            break;
                    }

                    // Redraw so each checkbox follows isSelected again.
                    notifyDataSetChanged();
                } else {

                    // position indexes mMemberList as shown, which may be the filtered list.
                    onItemClick(mMemberList, position);
                }

            }
        });

        // Checkbox tap: unlike the row tap, a member without a shared, non-empty mobile or email
        // gets the not-open toast. Outside select mode the checkbox is invisible and this handler
        // does nothing.
        mAQuery.id(holder.checkBox).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSelectMode) {
                    switch (currentMode) {
                        case SearchResultListFragment.MODE_SMS:

                            if (mobile && Common.isNotNullString(memberData.getMobile())) {
                                if (!isFreeMsg) {
                                    // The cap counts selections across the whole unfiltered list,
                                    // so members hidden by the current search count too. At
                                    // 20 or more, a click can only deselect. Selecting a 21st
                                    // shows the limit toast and leaves the state unchanged. The
                                    // cap is skipped when isFreeMsg is set.
                                    if (checkCount(false) >= 20) {
                                        if (memberData.isSelected) {
                                            memberData.isSelected = !memberData.isSelected;
                                            checkOriginalData(memberData, memberData.isSelected);
                                            checkCount(true);
                                        } else {
                                            ToastUtil.shortToast(mContext, R.string.msg_limit_sms_count);
                                        }

                                    } else {
                                        memberData.isSelected = !memberData.isSelected;
                                        checkOriginalData(memberData, memberData.isSelected);
                                        checkCount(true);
                                    }
                                } else {
                                    memberData.isSelected = !memberData.isSelected;
                                    checkOriginalData(memberData, memberData.isSelected);
                                    checkCount(true);
                                }
                            } else {
                                ToastUtil.shortToast(mContext, R.string.msg_not_open_info);
                            }

                            break;

                        case SearchResultListFragment.MODE_MAIL:
                            if (email && Common.isNotNullString(memberData.getEmail())) {
                                memberData.isSelected = !memberData.isSelected;
                                checkOriginalData(memberData, memberData.isSelected);
                                checkCount(true);
                            } else {
                                ToastUtil.shortToast(mContext, R.string.msg_not_open_info);
                            }
                            break;

                        default:
                            memberData.isSelected = !memberData.isSelected;
                            checkOriginalData(memberData, memberData.isSelected);
                            checkCount(true);
                            break;
                    }

                    // The redraw rebinds each checkbox from isSelected, which undoes the widget's
                    // own toggle when a click was refused.
                    notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    /**
     * Orders classes by their sort rank string, then by classnumber, both compared as strings.
     * Example: two classes of rank 2 with classnumbers 10 and 9 put 10 first, because '1' sorts
     * before '9'.
     */
    private class Sort4Custom implements Comparator<StudentClassData> {

        @Override
        public int compare(StudentClassData lhs, StudentClassData rhs) {

            // 1. 정렬
            int result = lhs.getSort().compareTo(rhs.getSort());

            // 2. 정렬
            if (result == 0) {
                result = lhs.getClassnumber().compareTo(rhs.getClassnumber());
            }

            return result;
        }
    }

    // Orders classes by program rank, then by class number
    private ArrayList<StudentClassData> sortList(ArrayList<StudentClassData> list) {
        // Gives each class rank 1 to 6 for six specific course and subcourse pairs and 7 for any
        // other pair, overwriting its sort field. It then sorts the list in place and returns the
        // same list object. Matching here uses exact, case-sensitive equals, unlike the
        // case-insensitive class matching in setData.
        for (StudentClassData classData : list) {

            if (classData.getCourse().equals("CBA") && classData.getSubcourse().equals("BS")) {
                classData.setSort("1");
            } else if (classData.getCourse().equals("CBA") && classData.getSubcourse().equals("MS")) {
                classData.setSort("2");
            } else if (classData.getCourse().equals("CBA") && classData.getSubcourse().equals("DR")) {
                classData.setSort("3");
            } else if (classData.getCourse().equals("MBA") && classData.getSubcourse().equals("EMBA")) {
                classData.setSort("4");
            } else if (classData.getCourse().equals("MBA") && classData.getSubcourse().equals("GMBA")) {
                classData.setSort("5");
            } else if (classData.getCourse().equals("MBA") && classData.getSubcourse().equals("SMBA")) {
                classData.setSort("6");
            } else {
                classData.setSort("7");
            }
        }

        // Collections.sort is stable, so classes equal on both rank and classnumber keep their
        // previous order.
        Collections.sort(list, new Sort4Custom());
        return list;
    }

    /**
     * View references cached once per inflated row view and reused on each rebind. Field names are
     * used as spelled by getView.
     */
    private class SearchListAdapterHolder {
        public ImageView thmubnail;
        public TextView name;
        public TextView tvClass;
        public TextView info;
        public TextView type;
        public CheckBox checkBox;
        public RelativeLayout backgroud;
    }

}
