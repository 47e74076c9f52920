/*
 * Wraps a list of FacultyData in data, stored and returned by reference.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseFacutyData {

	private ArrayList<FacultyData> data;

	public ArrayList<FacultyData> getData() {
		return data;
	}

	public void setData(ArrayList<FacultyData> data) {
		this.data = data;
	}
	
}
