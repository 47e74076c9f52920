/*
 * Shows a student's attendance detail for one course. The course record comes from the fragment
 * arguments and fills the header and the summary counts. A request then fetches the per-session
 * rows, and the reply fills the fail-rule texts and the list. onViewCreated calls
 * UIHelper.mappingViews(this) before setComponent, because setComponent writes to view fields that
 * no shown line assigns. The server reply returns through onReceived, since this fragment is the
 * NetworkBridge passed to NetworkMgr.
 */
package com.dorvivia.mobilecontact.fragment.attenddetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.AttendDetailListData;
import com.dorvivia.mobilecontact.dto.AttendMainListData;
import com.dorvivia.mobilecontact.dto.ResponseAttendDetailData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 출석 - 학생용 - 상세
 */
public class AttendDetailFragment extends BaseFragment implements NetworkBridge {

	private TextView title;
	private TextView name;
	private TextView tvAttend;
	private TextView tvAbsence;
	private TextView tvLate;
	private TextView tvEarly;
	private TextView tvLateEarly;
	private TextView tvError;

	private TextView tvFailruleTitle1;
	private TextView tvFailruleTitle2;
	private TextView tvFailruleContent1;
	private TextView tvFailruleContent2;

	private ListView listView;

	/**
	 * Course record read from the arguments; it supplies the display texts and the codes sent in
	 * the request.
	 */
	private AttendMainListData mData;
	/**
	 * Created before the request is made, so that onReceived always has an adapter to fill.
	 */
	private AttendDetailListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment__attend_detail, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIHelper.mappingViews(this);
		setComponent();
	}

	private void setComponent() {
		// The arguments must hold a Serializable AttendMainListData under the key "data", or the
		// cast and the later getters fail.
		mData = (AttendMainListData) getArguments().getSerializable("data");

		// Common.isKorean picks the Korean field or its _en counterpart; the professor line below
		// follows the same rule.
		title.setText(Common.isKorean(getActivity()) ? mData.getSubject() : mData.getSubject_en());
		name.setText(Common.isKorean(getActivity()) ? mData.getProfessor() : mData.getProfessor_en());

		// The six summary counts are shown exactly as the record holds them, with no formatting.
		tvAttend.setText(mData.getSummary().getAttend());
		tvAbsence.setText(mData.getSummary().getAbsence());
		tvLate.setText(mData.getSummary().getLate());
		tvEarly.setText(mData.getSummary().getEarly());
		tvLateEarly.setText(mData.getSummary().getLateearly());
		tvError.setText(mData.getSummary().getError());

		// The adapter has to exist before getList, because the reply handler calls
		// mAdapter.setList.
		initAdapter();

		getList();
	}

	private void initAdapter() {
		mAdapter = new AttendDetailListAdapter(getActivity());
		listView.setAdapter(mAdapter);
	}

	private void getList() {
		HashMap<String, Object> param = new HashMap<String, Object>();

		// The course is identified to the server only by these two codes from the passed record.
		param.put("coscode", mData.getCoscode());
		param.put("lecturecode", mData.getLecturecode());

		// The NetworkMgr instance is not kept; the result comes back through onReceived tagged
		// GET_ATTEND_DETAIL_LIST.
		new NetworkMgr(getActivity(), TR_ID.GET_ATTEND_DETAIL_LIST, param, this);
	}

	@Override
	public void onReceived(boolean isSuccess, TR_ID sender, JSONObject response) {
		// On failure, a response body's "errmsg" goes into a short toast, and a missing body gives
		// the long generic network error.
		if(isSuccess) {
			if(sender == TR_ID.GET_ATTEND_DETAIL_LIST) {
				Gson gson = new Gson();
				// The whole JSON reply is mapped by Gson onto ResponseAttendDetailData; its data
				// field holds the fail rule and the rows.
				ResponseAttendDetailData mResult = gson.fromJson(response.toString(), ResponseAttendDetailData.class);
				
				AttendDetailListData mListData = mResult.getData();
				
				// By the getter names, the first title/score pair is the rule's own and the second
				// is the student's own.
				tvFailruleTitle1.setText(mListData.getFailrule().getRuletitle());
				tvFailruleTitle2.setText(mListData.getFailrule().getMytitle());
				
				tvFailruleContent1.setText(mListData.getFailrule().getRulescore());
				tvFailruleContent2.setText(mListData.getFailrule().getMyscore());
				
				// Replaces the adapter's rows, which makes the list redraw.
				mAdapter.setList(mListData.getResult());
			}
		} else {
			if(response != null) {
				ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(response, "errmsg"));
			} else {
				ToastUtil.longToast(getActivity(), R.string.error_network);
			}
		}
	}
}
