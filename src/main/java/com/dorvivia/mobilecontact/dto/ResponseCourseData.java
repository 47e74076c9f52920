/*
 * Wraps a list of CourseData in data. The list is shared with the caller, not copied.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseCourseData {

	private ArrayList<CourseData> data;

	public ArrayList<CourseData> getData() {
		return data;
	}

	public void setData(ArrayList<CourseData> data) {
		this.data = data;
	}
	
}
