package com.dorvivia.mobilecontact.dto;

/**
 * The signed-in user's own numbers offered as SMS sender.
 */
public class SenderData {

	private String mobile;
	private String office;
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOffice() {
		return office;
	}
	public void setOffice(String office) {
		this.office = office;
	}

}
