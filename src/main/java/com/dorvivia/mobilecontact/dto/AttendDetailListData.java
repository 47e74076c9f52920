/*
 * Carries one lecture's attendance detail: course and lecture codes, subject and professor names
 * each with an _en field, an attendcheck string, a list of AttendResult entries and an
 * AttendFailrule. Accessors store and return references directly and do no validation, so any
 * field may be null until it is set.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * members changes that id and stops earlier serialized copies from being read.
 */
public class AttendDetailListData implements Serializable {

	private String coscode;
	private String lecturecode;
	private String subject;
	private String subject_en;
	private String professor;
	private String professor_en;
	private String attendcheck;
	private ArrayList<AttendResult> result;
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
	public ArrayList<AttendResult> getResult() {
		return result;
	}
	public void setResult(ArrayList<AttendResult> result) {
		this.result = result;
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
