/*
 * Wraps one AttendCheckData under the field data, null until set.
 */
package com.dorvivia.mobilecontact.dto;

public class ResponseAttendCheckData {

	private AttendCheckData data;

	public AttendCheckData getData() {
		return data;
	}

	public void setData(AttendCheckData data) {
		this.data = data;
	}
	
}
