/*
 * Bundles eight lists (classes, majors, departments, students, faculty, staff and two lists of
 * student types) into one serializable object. Each field is set and read through plain accessors
 * that neither copy nor check anything, so this object shares its list instances with whoever
 * supplies or reads them.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class AllData implements Serializable {
	
	/**
	 * The version id is fixed, so serialized copies stay readable while this value is unchanged.
	 * Changing it makes Java reject earlier copies with InvalidClassException.
	 */
	private static final long serialVersionUID = 8833946758991474785L;
	
	/**
	 * Each list is null until its setter runs. A getter hands back the stored list itself, so a
	 * caller's changes to it show up here.
	 */
	private ArrayList<ClassData> classes;
	private ArrayList<MajorData> major;
	private ArrayList<DepartmentData> department;
	private ArrayList<StudentData> student;
	private ArrayList<FacultyData> faculty;
	private ArrayList<StaffData> staff;
	/**
	 * cbastypes and mbastypes share the element type StudentTypeData but are two separate lists.
	 */
	private ArrayList<StudentTypeData> cbastypes;
	private ArrayList<StudentTypeData> mbastypes;
	
	public ArrayList<ClassData> getClasses() {
		return classes;
	}
	public void setClasses(ArrayList<ClassData> classes) {
		this.classes = classes;
	}
	public ArrayList<MajorData> getMajor() {
		return major;
	}
	public void setMajor(ArrayList<MajorData> major) {
		this.major = major;
	}
	public ArrayList<DepartmentData> getDepartment() {
		return department;
	}
	public void setDepartment(ArrayList<DepartmentData> department) {
		this.department = department;
	}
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
	public ArrayList<StudentTypeData> getCbastypes() {
		return cbastypes;
	}
	public void setCbastypes(ArrayList<StudentTypeData> cbastypes) {
		this.cbastypes = cbastypes;
	}
	public ArrayList<StudentTypeData> getMbastypes() {
		return mbastypes;
	}
	public void setMbastypes(ArrayList<StudentTypeData> mbastypes) {
		this.mbastypes = mbastypes;
	}

	
	

}
