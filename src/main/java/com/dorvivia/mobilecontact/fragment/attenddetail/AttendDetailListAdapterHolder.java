/*
 * Keeps the five views of one detail row, so recycled rows are filled without new view lookups;
 * each setter writes one value into its view.
 */
package com.dorvivia.mobilecontact.fragment.attenddetail;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 출석 - 학생용 - 상세 - 리스트 아답타 홀더 
 */
public class AttendDetailListAdapterHolder {
	private LinearLayout mcontainer;
	private TextView mDate;
	private TextView mInDate;
	private TextView mOutDate;
	private TextView mStatus;
	
	/**
	 * References are stored as given, so a layout lacking one of the ids fails later, when that
	 * setter runs.
	 */
	public AttendDetailListAdapterHolder(LinearLayout container, TextView date, TextView inDate, TextView outDate, TextView status) {
		mcontainer = container;
		mDate = date;
		mInDate = inDate;
		mOutDate = outDate;
		mStatus = status;
	}
	
	/**
	 * Used for the alternating row shades chosen in the adapter.
	 */
	public void setBackColor(int color) {
		mcontainer.setBackgroundColor(color);
	}
	
	public void setDate(String date) {
		mDate.setText(date);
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
