/*
 * Builds a member-search form: a main keyword field, up to two extra keyword rows, and a course →
 * subcourse → class selection made through list popups, then sends the search through
 * API_SearchMember. The popup callbacks store the choices in the course, subcourse and classnumber
 * fields. resetChoice clears the choices below a changed level, so each level is only valid for
 * the one above it. A subcourse can be picked only after a course, and a class only after a
 * subcourse. Non-empty results are handed to the hosting MainActivity.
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

public class SearchOptionFragment extends BaseFragment {

    private AQuery mAQuery;
    /**
     * An empty string means "all", and null means no choice was ever made; searchAction sends
     * either value as it stands.
     */
    private String course, subcourse, classnumber;
    /**
     * Loaded from the local database with its first two entries dropped; popup index i maps to
     * courseList.get(i - 1), because index 0 is the "all" item.
     */
    private ArrayList<CourseData> courseList;
    private LinearLayout frameSearchAdd;
    /**
     * Number of extra keyword rows allowed; with the main field that makes 3 terms in total, which
     * is the figure the limit toast reports.
     */
    private final static int MAX_KEYWORD_NUM = 2;
    /**
     * Incremented when a row is added and decremented when one is removed, so it stays equal to
     * addedEditList.size().
     */
    private int addCount;
    private ArrayList<EditText> addedEditList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__search_option, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(view);
        frameSearchAdd = (LinearLayout) view.findViewById(R.id.frameSearchAdd);
        // Must exist before setLayout attaches the listeners, since both searchAction and
        // addSearchKeywordFrame use it.
        addedEditList = new ArrayList<>();
        setData();
        setLayout();
    }


    private void setLayout() {

        mAQuery.id(R.id.selectCourseButton).clicked(clickListener);
        mAQuery.id(R.id.selectDetailCourseButton).clicked(clickListener);
        mAQuery.id(R.id.selectClassNumberButton).clicked(clickListener);
        mAQuery.id(R.id.searchButton).clicked(clickListener);
        mAQuery.id(R.id.btnPlus).clicked(clickListener);

        // In offline mode the favorite checkbox is forced on and made unclickable, so every search
        // then passes inFavorite as true.
        if(PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            mAQuery.id(R.id.inFavoriteCheckBox).checked(true).clickable(false);
        }
    }

    private void setData() {
        // "data" prefills the main keyword; "course" may be absent, and setSearchParams then
        // returns without setting anything.
        String keyword = getArguments().getString("data");
        CourseData courseData = (CourseData) getArguments().getSerializable("course");

        mAQuery.id(R.id.searchWordEditText).text(keyword);

        courseList = SnappyDbMgr.getCourseData(getActivity());

        // the first two course entries are not offered as choices
        if(courseList.size()>0){
            courseList.remove(0);
        }
        if(courseList.size()>0){
            courseList.remove(0);
        }

        setSearchParams(courseData);
    }

    /**
     * Only the course is preset here; subcourse and classnumber keep their current values.
     */
    private void setSearchParams(CourseData courseData) {
        if(courseData == null) return;
        course = courseData.getCourse();
        mAQuery.id(R.id.selectCourseButton).text(Common.isKorean(getActivity())?courseData.getTitle():courseData.getTitle_en());
    }

    private void searchAction() {
        boolean inFavorite = mAQuery.id(R.id.inFavoriteCheckBox).isChecked();
        final String word = mAQuery.id(R.id.searchWordEditText).getText().toString();

        // An empty main keyword stops the search before any parameters are built or a request is
        // made.
        if(!Common.isNotNullString(word)) {
            ToastUtil.shortToast(getActivity(), R.string.msg_word_empty);
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("course", course);
        params.put("subcourse", subcourse);
        params.put("classnumber", classnumber);
        params.put("text", word);

        // Extra rows map by position: the first goes to text2 and the second to text3. If either
        // row holds fewer than two characters (for example "a"), the whole search is aborted with
        // the empty-word toast.
        for(int i=0; i < addedEditList.size(); i++ ) {

            if(i == 0) {
                String txt = addedEditList.get(i).getText().toString();
                if(!Common.isNotNullString(txt) || txt.length() <= 1) {
                    ToastUtil.shortToast(getActivity(), R.string.msg_word_empty);
                    return;
                }
                params.put("text2", txt);

            } else if(i == 1) {
                String txt = addedEditList.get(i).getText().toString();
                if(!Common.isNotNullString(txt) || txt.length() <= 1) {
                    ToastUtil.shortToast(getActivity(), R.string.msg_word_empty);
                    return;
                }
                params.put("text3", txt);
            }
        }

        new API_SearchMember(getActivity(), params, inFavorite, new ApiBridge() {

            @Override
            public void onResult(Object object) {
                // A null or empty list only shows a toast; otherwise the cast assumes the host is
                // MainActivity, and it receives the list plus the main keyword only.
                if(object == null || ((ArrayList)object).size() <= 0) {
                    ToastUtil.shortToast(SearchOptionFragment.this.getActivity(), R.string.msg_result_nothing);
                    return;
                }

                ((MainActivity)SearchOptionFragment.this.getActivity()).setSearchListFragment((ArrayList) object, word);
            }
        });


    }

    /**
     * Step 0 follows a course change and clears both subcourse and class; step 1 follows a
     * subcourse change and clears only the class. The cleared buttons get their default prompt
     * labels back.
     */
    private void resetChoice(int step) {
        switch (step) {
            case 0 :
                mAQuery.id(R.id.selectDetailCourseButton).text(getString(R.string.button_search_o_detail_course));
                mAQuery.id(R.id.selectClassNumberButton).text(getString(R.string.button_search_o_class_number));
                subcourse = "";
                classnumber = "";
                break;
            case 1 :
                mAQuery.id(R.id.selectClassNumberButton).text(getString(R.string.button_search_o_class_number));
                classnumber = "";
                break;
        }
    }

    /**
     * One shared listener for all five buttons, dispatching on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.selectCourseButton :
                    courseBtnAction();
                    break;
                case R.id.selectDetailCourseButton :
                    subcourseBtnAction();
                    break;
                case R.id.selectClassNumberButton :
                    classBtnAction();
                    break;
                case R.id.searchButton :
                    searchAction();
                    break;
                case R.id.btnPlus :
                    addSearchKeywordFrame();
                    break;

            }
        }
    };

    private void courseBtnAction() {

        // One slot longer than courseList, with "all" at index 0: for example, 3 courses give 4
        // items, and tapping item 2 selects courseList.get(1).
        String[] itemStr = new String[courseList.size()+1];
        for(int i=0; i<itemStr.length; i++) {
            if(i==0){
                itemStr[i] = getString(R.string.all_course);
            } else {
                itemStr[i] = Common.isKorean(getActivity()) ? courseList.get(i - 1).getTitle() : courseList.get(i - 1).getTitle_en();
            }
        }
        PopupDialog.showList(getActivity(), getString(R.string.select_course), itemStr, new PopupDialog.OnPopupCloseListener() {

            @Override
            public void OnClose(int postion) {
                // -1 means the popup closed without a choice, so the current state is left
                // unchanged.
                if(postion == -1){
                    return;
                }
                if(postion==0){
                    mAQuery.id(R.id.selectCourseButton).text(getString(R.string.all_course));
                    // An empty course means all courses; later subcourse/class choices no longer
                    // apply, so they are cleared.
                    course = "";
                    resetChoice(0);
                    return;
                }
                mAQuery.id(R.id.selectCourseButton).text(Common.isKorean(getActivity())?courseList.get(postion-1).getTitle():courseList.get(postion-1).getTitle_en());
                course = courseList.get(postion-1).getCourse();
                resetChoice(0);
            }
        });
    }

    private void subcourseBtnAction() {

        // Choosing "all" sets course to "", which also blocks this step, just like having no
        // course at all.
        if (Common.isNullString(course)) {
            ToastUtil.shortToast(getActivity(), R.string.msg_must_choice_course);
            return;
        }

        final ArrayList<ClassData> classList = SnappyDbMgr.getClassData(getActivity());
        HashMap<String, ClassData> classMap = new HashMap<>();
        final ArrayList<String> finalsubCourseList = new ArrayList<>();

        // Keying by subcourse keeps one entry per subcourse among the records whose course
        // matches, ignoring case. Because HashMap key order is unspecified, the popup order may
        // vary.
        for (ClassData data : classList) {
            if(data.getCourse().equalsIgnoreCase(course)){
                classMap.put(data.getSubcourse(), data);
            }
        }

        for(String key : classMap.keySet()) {
            finalsubCourseList.add(classMap.get(key).getSubcourse());
        }

        // Labels pass through getChangeSubcourseString, while finalsubCourseList keeps the raw
        // codes, so the stored subcourse is the raw code even when the button shows a localized
        // label.
        final String[] finalSubCourseArr = new String[finalsubCourseList.size()+1];
        for(int i=0; i < finalSubCourseArr.length; i++ ){
            if(i==0){
                finalSubCourseArr[i] = getString(R.string.all_subcourse);
            } else {
                String preSub = finalsubCourseList.get(i-1);
                String sub = getChangeSubcourseString(preSub);
                finalSubCourseArr[i] = sub;
            }
        }
        PopupDialog.showList(getActivity(), getString(R.string.select_subcourse), finalSubCourseArr, new PopupDialog.OnPopupCloseListener() {

            @Override
            public void OnClose(int postion) {

                if(postion == -1){
                    return;
                }

                if(postion==0){
                    mAQuery.id(R.id.selectDetailCourseButton).text(getString(R.string.all_subcourse));
                    subcourse = "";
                    resetChoice(1);
                    return;
                }
                mAQuery.id(R.id.selectDetailCourseButton).text(finalSubCourseArr[postion]);
                subcourse = finalsubCourseList.get(postion-1);
                resetChoice(1);
            }
        });
    }

    private void classBtnAction() {

        // Both null (never chosen) and "" (all subcourses) block class selection.
        if(Common.isNullString(subcourse)) {
            ToastUtil.shortToast(getActivity(), R.string.msg_must_choice_subcourse);
            return;
        }

        final ArrayList<ClassData> classList = SnappyDbMgr.getClassData(getActivity());
        final ArrayList<ClassData> finalClassItemDatas = new ArrayList<>();
        // Sorting before filtering means the popup lists classes by descending class number.
        Collections.sort(classList, new Sort4ClassNo());
        for (ClassData data : classList) {
                // A class is listed only when both its course and its subcourse match the current
                // choices, ignoring case.
                if (course.equalsIgnoreCase(data.getCourse()) && subcourse.equalsIgnoreCase(data.getSubcourse())) {
                    finalClassItemDatas.add(data);
                }
            }
        String[] classItemStr = new String[finalClassItemDatas.size()+1];
        for(int i=0; i<classItemStr.length; i++){
            if(i==0){
                classItemStr[i] = getString(R.string.all_class);
            } else {
                classItemStr[i] = Common.isKorean(getActivity()) ? finalClassItemDatas.get(i - 1).getTitle() : finalClassItemDatas.get(i - 1).getTitle_en();
            }
        }
        PopupDialog.showList(getActivity(), getString(R.string.select_class), classItemStr, new PopupDialog.OnPopupCloseListener() {
            @Override
            public void OnClose(int postion) {
                if(postion == -1){
                    return;
                }
                if(postion==0){
                    mAQuery.id(R.id.selectClassNumberButton).text(getString(R.string.all_class));
                    classnumber = "";
                    return ;}
                mAQuery.id(R.id.selectClassNumberButton).text(Common.isKorean(getActivity())?finalClassItemDatas.get(postion-1).getTitle():finalClassItemDatas.get(postion-1).getTitle_en());
                // The stored value comes from getClassnumber, not from getClassno, which is the
                // field the sort uses.
                classnumber = finalClassItemDatas.get(postion-1).getClassnumber();
            }
        });
    }

    /**
     * Maps the codes BS, MS and DR, ignoring case, to localized labels; any other code is returned
     * unchanged.
     */
    private String getChangeSubcourseString(String sub) {

        if (sub.equalsIgnoreCase("BS"))
            sub = getString(R.string.bs);
        if (sub.equalsIgnoreCase("MS"))
            sub = getString(R.string.ms);
        if (sub.equalsIgnoreCase("DR"))
            sub = getString(R.string.dr);
        return sub;
    }

    /**
     * Orders from high to low: it returns 1 when lhs is smaller, so "10" sorts ahead of "3" (3 <
     * 10 gives 1). Integer.valueOf throws NumberFormatException if a class number isn't numeric.
     */
    private class Sort4ClassNo implements Comparator<ClassData> {

        @Override
        public int compare(ClassData lhs, ClassData rhs) {
            int lhsNo = Integer.valueOf(lhs.getClassno());
            int rhsNo = Integer.valueOf(rhs.getClassno());

            if(lhsNo< rhsNo) {
                return 1;
            } else if (lhsNo > rhsNo) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private void addSearchKeywordFrame() {
        // Adds one row, with its own field and minus button, until MAX_KEYWORD_NUM rows are
        // present.
        if (addCount < MAX_KEYWORD_NUM) {

            final View addView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_add, null);
            final EditText editKeyword = (EditText) addView.findViewById(R.id.searchWordEditText);
            Button btnTagMinus = (Button) addView.findViewById(R.id.btnMinus);

            editKeyword.setHint(R.string.hint_search_name_tag);

            // The row is attached to the container and its field is registered, so searchAction
            // reads it in display order.
            frameSearchAdd.addView(addView);

            addedEditList.add(editKeyword);

            // Removing a row also removes its field from the list and lowers the count, so a
            // remaining second row moves to index 0 and is then sent as text2.
            btnTagMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frameSearchAdd.removeView(addView);
                    addedEditList.remove(editKeyword);
                    addCount--;
                }
            });


            addCount++;
        } else {
            // The message shows MAX_KEYWORD_NUM + 1, the total including the main field.
            ToastUtil.shortToast(getActivity(), "검색어는 최대 "+(MAX_KEYWORD_NUM+1)+"개까지 입니다.");
        }

    }

}
