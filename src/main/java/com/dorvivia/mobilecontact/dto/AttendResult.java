/*
 * Plain holder of four String fields, each behind a getter and setter, with no logic; it declares
 * no serialVersionUID, so the runtime derives one from the class shape and any field change alters
 * it.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One dated row of AttendDetailListData.result.
 */
public class AttendResult implements Serializable {

	private String date;
	private String intime;
	private String outtime;
	private String status;
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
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
