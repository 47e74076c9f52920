/*
 * Plain holder of a student's name, in time, out time and status as Strings, each behind a getter
 * and setter; nothing here checks or converts the values, so a missing value stays null.
 */
package com.dorvivia.mobilecontact.dto;

/**
 * One student row of AttendStaffData.attendlist. Not Serializable, like AttendStaffData.
 */
public class AttendStudentData {

	private String name;
	private String intime;
	private String outtime;
	private String status;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIntime() {
		return intime;
	}
	public void setIntime(String intime) {
		this.intime = intime;
	}
	public String getOuttime() {
		return outtime;
	}
	public void setOuttime(String outtime) {
		this.outtime = outtime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
