/*
 * Wraps a list of MajorData in data. Callers share the stored list instance.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseMajorData {

	private ArrayList<MajorData> data;

	public ArrayList<MajorData> getData() {
		return data;
	}

	public void setData(ArrayList<MajorData> data) {
		this.data = data;
	}
	
}
