/*
 * Shows the courses that were grouped under the "MDC" entry, taken from the fragment's arguments
 * instead of a network request. A tap on any row opens that course's home screen in MainActivity.
 */
package com.dorvivia.mobilecontact.fragment.courselist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.library.utils.UIHelper;

import java.util.ArrayList;

public class MDCListFragment extends BaseFragment {
    private ListView listView;

    private CourseListAdapter mGroupListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__basic_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initAdapter uses listView, which is not assigned in this class, so this call must come
        // first.
        UIHelper.mappingViews(this);

        setComponent();
    }

    private void setComponent() {
        initAdapter();
    }

    private void initAdapter() {
        mGroupListAdapter = new CourseListAdapter(getActivity()) {
            @Override
            public void onGroupItemClick(CourseData data) {
                ((MainActivity) getActivity()).setCourseHomeFragment(data);
            }
        };
        listView.setAdapter(mGroupListAdapter);
        // The arguments must be set and hold an ArrayList of CourseData under the key "list"; no
        // other data source exists here.
        ArrayList<CourseData> list = (ArrayList<CourseData>) getArguments().getSerializable("list");
        mGroupListAdapter.setGroupList(list);
    }

}
