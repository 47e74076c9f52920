package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One student type of the CBA or MBA course.
 */
public class StudentTypeData implements Serializable {

	private static final long serialVersionUID = 1519189066554017069L;
	
	private String stype;
	private String sname;
	private String sname_en;
	
	/**
	 * Set by the app from the type filter check boxes.
	 */
	public boolean isChecked;
	
	public String getStype() {
		return stype;
	}
	public void setStype(String stype) {
		this.stype = stype;
	}
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public String getSname_en() {
		return sname_en;
	}
	public void setSname_en(String sname_en) {
		this.sname_en = sname_en;
	}

}
