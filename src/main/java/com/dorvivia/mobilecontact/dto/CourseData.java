package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One course row of the group list. mode is "add", "update" or "delete" and updatecount the
 * number of changed records, "0" when there is nothing to fetch. No equals is declared, so list
 * removal matches by identity.
 */
public class CourseData implements Serializable {

	private static final long serialVersionUID = 9192780702882546304L;
	
	private String course;
	private String title;
	private String title_en;
	private String mode;
	private String updatecount;
	
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle_en() {
		return title_en;
	}
	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getUpdatecount() {
		return updatecount;
	}
	public void setUpdatecount(String updatecount) {
		this.updatecount = updatecount;
	}

}
