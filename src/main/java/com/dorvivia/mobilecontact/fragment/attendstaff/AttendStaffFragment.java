/*
 * Professor-side attendance screen that lists each student's attendance for one lecture and one
 * date. The first request has no parameters, and every successful reply carries a lecture list, a
 * date list and the attendance rows. The fields mLetureList, mTimeList, mSelectedLectureData and
 * mSelectedTimeData are shared between the reply handler and the two pickers. Tapping the first
 * option row picks a lecture, clears the date and queries again with that lecture's codes. Tapping
 * the second picks a date and queries again with the lecture codes plus the date's timeidx.
 */
package com.dorvivia.mobilecontact.fragment.attendstaff;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.AttendLetureData;
import com.dorvivia.mobilecontact.dto.AttendTimeData;
import com.dorvivia.mobilecontact.dto.ResponseAttendStaffData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.dorvivia.mobilecontact.popup.PopupDialog;
import com.google.gson.Gson;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 출석 - 교수용
 */
public class AttendStaffFragment extends BaseFragment implements NetworkBridge {

	/**
	 * Tapping it opens the lecture picker; tvOption1 shows the current lecture as "subject /
	 * professor".
	 */
	private RelativeLayout rlOption1;

	/**
	 * Tapping it opens the date picker; tvOption2 shows the current date's timestr.
	 */
	private RelativeLayout rlOption2;

	private TextView tvOption1;

	private TextView tvOption2;

	private TextView tvEmptyMsg;

	private LinearLayout contentFrame;

	private ListView listView;

	/**
	 * Null until the first reply with data, so taps on the option rows before then do nothing;
	 * each such reply replaces them.
	 */
	private ArrayList<AttendTimeData> mTimeList;
	private ArrayList<AttendLetureData> mLetureList;
	private AttendStaffListAdapter mAdapter;
	/**
	 * Null means the next reply's "y"-flagged date becomes the selection; the lecture picker
	 * resets it to null.
	 */
	private AttendTimeData mSelectedTimeData;
	/**
	 * Once set, a reply never changes it; only the lecture picker does.
	 */
	private AttendLetureData mSelectedLectureData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment__attend_staff, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIHelper.mappingViews(this);
		setComponent();
	}

	private void setComponent() {
		rlOption1.setOnClickListener(clickListener);
		rlOption2.setOnClickListener(clickListener);

		initAdapter();

		// The parameter map is empty on this first call, so the reply's "y" flags decide the first
		// lecture and date shown.
		getList(null, null, null);
	}

	private void initAdapter() {
		mAdapter = new AttendStaffListAdapter(getActivity());
		listView.setAdapter(mAdapter);
	}

	/**
	 * 교수용 출석 데이타 조회
	 * @param coscode : 과목 코드
	 * @param lecturecode : 강좌 코드
	 * @param timeidx : 날짜 인덱스
	 */
	private void getList(String coscode, String lecturecode, String timeidx) {
		HashMap<String, Object> param = new HashMap<String, Object>();

		// Null or empty arguments leave their key out of the map instead of sending an empty
		// value.
		if(!TextUtils.isEmpty(coscode)) {
			param.put("coscode", coscode);
		}

		if(!TextUtils.isEmpty(lecturecode)) {
			param.put("lecturecode", lecturecode);
		}

		if(!TextUtils.isEmpty(timeidx)) {
			param.put("timeidx", timeidx);
		}

		// The reply returns through onReceived tagged GET_ATTEND_STAFF_LIST.
		new NetworkMgr(getActivity(), TR_ID.GET_ATTEND_STAFF_LIST, param, this);
	}

	@Override
	public void onReceived(boolean isSuccess, TR_ID sender, JSONObject response) {
		if(isSuccess) {
			if(sender == TR_ID.GET_ATTEND_STAFF_LIST) {
				Gson gson = new Gson();
				ResponseAttendStaffData mResult = gson.fromJson(response.toString(), ResponseAttendStaffData.class);

				// Missing data swaps the content for the empty message, and data swaps it back. The
				// previous lists and selections stay as they were.
				if(mResult == null || mResult.getData() == null) {
					contentFrame.setVisibility(View.GONE);
					tvEmptyMsg.setVisibility(View.VISIBLE);
				} else {
					contentFrame.setVisibility(View.VISIBLE);
					tvEmptyMsg.setVisibility(View.GONE);
					// Reply flags set the lecture label only while nothing is selected, so a
					// lecture picked earlier keeps its label through later replies.
					if(mSelectedLectureData == null) {
						// The first "y" entry wins because of the break; with none, the selection
						// stays null and the label keeps its text.
						for(AttendLetureData mData : mResult.getData().getLecturelist()) {
							if(mData.getSelected().equalsIgnoreCase("y")) {
								String subject = Common.isKorean(getActivity()) ? mData.getSubject() : mData.getSubject_en();
								String professor = Common.isKorean(getActivity()) ? mData.getProfessor() : mData.getProfessor_en();
								tvOption1.setText(String.format("%s / %s", subject, professor));
								mSelectedLectureData = mData;

								break;
							}
						}
					}

					// After a lecture change this is null again, so the new reply's flagged date
					// labels the second option.
					if(mSelectedTimeData == null) {
						for(AttendTimeData mData : mResult.getData().getTimelist()) {
							if(mData.getSelected().equalsIgnoreCase("y")) {
								tvOption2.setText(mData.getTimestr());
								mSelectedTimeData = mData;

								break;
							}
						}
					}

					// The attendance rows are replaced on every reply with data.
					mAdapter.setList(mResult.getData().getAttendlist());

					// Stored after the labels are set, so the pickers always offer the lists from
					// the latest reply.
					mLetureList = mResult.getData().getLecturelist();
					mTimeList = mResult.getData().getTimelist();
				}
			}
		} else {
			if(response != null) {
				ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(response, "errmsg"));
			} else {
				ToastUtil.longToast(getActivity(), R.string.error_network);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.rlOption1:
				// With no lectures loaded yet, the tap has no effect.
				if(mLetureList != null && mLetureList.size() > 0) {
					String[] listItem = new String[mLetureList.size()];
					boolean isKor = Common.isKorean(getActivity());

					for(int i=0 ; i<mLetureList.size() ; i++) {
						AttendLetureData data = mLetureList.get(i);
						String professor = isKor ? data.getProfessor() : data.getProfessor_en();
						// Each entry reads "subject / professor" in the current language, in the
						// same form as the tvOption1 label.
						listItem[i] = String.format("%s / %s", isKor ? data.getSubject() : data.getSubject_en(), professor);
					}

					// The title is empty; OnClose receives the picked index, and a value of -1 or
					// below is treated as no pick.
					PopupDialog.showList(getActivity(), "", listItem, new PopupDialog.OnPopupCloseListener() {

						@Override
						public void OnClose(int returnValue) {
							if(returnValue > -1) {
								AttendLetureData data = mLetureList.get(returnValue);
								mSelectedLectureData = data;

								boolean isKor = Common.isKorean(getActivity());

								String professor = isKor ? data.getProfessor() : data.getProfessor_en();
								String subject = isKor ? data.getSubject() : data.getSubject_en();

								tvOption1.setText(String.format("%s / %s", subject, professor));

								// Clearing the date makes the next reply set the date label from
								// its flag, and the query below sends no timeidx.
								mSelectedTimeData = null;

								getList(data.getCoscode(), data.getLecturecode(), null);
							}
						}
					});
				}

				break;

			case R.id.rlOption2:
				if(mTimeList != null && mTimeList.size() > 0) {
					String[] listItem = new String[mTimeList.size()];

					for(int i=0 ; i<mTimeList.size() ; i++) {
						// The picker's indexes line up with mTimeList, so returnValue indexes it
						// directly.
						listItem[i] = mTimeList.get(i).getTimestr();
					}

					PopupDialog.showList(getActivity(), "", listItem, new PopupDialog.OnPopupCloseListener() {

						@Override
						public void OnClose(int returnValue) {
							if(returnValue > -1) {
								mSelectedTimeData = mTimeList.get(returnValue);
								tvOption2.setText(mSelectedTimeData.getTimestr());

								// It re-queries with the selected lecture's codes plus the picked
								// date's timeidx; with no lecture selected the codes are left out,
								// so the server keeps the lecture whose dates were listed.
								getList(mSelectedLectureData == null ? null : mSelectedLectureData.getCoscode(), mSelectedLectureData == null ? null : mSelectedLectureData.getLecturecode(), mTimeList.get(returnValue).getTimeidx());
							}
						}
					});
				}

				break;
			}
		}
	};
}
