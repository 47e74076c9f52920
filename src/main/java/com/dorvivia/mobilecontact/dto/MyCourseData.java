/*
 * Serializable holder of three String keys, each behind a getter and setter; with no equals or
 * hashCode, two instances with the same keys count as different in lists and sets.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One class of the signed-in user, from the login reply.
 */
public class MyCourseData implements Serializable {

	private static final long serialVersionUID = 7716478594431540105L;
	
	private String course;
	private String subcourse;
	private String classnumber;
	
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public String getSubcourse() {
		return subcourse;
	}
	public void setSubcourse(String subcourse) {
		this.subcourse = subcourse;
	}
	public String getClassnumber() {
		return classnumber;
	}
	public void setClassnumber(String classnumber) {
		this.classnumber = classnumber;
	}
	/**
	 * Lists the three keys for logging; null keys print as null.
	 */
	@Override
	public String toString() {
		return "MyCourseData [course=" + course + ", subcourse=" + subcourse + ", classnumber=" + classnumber + "]";
	}

}
