/*
 * Wraps an ArrayList of DepartmentData under data; it is null until set and stored without
 * copying.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseDepartmentData {

	private ArrayList<DepartmentData> data;
	
	public ArrayList<DepartmentData> getData() {
		return data;
	}
	public void setData(ArrayList<DepartmentData> data) {
		this.data = data;
	}

}
