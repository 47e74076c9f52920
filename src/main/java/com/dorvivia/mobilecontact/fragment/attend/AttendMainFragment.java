/*
 * Loads the user's attendance courses and shows them in a list. Once the view exists it builds the
 * adapter and sends a GET_ATTEND_COURSE_LIST request with this fragment as the callback.
 * onReceived parses the reply with Gson and passes the course list to the adapter. Tapping the
 * refresh area sends the same request again. A row's buttons route through MainActivity to a
 * detail screen or a check screen. The check screen also receives finishListener, so finishing a
 * check reloads this list.
 */
package com.dorvivia.mobilecontact.fragment.attend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.dto.AttendMainListData;
import com.dorvivia.mobilecontact.dto.ResponseAttendMainData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.listener.FragmentFinishListener;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AttendMainFragment extends BaseFragment implements NetworkBridge {

    private LinearLayout llRefresh;
    private ListView listView;

    private AttendMainListAdapter mAttendMainListAdapter;
    /**
     * This listener goes to setAttendCheckFragment; when that screen calls onFinish, the list is
     * requested again so the counts include the new check.
     */
    private FragmentFinishListener finishListener = new FragmentFinishListener() {
        @Override
        public void onFinish() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__attend_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // llRefresh and listView are assigned nowhere else in this class, so this call must fill
        // them before setComponent uses them.
        UIHelper.mappingViews(this);

        setComponent();
    }

    private void setComponent() {
        llRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        // The adapter must exist before getList, because onReceived writes the result straight
        // into mAttendMainListAdapter.
        initAdapter();
        getList();
    }

    public void refresh() {
        getList();
    }

    private void initAdapter() {
        mAttendMainListAdapter = new AttendMainListAdapter(getActivity()) {
            @Override
            public void onItemClick(String status, AttendMainListData data) {
                // Only the exact string "detail" opens the detail screen; any other status, which
                // is "attend" from the adapter, opens the check screen. Both branches cast the
                // host activity to MainActivity.
                if (status.equals("detail")) {
                    ((MainActivity) getActivity()).setAttendDetailFragment(data);
                } else {
                    ((MainActivity) getActivity()).setAttendCheckFragment(data, finishListener);
                }
            }
        };
        listView.setAdapter(mAttendMainListAdapter);
    }

    private void getList() {
        // The request carries no parameters, so the whole course list comes back each time.
        HashMap<String, Object> params = new HashMap<>();
        new NetworkMgr(getActivity(), TR_ID.GET_ATTEND_COURSE_LIST, params, this);
    }

    @Override
    public void onReceived(boolean success, TR_ID trId, JSONObject jsonObject) {
        if (success) {
            if (trId == TR_ID.GET_ATTEND_COURSE_LIST) {
                Gson gson = new Gson();
                ResponseAttendMainData data = gson.fromJson(jsonObject.toString(), ResponseAttendMainData.class);
                // Each reply replaces the adapter's entire list rather than merging into it, so a
                // refresh never duplicates rows.
                mAttendMainListAdapter.setList(data.getData());
            }
        } else {
            // A failure with a body shows the server's errmsg field briefly. A null body is
            // treated as a network error and gets the longer toast.
            if (jsonObject != null) {
                ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(jsonObject, "errmsg"));
            } else {
                ToastUtil.longToast(getActivity(), R.string.error_network);
            }
        }
    }
}
