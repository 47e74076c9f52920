/*
 * Describes one lecture entry for attendance: course and lecture codes, and subject and professor
 * names in two variants each, along with a selected value held as a string.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class AttendLetureData implements Serializable {

	private String coscode;
	private String lecturecode;
	private String subject;
	private String subject_en;
	private String professor;
	private String professor_en;
	/**
	 * selected is a raw string. No boolean conversion or allowed set of values is enforced, so any
	 * value passed to the setter is stored as it is.
	 */
	private String selected;
	
	public String getCoscode() {
		return coscode;
	}
	public void setCoscode(String coscode) {
		this.coscode = coscode;
	}
	public String getLecturecode() {
		return lecturecode;
	}
	public void setLecturecode(String lecturecode) {
		this.lecturecode = lecturecode;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getSubject_en() {
		return subject_en;
	}
	public void setSubject_en(String subject_en) {
		this.subject_en = subject_en;
	}
	public String getProfessor() {
		return professor;
	}
	public void setProfessor(String professor) {
		this.professor = professor;
	}
	public String getProfessor_en() {
		return professor_en;
	}
	public void setProfessor_en(String professor_en) {
		this.professor_en = professor_en;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}

	
	
}
