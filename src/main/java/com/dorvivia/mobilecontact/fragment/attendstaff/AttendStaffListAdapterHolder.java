/*
 * Caches the five views of one student row so the adapter refills recycled rows without looking
 * views up again; each setter writes one value.
 */
package com.dorvivia.mobilecontact.fragment.attendstaff;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 출석 - 교수용 - 리스트 아답타 홀더 
 */
public class AttendStaffListAdapterHolder {
	private LinearLayout mcontainer;
	private TextView mName;
	private TextView mInDate;
	private TextView mOutDate;
	private TextView mStatus;
	
	/**
	 * Stores the views exactly as passed; a missing id in the row layout surfaces only when its
	 * setter is called.
	 */
	public AttendStaffListAdapterHolder(LinearLayout container, TextView name, TextView inDate, TextView outDate, TextView status) {
		mcontainer = container;
		mName = name;
		mInDate = inDate;
		mOutDate = outDate;
		mStatus = status;
	}
	
	/**
	 * Receives the alternating shade chosen by the adapter for each position.
	 */
	public void setBackColor(int color) {
		mcontainer.setBackgroundColor(color);
	}
	
	public void setName(String name) {
		mName.setText(name);
	}
	
	public void setInDate(String indate) {
		mInDate.setText(indate);
	}
	
	public void setOutDate(String outDate) {
		mOutDate.setText(outDate);
	}
	
	public void setStatus(String status) {
		mStatus.setText(status);
	}
	
	
}
