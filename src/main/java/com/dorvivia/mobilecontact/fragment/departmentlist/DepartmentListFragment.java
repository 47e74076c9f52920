/*
 * Lists departments read from local storage through SnappyDbMgr, with an added "all" entry at the
 * top. The setup runs in order: find the list view, attach the adapter, then load the data. Any
 * tap, including the "all" entry, opens MainActivity's staff list for that department.
 */
package com.dorvivia.mobilecontact.fragment.departmentlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.DepartmentData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;

import java.util.ArrayList;

public class DepartmentListFragment extends BaseFragment {

	private DepartmentListAdapter mGroupListAdapter;
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__basic_list, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mListView must be set before onCreateStart, because initAdapter attaches the adapter to
		// it.
		mListView = (ListView) view.findViewById(R.id.listView);

		onCreateStart();
	}

	private void onCreateStart() {
		initAdapter();
		requestList();
	}

	private void initAdapter() {
		mGroupListAdapter = new DepartmentListAdapter(getActivity()) {
			@Override
			public void onGroupItemClick(DepartmentData item) {
				((MainActivity) getActivity()).setStaffListFragment(item);
			}
		};

		mListView.setAdapter(mGroupListAdapter);
	}

	private void requestList() {
		// The read is synchronous, so the list is filled in the same pass that creates the view.
		ArrayList<DepartmentData> list = SnappyDbMgr.getDepartmentData(getActivity());

		// Leading entry that lists every staff member
		DepartmentData all = new DepartmentData();
		// "all" is the only department code this class sets itself; the staff screen receives it
		// like any other department.
		all.setDeptcode("all");
		all.setTitle("전체 교직원");
		all.setTitle_en("All Staff members");

		// Inserting at index 0 puts this entry ahead of every stored department.
		list.add(0, all);

		mGroupListAdapter.setList(list);
	}
}
