/*
 * Holds a list of StudentData under data; getData returns that same list, or null before set.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseStudentData {

	private ArrayList<StudentData> data;
	
	public ArrayList<StudentData> getData() {
		return data;
	}
	public void setData(ArrayList<StudentData> data) {
		this.data = data;
	}

}
