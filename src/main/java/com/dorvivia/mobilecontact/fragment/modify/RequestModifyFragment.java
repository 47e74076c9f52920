/*
 * Shows a read-only summary of one member and sends that member's typed change request to the
 * server. The member arrives in the "data" argument as either a StudentData or a SearchMemberData,
 * and onViewCreated keeps it in one of two fields plus its member index. setLayout then fills the
 * photo, the name and a multi-line summary from whichever field is non-null. Confirm sends the
 * typed text through NetworkMgr with this fragment as the callback, and onReceived closes the
 * screen on success or shows the error.
 */
package com.dorvivia.mobilecontact.fragment.modify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.activity.MainActivity;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.fragment.BaseFragment;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UIHelper;
import com.library.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class RequestModifyFragment  extends BaseFragment implements NetworkBridge {

	private AQuery mAQuery;
	private StudentData	mStudentData;
	private SearchMemberData mSearchMemberData;
	
	/**
	 * Member index taken from whichever payload arrived; sent as "memberidx" with the request.
	 */
	private String mIdx;
	
	private ImageView thumbImageView;
	private TextView nameTextView;
	private TextView modifyinfomaitionTextView;
	
	private EditText modifyEditText;
	
	private Button confirmButton;
	private Button cancelButton;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment__modify_info, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The view fields below are never assigned in this class, so setLayout relies on this call
		// having filled them.
		UIHelper.mappingViews(this);
		mAQuery = new AQuery(view);
		
		Bundle bundle = getArguments();
		Serializable serializable = bundle.getSerializable("data");
		
		// Any payload that is not a StudentData is cast to SearchMemberData, so exactly one of the
		// two data fields ends up set.
		if (serializable instanceof StudentData) {
			mStudentData = (StudentData) serializable;
			mIdx = mStudentData.getMemberidx();
		} else {
			mSearchMemberData = (SearchMemberData) serializable;
			mIdx = mSearchMemberData.getMemberidx();
		}

		setLayout();
	}

	/**
	 * Only one of the two branches runs, chosen by whether mStudentData was set. Each summary line
	 * appears only when its share flag is on and its value is non-empty. Lines are separated by
	 * "\n", and the email comes last with no trailing newline.
	 */
	private void setLayout() {
		mAQuery.id(confirmButton).clicked(clickListener);
		mAQuery.id(cancelButton).clicked(clickListener);
		
		StringBuilder sb = new StringBuilder();
		if (mStudentData != null) {
			// Loads the photo URL through AQuery, with ic_noimg_list as the fallback image.
			mAQuery.id(thumbImageView).image(mStudentData.getViewphotourl(), true, false, 0, R.drawable.ic_noimg_list);
			mAQuery.id(nameTextView).text(Common.isKorean(getActivity()) ? mStudentData.getName() : mStudentData.getName_en());

			// Order depends on the locale: for Korean the birth value comes before the birth_year
			// text (e.g. "1980" + suffix); otherwise the text is a label, e.g. label + " : 1980".
			if (mStudentData.isShareBirth && Common.isNotNullString(mStudentData.getBirth())) {
				if (Common.isKorean(getActivity())) {
					sb.append(mStudentData.getBirth());
					sb.append(getString(R.string.birth_year));
				} else {
					sb.append(getString(R.string.birth_year));
					sb.append(" : ");
					sb.append(mStudentData.getBirth());
				}
				sb.append("\n");
			}
			if (mStudentData.isShareCompany && Common.isNotNullString(mStudentData.getCompany())) {
				// Only the value "y" selects the current-job label; any other value gets the
				// past-job label. A full line reads like "label Company | Dept | Title", and
				// department or title is left out when empty.
				sb.append(mStudentData.getIscurrent().equals("y") ? getString(R.string.work_current) : getString(R.string.work_past));
				sb.append(" ");
				sb.append(Common.isKorean(getActivity()) ? mStudentData.getCompany() : mStudentData.getCompany_en());
				if (Common.isNotNullString(mStudentData.getDepartment())) {
					sb.append(" | ");
					sb.append(Common.isKorean(getActivity()) ? mStudentData.getDepartment() : mStudentData.getDepartment_en());
				}
				if (Common.isNotNullString(mStudentData.getTitle())) {
					sb.append(" | ");
					sb.append(Common.isKorean(getActivity()) ? mStudentData.getTitle() : mStudentData.getTitle_en());
				}
				sb.append("\n");
			}
			if (mStudentData.isShareMobile && Common.isNotNullString(mStudentData.getMobile())) {
				sb.append(mStudentData.getMobile());
				sb.append("\n");
			}
			if (mStudentData.isShareEmail && Common.isNotNullString(mStudentData.getEmail())) {
				sb.append(mStudentData.getEmail());
			}
		} else {
			mAQuery.id(thumbImageView).image(mSearchMemberData.getViewphotourl(), true, false, 0, R.drawable.ic_noimg_list);
			mAQuery.id(nameTextView).text(Common.isKorean(getActivity()) ? mSearchMemberData.getName() : mSearchMemberData.getName_en());

			if (mSearchMemberData.isShareBirth && Common.isNotNullString(mSearchMemberData.getBirth())) {
				if (Common.isKorean(getActivity())) {
					sb.append(mSearchMemberData.getBirth());
					sb.append(getString(R.string.birth_year));
				} else {
					sb.append(getString(R.string.birth_year));
					sb.append(" : ");
					sb.append(mSearchMemberData.getBirth());
				}
				sb.append("\n");
			}
			if (mSearchMemberData.isShareCompany && Common.isNotNullString(mSearchMemberData.getCompany())) {
				sb.append(mSearchMemberData.getIscurrent().equals("y") ? getString(R.string.work_current) : getString(R.string.work_past));
				sb.append(" ");
				sb.append(Common.isKorean(getActivity()) ? mSearchMemberData.getCompany() : mSearchMemberData.getCompany_en());
				if (Common.isNotNullString(mSearchMemberData.getDepartment())) {
					sb.append(" | ");
					sb.append(Common.isKorean(getActivity()) ? mSearchMemberData.getDepartment() : mSearchMemberData.getDepartment_en());
				}
				if (Common.isNotNullString(mSearchMemberData.getTitle())) {
					sb.append(" | ");
					sb.append(Common.isKorean(getActivity()) ? mSearchMemberData.getTitle() : mSearchMemberData.getTitle_en());
				}
				sb.append("\n");
			}
			if (mSearchMemberData.isShareMobile && Common.isNotNullString(mSearchMemberData.getMobile())) {
				sb.append(mSearchMemberData.getMobile());
				sb.append("\n");
			}
			if (mSearchMemberData.isShareEmail && Common.isNotNullString(mSearchMemberData.getEmail())) {
				sb.append(mSearchMemberData.getEmail());
			}
		}
		mAQuery.id(modifyinfomaitionTextView).text(sb.toString());
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((MainActivity) getActivity()).hideKeyboard();
			switch (v.getId()) {
			case R.id.confirmButton:
				reqModifyData();
				break;
			case R.id.cancelButton: 
				Utils.hideSoftKeyboard(modifyEditText);
				((MainActivity) getActivity()).onBackPressed();
				break;
			}
		}
	};
	
	/**
	 * Nothing is sent when the text is empty, and the screen stays open. Otherwise the result
	 * arrives later in onReceived, because this fragment is passed as the network callback.
	 */
	private void reqModifyData() {
		String text = mAQuery.id(modifyEditText).getText().toString();
		if (Common.isNotNullString(text)) {
			HashMap<String, Object> mKeyValues = new HashMap<String, Object>();
			mKeyValues.put("memberidx", mIdx);
			mKeyValues.put("text", text);
			new NetworkMgr(getActivity(), TR_ID.SET_REQUEST_UPDATE, mKeyValues, this);
		}
	}
	
	@Override
	public void onReceived(boolean success, TR_ID tr_id, JSONObject response) {
		// On success a toast confirms the request and the screen is popped. On failure the
		// server's "errmsg" is shown when a response exists, and a generic network error is shown
		// when it does not.
		if (success) {
			ToastUtil.shortToast(getActivity(), R.string.msg_success_req_modify);
			((MainActivity) getActivity()).onBackPressed();
		} else {
			if(response != null) {
				ToastUtil.shortToast(getActivity(), JsonUtil.getJsonString(response, "errmsg"));
			} else {
				ToastUtil.longToast(getActivity(), R.string.error_network);
			}
		}
	} 

}
