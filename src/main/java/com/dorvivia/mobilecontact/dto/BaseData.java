package com.dorvivia.mobilecontact.dto;

/**
 * Whole reply of the attendance save request, read only for its message, which is shown on
 * success and on failure alike.
 */
public class BaseData {

	private String message;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

}
