/*
 * Serializable holder of a major code and its two titles with a fixed serialVersionUID; unlike
 * DepartmentData it declares no toString, so printing it shows the class name and hash code.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One faculty major, looked up by major.
 */
public class MajorData implements Serializable {

	private static final long serialVersionUID = 6517655351180762794L;
	
	private String major;
	private String title;
	private String title_en;
	
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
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

}
