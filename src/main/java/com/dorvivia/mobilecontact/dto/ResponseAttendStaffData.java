/*
 * Wraps one AttendStaffData object in its data field, null until set.
 */
package com.dorvivia.mobilecontact.dto;

public class ResponseAttendStaffData {

	private AttendStaffData data;

	public AttendStaffData getData() {
		return data;
	}

	public void setData(AttendStaffData data) {
		this.data = data;
	}
	
}
