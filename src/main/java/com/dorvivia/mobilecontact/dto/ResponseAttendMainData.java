/*
 * Wraps the attendance summary list in data. The getter returns the stored list itself, not a
 * copy.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseAttendMainData {

	private ArrayList<AttendMainListData> data;

	public ArrayList<AttendMainListData> getData() {
		return data;
	}

	public void setData(ArrayList<AttendMainListData> data) {
		this.data = data;
	}
	
}
