package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * A faculty member of one course home: the role title in that course and its display order, which
 * is compared as text.
 */
public class HomeFacultyData implements Serializable {

	private static final long serialVersionUID = 8533345393088673948L;
	
	private String memberidx;
	private String title;
	private String title_en;
	private String order;
	
	public String getMemberidx() {
		return memberidx;
	}
	public void setMemberidx(String memberidx) {
		this.memberidx = memberidx;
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
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	@Override
	public String toString() {
		return "HomeFacultyData [memberidx=" + memberidx + ", title=" + title + ", title_en=" + title_en + ", order=" + order + "]";
	}

}
