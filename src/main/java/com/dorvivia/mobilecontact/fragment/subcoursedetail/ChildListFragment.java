/*
 * Shows the ClassData list passed under argument key "list" in a ListView through
 * ChildListAdapter. Tapping a row asks MainActivity to open the student list for that entry.
 */
package com.dorvivia.mobilecontact.fragment.subcoursedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.dto.ClassData;

import java.util.ArrayList;

public class ChildListFragment extends Fragment {

    private ArrayList<ClassData> mList;
    private ChildListAdapter mAdapter;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__basic_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fragment arguments must be set before the view is created. A missing "list" entry leaves
        // the adapter with zero rows.
        mList = (ArrayList<ClassData>) getArguments().getSerializable("list");

        mListView = (ListView) view.findViewById(R.id.listView);
        // The host activity must be a MainActivity, or the cast in the click handler fails when a
        // row is tapped.
        mAdapter = new ChildListAdapter(getActivity()) {
            @Override
            public void onGroupItemClick(ClassData data) {
                ((MainActivity)getActivity()).setStudentListFragment(data, false);
            }
        };

        mListView.setAdapter(mAdapter);

        if( mList != null ) {
            mAdapter.setGroupList(mList);
        }
    }
}
