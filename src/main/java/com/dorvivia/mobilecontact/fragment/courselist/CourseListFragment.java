/*
 * Shows the top-level course list and sends a tapped entry to the matching screen in MainActivity.
 * On view creation it builds the adapter and then requests the courses through API_GetCourseList;
 * the result callback splits out the remaining courses into mdcList, may fold them into one "MDC"
 * entry, and passes the list to the adapter. mdcList is shared between the callback and the click
 * handler, which hands it to the MDC list screen. The callback also triggers MainActivity.sync on
 * first run or once for an unset version flag.
 */
package com.dorvivia.mobilecontact.fragment.courselist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_GetCourseList;
import com.dorvivia.mobilecontact.api.ApiBridge;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.library.utils.PreferUtil;
import com.library.utils.UIHelper;

import java.util.ArrayList;

public class CourseListFragment extends BaseFragment {
    private ListView listView;

    private CourseListAdapter mGroupListAdapter;
    /**
     * Rebuilt on every result, so the MDC screen always receives the courses from the latest
     * request.
     */
    private ArrayList<CourseData> mdcList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__basic_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView is never assigned in this class's own code, and initAdapter uses it, so this
        // call must come before setComponent.
        UIHelper.mappingViews(this);

        setComponent();
    }

    private void setComponent() {
        // The adapter has to exist before the request, because the result callback writes into
        // mGroupListAdapter.
        initAdapter();
        getGroupList();
    }

    public void refresh() {
        // Fetches the whole list again; the new result replaces the adapter's list and mdcList.
        getGroupList();
    }

    private void initAdapter() {
        mGroupListAdapter = new CourseListAdapter(getActivity()) {
            @Override
            public void onGroupItemClick(CourseData data) {
                // "MDC" matches only the grouped entry made in getGroupList; courses left
                // ungrouped fall through to the course home screen.
                if ("faculty".equalsIgnoreCase(data.getCourse())) {
                    ((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_MAJOR);
                } else if ("staff".equalsIgnoreCase(data.getCourse())) {
                    ((MainActivity) getActivity()).setFragment(MainActivity.FRAGMENT_TYPE_DEPARTMENT);
                } else if ("MDC".equalsIgnoreCase(data.getCourse())) {
                    ((MainActivity) getActivity()).setMDCListFragment(mdcList);
                } else {
                    ((MainActivity) getActivity()).setCourseHomeFragment(data);
                }
            }
        };
        listView.setAdapter(mGroupListAdapter);
    }

    private void getGroupList() {
        new API_GetCourseList(getActivity(), new ApiBridge() {

            @Override
            public void onResult(Object result) {
                // The result is cast without checking, so the callback expects the API to deliver
                // an ArrayList of CourseData.
                ArrayList<CourseData> list = (ArrayList<CourseData>) result;
                mdcList = new ArrayList<>();
                for (CourseData item : list) {
                    // Unlike the adapter, these checks are case-sensitive. For FACULTY, STAFF,
                    // MBA, X and Y, mdcList becomes [X, Y].
                    if (item.getCourse().equals("FACULTY") == false
                            && item.getCourse().equals("STAFF") == false
                            && item.getCourse().equals("CBA") == false
                            && item.getCourse().equals("MBA") == false
                            )
                        mdcList.add(item);
                }
                // Non-students see the MDC courses grouped under a single entry
                if ("student".equals(PreferUtil.getPreferences(getActivity(), "memberType")) == false
                        && mdcList.size() > 1) {
                    // Continuing the example, for a non-student the list becomes FACULTY, STAFF,
                    // MBA and then a new MDC entry added at the end. With only one such course,
                    // nothing is grouped.
                    list.removeAll(mdcList);
                    CourseData mdc = new CourseData();
                    mdc.setCourse("MDC");
                    mdc.setTitle("MDC과정");
                    mdc.setTitle_en("MDC");
                    list.add(mdc);
                }

                mGroupListAdapter.setGroupList(list);
                // sync runs when firstRunFlag is unset. Otherwise it runs once when flag_ver_32 is
                // unset, because that flag is set to true before the call.
                if (PreferUtil.getPreferencesBoolean(getActivity(), "firstRunFlag") == false) {
                    ((MainActivity) getActivity()).sync();
                } else if (PreferUtil.getPreferencesBoolean(getActivity(), "flag_ver_32") == false) {
                    PreferUtil.setPreferencesBoolean(getActivity(), "flag_ver_32", true);
                    ((MainActivity) getActivity()).sync();
                }
            }
        });
    }
}
