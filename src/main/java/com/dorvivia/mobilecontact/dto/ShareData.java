/*
 * Serializable holder of one course name and five share values, each stored as a plain string
 * through its setter with no checks.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * A student's share settings for one course. Each item is "y" (everyone), "q" (same class only)
 * or "n".
 */
public class ShareData implements Serializable {

	/**
	 * A fixed id keeps copies serialized earlier readable after compatible field changes.
	 */
	private static final long serialVersionUID = -5010423507699889700L;
	
	private String course;
	/**
	 * Nothing here checks that a value is "y", "q" or "n", so a reader must decide what null or
	 * any other string means.
	 */
	private String mobile;
	private String email;
	private String company;
	private String birth;
	private String phone;
	
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

}
