/*
 * Wraps a single AttendDetailListData record in its data field, which stays null until set.
 */
package com.dorvivia.mobilecontact.dto;

public class ResponseAttendDetailData {

	private AttendDetailListData data;

	public AttendDetailListData getData() {
		return data;
	}

	public void setData(AttendDetailListData data) {
		this.data = data;
	}
	
}
