/*
 * Lists majors read from SnappyDbMgr, with an extra first entry covering all professors. Tapping
 * an entry asks MainActivity to open the professor list for that major. The adapter is built
 * before the list is loaded, because loading writes into it.
 */
package com.dorvivia.mobilecontact.fragment.majorlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.MajorData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;

import java.util.ArrayList;

public class MajorListFragment extends BaseFragment {

    private ListView mListView;
    private MajorListAdapter mGroupListAdapter;

    // ------------------------------------------------------------------------------------------------
    // ##	Override Method
    // ------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent, the root's layout attributes in the XML are not applied at inflate time.
        return inflater.inflate(R.layout.fragment__basic_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.listView);

        onCreateStart();
    }

    // ------------------------------------------------------------------------------------------------
    // ##	Other Method
    // ------------------------------------------------------------------------------------------------
    private void onCreateStart() {

        initAdapter();
        requestGroupList();

    }

    private void initAdapter() {

        mGroupListAdapter = new MajorListAdapter(getActivity()) {
            @Override
            public void onGroupItemClick(MajorData majorData) {
                ((MainActivity)getActivity()).setProfessorListFragment(majorData);
            }
        };

        mListView.setAdapter(mGroupListAdapter);
    }

    private void requestGroupList() {
        // Read again on each request. The returned list must be modifiable, since an entry is
        // inserted at its front.
        ArrayList<MajorData> majorDatas = SnappyDbMgr.getMajorData(getActivity());

        // A synthetic entry with major "all" goes to index 0 and shifts the stored majors down by
        // one; three stored majors give four rows with this one first. It gets titles in both
        // languages so the adapter's locale choice always finds text.
        MajorData majorData = new MajorData();
        majorData.setMajor("all");
        majorData.setTitle("전체 교수");
        majorData.setTitle_en("All professors");

        majorDatas.add(0, majorData);

        mGroupListAdapter.setGroupList(majorDatas);

    }
}
