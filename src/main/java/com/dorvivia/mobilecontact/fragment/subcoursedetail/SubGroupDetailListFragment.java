/*
 * Loads class entries for one course and shows them in a ViewPager, with one ChildListFragment tab
 * per subcourse. onViewCreated reads the "data" argument and then calls requestData. In offline
 * mode requestData reads entries from SnappyDbMgr and calls setData at once. Otherwise it sends a
 * GET_CLASSES request, and setData runs later from the onReceived callback. setData builds the tab
 * titles and page fragments together, so the two lists stay aligned by index.
 */
package com.dorvivia.mobilecontact.fragment.subcoursedetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.ResponseClassData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class SubGroupDetailListFragment extends BaseFragment implements NetworkBridge {

    private ViewPager mViewPager;
    private SubGroupDetailListPagerAdapter mAdapter;
    private PagerSlidingTabStrip mIndicator;
    /**
     * Only this entry's course is used, both as the request parameter and as the filter for which
     * entries get tabs.
     */
    private ClassData mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment__detail_course_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mData = (ClassData) getArguments().getSerializable("data");

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.indicator);

        requestData();
    }

    private void requestData() {

        if (PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
            ArrayList<ClassData> list = SnappyDbMgr.getClassData(getActivity());
            setData(list);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("course", mData.getCourse());
            // This fragment is passed as the bridge, so the response comes back through
            // onReceived.
            new NetworkMgr(getActivity(), TR_ID.GET_CLASSES, params, this);
        }
    }

    private void setData(ArrayList<ClassData> list) {

        ArrayList<ClassData> c_list = new ArrayList<>();
        ArrayList<String> t_list = new ArrayList<>();
        ArrayList<Fragment> f_list = new ArrayList<>();

        // An empty list adds no fixed tabs and ends in the single untitled page below.
        if (list.size() > 0) {
            // For CBA, the BS, MS and DR tabs always come first in that order, even when one has
            // no entries.
            if (mData.getCourse().equals("CBA")) {
                t_list.add("BS");
                t_list.add("MS");
                t_list.add("DR");
            }
        }

        // Tabs follow the order in which each subcourse code first appears. The contains check is
        // case-sensitive, so codes that differ only in case get separate tabs.
        for (ClassData entry : list) {
            if (entry.getCourse().equalsIgnoreCase(mData.getCourse()) && !t_list.contains(entry.getSubcourse())) {
                t_list.add(entry.getSubcourse());
            }
        }

        // Sorting the whole list first means every tab lists its entries from highest class number
        // down.
        Collections.sort(list, new Sort4ClassNo());

        for (ClassData entry : list) {
            if (entry.getCourse().equalsIgnoreCase(mData.getCourse())) {
                c_list.add(entry);
            }
        }

        // Each title gets its own fragment holding the entries whose subcourse matches it,
        // ignoring case. For course CBA with entries only in MS and "EX", the tabs are BS, MS, DR
        // and EX, and the BS and DR tabs get empty lists.
        for (String title : t_list) {
            ArrayList<ClassData> data = new ArrayList<>();
            // Entries of this course match on subcourse.
            for (ClassData entry : c_list) {
                if (title.equalsIgnoreCase(entry.getSubcourse())) {
                    data.add(entry);
                }
            }
            Bundle arg = new Bundle();
            arg.putSerializable("list", data);

            ChildListFragment fragment = new ChildListFragment();
            fragment.setArguments(arg);

            f_list.add(fragment);
        }

        // Codes are swapped for display strings only after the fragments are built, because the
        // matching above needs the raw codes.
        for (int i = 0; i < t_list.size(); i++) {
            if (t_list.get(i).equalsIgnoreCase("BS")) {
                t_list.set(i, getString(R.string.bs));
            } else if (t_list.get(i).equalsIgnoreCase("MS")) {
                t_list.set(i, getString(R.string.ms));
            } else if (t_list.get(i).equalsIgnoreCase("DR")) {
                t_list.set(i, getString(R.string.dr));
            }
        }

        // The title list can only be empty when no entry belongs to this course. In that case
        // c_list is empty too, so this single untitled page shows no rows.
        if (t_list.size() < 1) {
            Bundle arg = new Bundle();
            arg.putSerializable("list", c_list);

            ChildListFragment fragment = new ChildListFragment();
            fragment.setArguments(arg);

            f_list.add(fragment);

            t_list.add("");
        }

        mAdapter = new SubGroupDetailListPagerAdapter(getChildFragmentManager(), t_list, f_list);
        mViewPager.setAdapter(mAdapter);
        // The tab strip is shown only when there are at least two pages to switch between.
        if (t_list.size() > 1) {
            mIndicator.setViewPager(mViewPager);
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * On success the JSON body is parsed with Gson into ResponseClassData and handed to setData.
     * On failure the server's "errmsg" is shown if there is a body, and a generic network error if
     * there is none.
     */
    @Override
    public void onReceived(boolean success, TR_ID id, JSONObject response) {

        if (success) {

            if (id == TR_ID.GET_CLASSES) {
                ResponseClassData res = new Gson().fromJson(response.toString(), ResponseClassData.class);
                ArrayList<ClassData> list = res.getData();

                setData(list);
            }

        } else {
            if (response != null) {
                ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(response, "errmsg"));
            } else {
                ToastUtil.longToast(getActivity(), R.string.error_network);
            }
        }
    }

    /**
     * Orders entries by numeric class number, highest first. For "3" and "10", 10 comes before 3,
     * unlike string order. A class number that is not numeric makes Integer.valueOf throw
     * NumberFormatException.
     */
    private class Sort4ClassNo implements Comparator<ClassData> {

        @Override
        public int compare(ClassData lhs, ClassData rhs) {
            int val1 = Integer.valueOf(lhs.getClassno());
            int val2 = Integer.valueOf(rhs.getClassno());

            if (val1 < val2) {
                return 1;
            } else if (val1 > val2) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
