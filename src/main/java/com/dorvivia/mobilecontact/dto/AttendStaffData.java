/*
 * Groups three lists for a staff attendance view: lectures, time slots and student attendance
 * entries. Each list is set and read as a whole list reference.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

/**
 * Unlike most records here, this class does not implement Serializable, so Java serialization of
 * it fails with NotSerializableException.
 */
public class AttendStaffData {

	private ArrayList<AttendLetureData> lecturelist;
	private ArrayList<AttendTimeData> timelist;
	private ArrayList<AttendStudentData> attendlist;
	
	public ArrayList<AttendLetureData> getLecturelist() {
		return lecturelist;
	}
	public void setLecturelist(ArrayList<AttendLetureData> lecturelist) {
		this.lecturelist = lecturelist;
	}
	public ArrayList<AttendTimeData> getTimelist() {
		return timelist;
	}
	public void setTimelist(ArrayList<AttendTimeData> timelist) {
		this.timelist = timelist;
	}
	public ArrayList<AttendStudentData> getAttendlist() {
		return attendlist;
	}
	public void setAttendlist(ArrayList<AttendStudentData> attendlist) {
		this.attendlist = attendlist;
	}

	
}
