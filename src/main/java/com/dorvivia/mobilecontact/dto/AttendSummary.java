/*
 * Six String counters, each behind a getter and setter; nothing here parses or checks them, so a
 * count the reply leaves out stays null.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * Attendance counts of one course, nested in AttendMainListData and AttendCheckData. Counts are
 * Strings and go straight into TextView.setText.
 */
public class AttendSummary implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
	 * changing the value makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 8275926152756782449L;
	
	private String attend;
	private String absence;
	private String late;
	private String early;
	/**
	 * lateearly is its own counter, not derived from late and early.
	 */
	private String lateearly;
	private String error;
	
	public String getAttend() {
		return attend;
	}
	public void setAttend(String attend) {
		this.attend = attend;
	}
	public String getAbsence() {
		return absence;
	}
	public void setAbsence(String absence) {
		this.absence = absence;
	}
	public String getLate() {
		return late;
	}
	public void setLate(String late) {
		this.late = late;
	}
	public String getEarly() {
		return early;
	}
	public void setEarly(String early) {
		this.early = early;
	}
	public String getLateearly() {
		return lateearly;
	}
	public void setLateearly(String lateearly) {
		this.lateearly = lateearly;
	}
	public String getError() {
		return error;
	}
	public void setError(String error) {
		this.error = error;
	}

}
