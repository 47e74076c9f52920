/*
 * Pairs a list of HomeFacultyData with a list of HomeStaffData.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseHomeData implements Serializable {

	private static final long serialVersionUID = 3879897595826322710L;
	
	private ArrayList<HomeFacultyData> faculty;
	private ArrayList<HomeStaffData> staff;
	public ArrayList<HomeFacultyData> getFaculty() {
		return faculty;
	}
	public void setFaculty(ArrayList<HomeFacultyData> faculty) {
		this.faculty = faculty;
	}
	public ArrayList<HomeStaffData> getStaff() {
		return staff;
	}
	public void setStaff(ArrayList<HomeStaffData> staff) {
		this.staff = staff;
	}
	@Override
	public String toString() {
		// Concatenation prints a null list as "null". Otherwise it uses ArrayList.toString, which
		// calls each element's toString, so staff entries show their memberidx.
		return "CourseHomeData [faculty=" + faculty + ", staff=" + staff
				+ "]";
	}
	
	
	
}
