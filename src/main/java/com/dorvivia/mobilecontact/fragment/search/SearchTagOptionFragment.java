/*
 * Builds a search form that searches members by a typed word plus up to two extra keyword rows,
 * narrowed by an optional course, subcourse and class chosen in a cascade. The course, subcourse
 * and class pickers each fill a list dialog from locally stored data and record the chosen code in
 * a field. Each selection clears the levels below it, and a level can't be opened until the level
 * above has a value. The search button checks every typed word, gathers the fields into request
 * parameters and passes them to the member search call, whose callback either opens the result
 * list or shows a no-result toast.
 */
package com.dorvivia.mobilecontact.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_SearchMember;
import com.dorvivia.mobilecontact.api.ApiBridge;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class SearchTagOptionFragment extends BaseFragment {
    
    /**
     * Counts extra keyword rows only, so together with the main field at most three words can be
     * sent, as the toast in addSearchKeywordFrame says.
     */
    private static final int MAX_KEYWORD_NUM = 2;

    private AQuery mAQuery;

    /**
     * Holds the stored courses after setData drops the first two entries, so picker position n
     * maps to index n - 1.
     */
    private ArrayList<CourseData> courseList;

    /**
     * These start null unless set from arguments or a picker, and become empty strings when "all"
     * is chosen or a higher level changes. They are sent to the search as they are.
     */
    private String course;
    private String subcourse;
    private String classnumber;
    private String tagType;
    
    /**
     * Holds the EditText of each extra keyword row, in the order the rows were added. searchAction
     * reads this order to decide which row becomes text2 and which becomes text3.
     */
    private ArrayList<EditText> addedEditList;
    private LinearLayout frameSearchAdd;
    /**
     * Number of extra rows currently shown. It goes up when a row is added and down when one is
     * removed, so it always matches addedEditList.size().
     */
    private int addCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__search_option, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(view);
        
        frameSearchAdd = (LinearLayout) view.findViewById(R.id.frameSearchAdd);
        addedEditList = new ArrayList<EditText>();

        // setData runs first because it fills the main word field and may set the course button
        // text. setLayout then only wires the listeners and hints.
        setData();
        setLayout();
    }

    private void setLayout() {
        mAQuery.id(R.id.selectCourseButton).clicked(clickListener);
        mAQuery.id(R.id.selectDetailCourseButton).clicked(clickListener);
        mAQuery.id(R.id.selectClassNumberButton).clicked(clickListener);
        mAQuery.id(R.id.searchButton).clicked(clickListener);
        mAQuery.id(R.id.btnPlus).clicked(clickListener);
        
        ((EditText) mAQuery.id(R.id.searchWordEditText).getView()).setHint(R.string.hint_search_name_tag);

        // In offline mode the favorites checkbox is forced on and locked, so searchAction always
        // passes true for the favorites flag.
        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            mAQuery.id(R.id.inFavoriteCheckBox).checked(true).clickable(false);
        }
    }

    /**
     * Reads the initial word, tag type and optional course from the fragment arguments. It assumes
     * an arguments bundle is present.
     */
    private void setData() {
        String searchText = getArguments().getString("data");
        tagType = getArguments().getString("type");
        CourseData data = (CourseData) getArguments().getSerializable("course");

        mAQuery.id(R.id.searchWordEditText).text(searchText);

        courseList = SnappyDbMgr.getCourseData(getActivity());
        // Drops the first two stored course entries, each only if one exists. The picker then
        // lists only the rest after its own "all" entry.
        if (courseList.size() > 0) {
            courseList.remove(0);
        }
        if (courseList.size() > 0) {
            courseList.remove(0);
        }

        setSearchParams(data);
    }

    /**
     * A null course leaves course unset and the button text unchanged. Otherwise only the course
     * code is preset, and subcourse and class stay empty.
     */
    private void setSearchParams(CourseData cData) {
        if (cData == null) {
            return;
        }

        course = cData.getCourse();
        mAQuery.id(R.id.selectCourseButton).text(Common.isKorean(getActivity()) ? cData.getTitle() : cData.getTitle_en());
    }

    // 이곳에서 액션을 처리
    private void searchAction() {
        final boolean inFavorite = mAQuery.id(R.id.inFavoriteCheckBox).isChecked();
        final String word = mAQuery.id(R.id.searchWordEditText).getText().toString();
        // A word must have at least two characters. For example, "a" is rejected with the
        // empty-word toast and no request is made.
        if (Common.isNotNullString(word) && word.length() > 1) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("course", course);
            params.put("subcourse", subcourse);
            params.put("classnumber", classnumber);
            params.put("tagtype", tagType);
            params.put("text", word);
            
            // Each extra row must also have at least two characters, or the whole search stops.
            // The first row in the list is sent as text2 and the second as text3. If the first of
            // two rows is removed, the remaining row becomes text2.
            for (int i=0; i<addedEditList.size(); i++) {
                if (i == 0) {
                    String text2 = addedEditList.get(i).getText().toString();
                    if (Common.isNotNullString(text2) && text2.length() > 1) {
                        params.put("text2", text2);
                    } else {
                        ToastUtil.shortToast(getActivity(), R.string.msg_word_empty);
                        return;
                    }
                } else if (i == 1) {
                    String text3 = addedEditList.get(i).getText().toString();
                    if (Common.isNotNullString(text3) && text3.length() > 1) {
                        params.put("text3", text3);
                    } else {
                        ToastUtil.shortToast(getActivity(), R.string.msg_word_empty);
                        return;
                    }
                }
            }

            new API_SearchMember(getActivity(), params, inFavorite, new ApiBridge() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResult(Object result) {
                    // A null result and an empty list both give the same no-result toast. Only a
                    // non-empty list switches MainActivity to the result list, together with the
                    // searched word.
                    if (result != null) {
                        ArrayList list = (ArrayList) result;
                        if (list.size() > 0) {
                            ((MainActivity) getActivity()).setSearchListFragment(list, word);
                        } else {
                            ToastUtil.shortToast(getActivity(), R.string.msg_result_nothing);
                        }
                    } else {
                        ToastUtil.shortToast(getActivity(), R.string.msg_result_nothing);
                    }
                }
            });
        } else {
            ToastUtil.shortToast(getActivity(), R.string.msg_word_empty);
        }
    }

    /**
     * Step 0 clears both subcourse and class after a course change. Step 1 clears only the class
     * after a subcourse change. The button labels go back to their prompt text so they match the
     * cleared fields.
     */
    private void resetChoice(int step) {
        if (step == 0) {
            mAQuery.id(R.id.selectDetailCourseButton).text(getString(R.string.button_search_o_detail_course));
            mAQuery.id(R.id.selectClassNumberButton).text(getString(R.string.button_search_o_class_number));
            subcourse = "";
            classnumber = "";
        } else if (step == 1) {
            mAQuery.id(R.id.selectClassNumberButton).text(getString(R.string.button_search_o_class_number));
            classnumber = "";
        }
    }

    /**
     * 과정선택부분
     */
    private void courseBtnAction() {
        // The list has one more slot than courseList because index 0 is the "all courses" entry.
        // With 4 courses, for example, the dialog shows 5 rows.
        int courseCount = courseList.size() + 1;
        final String[] courseListRst = new String[courseCount];
        for (int i = 0; i < courseCount; i++) {
            if (i == 0) {
                courseListRst[i] = getString(R.string.all_course);
            } else {
                courseListRst[i] = Common.isKorean(getActivity()) ? courseList.get(i - 1).getTitle() : courseList.get(i - 1).getTitle_en();
            }
        }

        PopupDialog.showList(getActivity(), getString(R.string.select_course), courseListRst, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int position) {
                // Position -1 is treated as closing the dialog without a choice, so the current
                // selection is left as it was.
                if (position == -1) {
                    return;
                }

                if (position == 0) {
                    mAQuery.id(R.id.selectCourseButton).text(getString(R.string.all_course));
                    course = "";
                    resetChoice(0);
                } else {
                    mAQuery.id(R.id.selectCourseButton).text(Common.isKorean(getActivity()) ? courseList.get(position - 1).getTitle() : courseList.get(position - 1).getTitle_en());
                    course = courseList.get(position - 1).getCourse();
                    resetChoice(0);
                }
            }
        });
    }

    /**
     * 세부과정선택부분
     */
    private void subcourseBtnAction() {
        if (Common.isNullString(course)) {
            ToastUtil.shortToast(getActivity(), R.string.msg_must_choice_course);
            return;
        }

        ArrayList<ClassData> cList = SnappyDbMgr.getClassData(getActivity());
        HashMap<String, ClassData> map = new HashMap<String, ClassData>();
        final ArrayList<String> subcourseList = new ArrayList<String>();

        // 과정별 중복 제거
        for (ClassData data : cList) {
            // Only class records whose course matches the chosen course, ignoring case, are kept.
            // They are put in a map keyed by subcourse, so each subcourse appears once. Keys are
            // compared with exact case, so "bs" and "BS" would both remain.
            if (data.getCourse().equalsIgnoreCase(course)) {
                map.put(data.getSubcourse(), data);
            }
        }

        // The list follows the HashMap iteration order, not the stored order. It holds each
        // distinct subcourse code once.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            subcourseList.add(map.get(it.next()).getSubcourse());
        }

        int courseCount = subcourseList.size() + 1;
        final String[] courseListRst = new String[courseCount];
        for (int i = 0; i < courseCount; i++) {
            if (i == 0) {
                courseListRst[i] = getString(R.string.all_subcourse);
            } else {
                courseListRst[i] = getChangeSubcourseString(subcourseList.get(i - 1));
            }
        }

        PopupDialog.showList(getActivity(), getString(R.string.select_subcourse), courseListRst, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int position) {
                if (position == -1) {
                    return;
                }

                if (position == 0) {
                    mAQuery.id(R.id.selectDetailCourseButton).text(getString(R.string.all_subcourse));
                    subcourse = "";
                    resetChoice(1);
                } else {
                    // The button shows the translated label, while the field stores the raw code
                    // from subcourseList.
                    mAQuery.id(R.id.selectDetailCourseButton).text(courseListRst[position]);
                    subcourse = subcourseList.get(position - 1);
                    resetChoice(1);
                }
            }
        });
    }

    /**
     * Requires a non-empty subcourse. That can only be set after a course was picked, because
     * choosing a course, or "all", resets subcourse to empty.
     */
    private void classBtnAction() {
        if (Common.isNullString(subcourse)) {
            ToastUtil.shortToast(getActivity(), R.string.msg_must_choice_subcourse);
            return;
        }

        ArrayList<ClassData> datas = SnappyDbMgr.getClassData(getActivity());
        final ArrayList<ClassData> finalClassItemDatas = new ArrayList<ClassData>();

        // Sorts by class number, largest first, before filtering, so the dialog lists the newest
        // numbers at the top.
        Collections.sort(datas, new Sort4ClassNo());

        // Matches on the chosen course and subcourse, case-insensitively.
        for (ClassData data : datas) {
            if (course.equalsIgnoreCase(data.getCourse()) && subcourse.equalsIgnoreCase(data.getSubcourse())) {
                finalClassItemDatas.add(data);
            }
        }

        int arrayCount = finalClassItemDatas.size() + 1;
        final String[] classArray = new String[arrayCount];
        for (int i = 0; i < arrayCount; i++) {
            if (i == 0) {
                classArray[i] = getString(R.string.all_class);
            } else {
                classArray[i] = Common.isKorean(getActivity()) ? finalClassItemDatas.get(i - 1).getTitle() : finalClassItemDatas.get(i - 1).getTitle_en();
            }
        }

        PopupDialog.showList(getActivity(), getString(R.string.select_class), classArray, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int position) {
                if (position == -1) {
                    return;
                }

                if (position == 0) {
                    mAQuery.id(R.id.selectClassNumberButton).text(getString(R.string.all_class));
                    classnumber = "";
                } else {
                    mAQuery.id(R.id.selectClassNumberButton).text(Common.isKorean(getActivity()) ? finalClassItemDatas.get(position - 1).getTitle() : finalClassItemDatas.get(position - 1).getTitle_en());
                    classnumber = finalClassItemDatas.get(position - 1).getClassnumber();
                }
            }
        });
    }

    /**
     * Replaces the codes BS, MS and DR, ignoring case, with localized labels and returns any other
     * name unchanged. It is used only for display.
     */
    private String getChangeSubcourseString(String name) {
        if (name.equalsIgnoreCase("BS")) {
            name = getString(R.string.bs);
        }
        if (name.equalsIgnoreCase("MS")) {
            name = getString(R.string.ms);
        }
        if (name.equalsIgnoreCase("DR")) {
            name = getString(R.string.dr);
        }
        return name;
    }
    
    /**
     * Each call inflates one row and registers its EditText until addCount reaches
     * MAX_KEYWORD_NUM. Further calls only show the limit toast.
     */
    private void addSearchKeywordFrame() {
        if (addCount < MAX_KEYWORD_NUM) {
            final View addView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_add, null);
            final EditText editKeyword = (EditText) addView.findViewById(R.id.searchWordEditText);
            Button btnMinus = (Button) addView.findViewById(R.id.btnMinus);
            editKeyword.setHint(R.string.hint_search_tag);
            
            frameSearchAdd.addView(addView);
            addedEditList.add(editKeyword);
            
            // The minus button removes this row's view and its EditText and decrements the count,
            // freeing a slot for another row.
            btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameSearchAdd.removeView(addView);
                    addedEditList.remove(editKeyword);
                    addCount--;
                }
            });
            
            addCount++;
        } else {
            ToastUtil.shortToast(getActivity(), "검색어는 최대 3개까지 입니다.");
        }
    }

    /**
     * Orders by class number, highest first. Both getClassno values must parse as integers, or
     * Integer.valueOf throws NumberFormatException and the sort stops.
     */
    private class Sort4ClassNo implements Comparator<ClassData> {
        @Override
        public int compare(ClassData previous, ClassData next) {
            int prev = Integer.valueOf(previous.getClassno());
            int nex = Integer.valueOf(next.getClassno());
            if (prev < nex) {
                return 1;
            } else if (prev > nex) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * One listener is shared by all five buttons wired in setLayout and picks the action by view
     * id. Ids not listed here do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.selectCourseButton:
                    courseBtnAction();
                    break;
                case R.id.selectDetailCourseButton:
                    subcourseBtnAction();
                    break;
                case R.id.selectClassNumberButton:
                    classBtnAction();
                    break;
                case R.id.searchButton:
                    searchAction();
                    break;
                case R.id.btnPlus:
                    addSearchKeywordFrame();
                    break;
            }
        }
    };
}
