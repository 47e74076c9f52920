/*
 * Summarises attendance for one lecture. It has the same code, name and attendcheck fields as
 * AttendDetailListData, plus an AttendFailrule. It differs from that class only in holding one
 * AttendSummary where the detail record holds a list of AttendResult.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class AttendMainListData implements Serializable {

	private String coscode;
	private String lecturecode;
	private String subject;
	private String subject_en;
	private String professor;
	private String professor_en;
	private String attendcheck;
	/**
	 * summary and failrule are stored by reference. Their getters return the same objects, so
	 * changes made through them affect this record.
	 */
	private AttendSummary summary;
	private AttendFailrule failrule;
	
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
	public AttendSummary getSummary() {
		return summary;
	}
	public void setSummary(AttendSummary summary) {
		this.summary = summary;
	}
	public String getAttendcheck() {
		return attendcheck;
	}
	public void setAttendcheck(String attendcheck) {
		this.attendcheck = attendcheck;
	}
	public AttendFailrule getFailrule() {
		return failrule;
	}
	public void setFailrule(AttendFailrule failrule) {
		this.failrule = failrule;
	}

	
	
}
