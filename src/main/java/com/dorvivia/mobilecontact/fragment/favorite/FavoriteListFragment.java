/*
 * Shows the class list in a ListView. On view creation it builds a FavoriteListAdapter whose row
 * click opens the student list in MainActivity, then loads entries from API_GetClassList and hands
 * them to the adapter. refresh reloads the same way and depends on onViewCreated having run, since
 * it writes into the adapter created there.
 */
package com.dorvivia.mobilecontact.fragment.favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_GetClassList;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;

import java.util.ArrayList;

public class FavoriteListFragment extends BaseFragment {

    private ListView mListView;
    private FavoriteListAdapter mSubgroupListAdapter;


    // ------------------------------------------------------------------------------------------------
    // ##	Override Method
    // ------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with false lets layout params come from the container without
        // attaching; the framework attaches the returned view.
        return inflater.inflate(R.layout.fragment__basic_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.listView);

        // The adapter has to exist before the first request, because requestSubGroupList writes
        // into it.
        initAdapter();
        requestSubGroupList();
    }

    public void refresh() {
        requestSubGroupList();
    }

    // ------------------------------------------------------------------------------------------------
    // ##	Private Method
    // ------------------------------------------------------------------------------------------------
    private void initAdapter() {

        // The anonymous subclass supplies the click action; the cast requires the host activity to
        // be a MainActivity.
        mSubgroupListAdapter = new FavoriteListAdapter(getActivity()) {
            @Override
            public void onItemClick(ClassData classData) {
                ((MainActivity)getActivity()).setStudentListFragment(classData, true);
            }
        };

        mListView.setAdapter(mSubgroupListAdapter);
    }

    private void requestSubGroupList() {
        // The list is returned directly by getList and handed over as is; a null result gives zero
        // rows.
        ArrayList<ClassData> classDatas = new API_GetClassList(getActivity()).getList();
        mSubgroupListAdapter.setGroupList(classDatas);
    }
}
