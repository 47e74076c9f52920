/*
 * Holds search results split into student, faculty and staff lists. Each list is null until set
 * and is returned as the same instance.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

/**
 * Unlike AllData, which carries these same three lists among others, this class does not implement
 * Serializable.
 */
public class SearchData {

	private ArrayList<StudentData> student;
	private ArrayList<FacultyData> faculty;
	private ArrayList<StaffData> staff;
	public ArrayList<StudentData> getStudent() {
		return student;
	}
	public void setStudent(ArrayList<StudentData> student) {
		this.student = student;
	}
	public ArrayList<FacultyData> getFaculty() {
		return faculty;
	}
	public void setFaculty(ArrayList<FacultyData> faculty) {
		this.faculty = faculty;
	}
	public ArrayList<StaffData> getStaff() {
		return staff;
	}
	public void setStaff(ArrayList<StaffData> staff) {
		this.staff = staff;
	}

	
}
