/*
 * Holds one time slot: an index string, a display string and a selected string. Plain accessors
 * store all three unchanged.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class AttendTimeData implements Serializable {

	/**
	 * Because timeidx is a string, it compares as text: "10".compareTo("9") is negative.
	 */
	private String timeidx;
	private String timestr;
	private String selected;
	
	public String getTimeidx() {
		return timeidx;
	}
	public void setTimeidx(String timeidx) {
		this.timeidx = timeidx;
	}
	public String getTimestr() {
		return timestr;
	}
	public void setTimestr(String timestr) {
		this.timestr = timestr;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}

	
	
}
