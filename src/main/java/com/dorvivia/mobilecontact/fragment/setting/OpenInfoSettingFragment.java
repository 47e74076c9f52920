/*
 * Shows the per-course sharing settings as a list, loading the saved rows from SnappyDbMgr once
 * when the view is created and handing them to OpenInfoListAdapter, which handles each later
 * change and save.
 */
package com.dorvivia.mobilecontact.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.fragment.BaseFragment;

/**
 * 공개 정보 설정 Fragment
 */

public class OpenInfoSettingFragment extends BaseFragment {

    private ListView mListView;

    private OpenInfoListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__public_info_setting, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.listView);

        // The stored list is read only here; later updates come from the adapter's own success
        // callback.
        mAdapter = new OpenInfoListAdapter(getActivity(), SnappyDbMgr.getMyInfoStateData(getActivity()));
        mListView.setAdapter(mAdapter);
    }
}
