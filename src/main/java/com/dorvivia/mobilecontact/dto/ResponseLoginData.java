package com.dorvivia.mobilecontact.dto;

/**
 * Wraps one LoginData under data, which stays null until set.
 */
public class ResponseLoginData {

	private LoginData data;
	
	public LoginData getData() {
		return data;
	}
	public void setData(LoginData data) {
		this.data = data;
	}

}
