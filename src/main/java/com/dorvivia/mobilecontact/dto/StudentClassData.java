/*
 * Serializable record of one class entry for a student, held as plain strings with getters and
 * setters and no checks, so any field may be null.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One class entry of a student. type matches StudentTypeData.stype. sort is set only by the app.
 */
public class StudentClassData implements Serializable {

	/**
	 * A fixed id keeps copies serialized earlier readable after compatible field changes.
	 */
	private static final long serialVersionUID = -955899547983115715L;
	
	private String course;
	private String subcourse;
	private String classnumber;
	private String year;
	private String type;
	private String status;
	private String status_en;
	/**
	 * sort is a String, so any ordering by it compares text: "10" comes before "9" unless the
	 * values are padded to the same length.
	 */
	private String sort;
	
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
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus_en() {
		return status_en;
	}
	public void setStatus_en(String status_en) {
		this.status_en = status_en;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}

}
