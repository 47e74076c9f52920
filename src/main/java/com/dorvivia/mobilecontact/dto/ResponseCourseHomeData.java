/*
 * Wraps one CourseHomeData in data, held by reference and null until set.
 */
package com.dorvivia.mobilecontact.dto;

public class ResponseCourseHomeData {

	private CourseHomeData data;

	public CourseHomeData getData() {
		return data;
	}

	public void setData(CourseHomeData data) {
		this.data = data;
	}
	
}
