/*
 * Wraps a single memberidx string for one staff member, with a fixed serialization version id.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class HomeStaffData implements Serializable {

	private static final long serialVersionUID = 3450340108566436531L;
	
	private String memberidx;
	
	public String getMemberidx() {
		return memberidx;
	}
	public void setMemberidx(String memberidx) {
		this.memberidx = memberidx;
	}
	@Override
	public String toString() {
		// This text appears for each staff entry when a CourseHomeData is printed.
		return "HomeStaffData [memberidx=" + memberidx + "]";
	}
	
	
	
}
