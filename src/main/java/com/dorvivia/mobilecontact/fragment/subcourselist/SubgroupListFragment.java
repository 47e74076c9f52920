/*
 * Lists the sub-groups of the course passed in the "data" argument and sends each tap to the
 * matching screen in MainActivity. When online, it first fetches the course home from the server,
 * stores its data in SnappyDbMgr under the course key, and then builds the list through
 * API_GetClassList. In offline mode it skips the fetch and builds the list from what is already
 * stored. The adapter must exist before any request, since both paths end in setGroupList.
 */
package com.dorvivia.mobilecontact.fragment.subcourselist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.api.API_GetClassList;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.dto.ResponseCourseHomeData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.PreferUtil;
import com.library.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SubgroupListFragment extends BaseFragment implements NetworkBridge {

	private ListView mListView;
	/**
	 * The course taken from the fragment arguments; its course field keys both the server request
	 * and the stored data.
	 */
	private CourseData mData;

	private SubgroupListAdapter mSubgroupListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__basic_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mListView = (ListView) view.findViewById(R.id.listView);

		// Expects a Serializable CourseData under "data"; if the fragment has no arguments,
		// getArguments returns null and this line throws.
		mData = (CourseData) getArguments().getSerializable("data");
		// Must run before requestCourseHome, which in offline mode calls setGroupList on the
		// adapter straight away.
		initAdapter();
		requestCourseHome();
	}

	/**
	 * Rebuilds the list from stored data without contacting the server.
	 */
	public void refresh() {
		requestSubGroupList();
	}

	private void initAdapter() {
		mSubgroupListAdapter = new SubgroupListAdapter(getActivity()) {

			@Override
			public void onItemClick(ClassData groupData) {

				// Faculty and staff open their own list screens, all opens the course-wide screen
				// only when not in offline mode, and any other subcourse opens the student list.
				if ("faculty".equalsIgnoreCase(groupData.getSubcourse())) {
					((MainActivity) getActivity())
							.setProfessorListFragment(groupData);
				} else if ("staff".equalsIgnoreCase(groupData.getSubcourse())) {
					((MainActivity) getActivity())
							.setStaffListFragment(groupData);

				} else if ("all".equalsIgnoreCase(groupData.getSubcourse())) {
					if (!PreferUtil.getPreferencesBoolean(getActivity(), "offlineMode")) {
						((MainActivity) getActivity())
								.setCourseHomeAllFragment(groupData);
					}else{
						ToastUtil.shortToast(getActivity(), R.string.error_offline);
					}

				} else {
					((MainActivity) getActivity())
							.setStudentListFragment(groupData, true);
				}
			}
		};
		mListView.setAdapter(mSubgroupListAdapter);
	}

	private void requestSubGroupList() {
		try {
			// Any exception while building the list is caught and only logged, so the adapter
			// keeps its previous contents.
			API_GetClassList mApi = new API_GetClassList(
					getActivity(), mData);
			mSubgroupListAdapter.setGroupList(mApi.getList());
		} catch (Exception e){
			LogUtil.point("과정홈 불러오기 오류");
		}
	}

	/**
	 * 과정홈 정보를 요청한다.
	 * 오프라인 모드면 저장된 목록을 바로 불러온다.
	 */
	private void requestCourseHome() {

		if (PreferUtil.getPreferencesBoolean(getActivity(),
				"offlineMode")) {

			requestSubGroupList();

		} else {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("course", mData.getCourse());

			// The result arrives later through onReceived, with this fragment as the callback.
			new NetworkMgr(getActivity(), TR_ID.GET_COURSE_HOME, params, this);
		}
	}

	/**
	 * 서버로부터 과정홈 정보를 받아 저장한 뒤 목록을 갱신한다.
	 */
	@Override
	public void onReceived(boolean success, TR_ID trId, JSONObject response) {
		if (success) {

			if (trId == TR_ID.GET_COURSE_HOME) {
				Gson gson = new Gson();
				// The response body is mapped onto ResponseCourseHomeData, and only its data part
				// is stored.
				ResponseCourseHomeData bean = gson.fromJson(response.toString(),
						ResponseCourseHomeData.class);

				SnappyDbMgr.putCourseHomeData(getActivity(), mData.getCourse(),
						bean.getData());


				// Reads the list back from storage instead of using bean, so the online and
				// offline paths fill the list the same way.
				requestSubGroupList();
			}

		} else {
			// A failed call that has a body shows its errmsg field, and one without a body shows a
			// generic network error.
			if (response != null) {
				ToastUtil.shortToast(getActivity(),
						JsonUtil.getJsonString(response, "errmsg"));
			} else {
				ToastUtil.longToast(getActivity(), R.string.error_network);
			}
		}
	}
}
