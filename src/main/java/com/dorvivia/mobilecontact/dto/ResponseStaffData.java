/*
 * Wraps an ArrayList of StaffData under data, which stays null until setData is called.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseStaffData {

	private ArrayList<StaffData> data;
	
	public ArrayList<StaffData> getData() {
		return data;
	}
	public void setData(ArrayList<StaffData> data) {
		this.data = data;
	}

}
