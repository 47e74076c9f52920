/*
 * Serializable holder of a department code and its two titles with a fixed serialVersionUID, each
 * behind a getter and setter with no checks.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One staff department, looked up by deptcode.
 */
public class DepartmentData implements Serializable {

	private static final long serialVersionUID = 8884256674299540195L;
	
	private String deptcode;
	private String title;
	private String title_en;
	
	public String getDeptcode() {
		return deptcode;
	}
	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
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
	/**
	 * Lists all three fields for logging; a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "DepartmentData [deptcode=" + deptcode + ", title=" + title + ", title_en=" + title_en + "]";
	}

}
