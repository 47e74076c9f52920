/*
 * Wraps one SenderData in data, null until the setter runs.
 */
package com.dorvivia.mobilecontact.dto;

public class ResponseSenderData {

	private SenderData data;

	public SenderData getData() {
		return data;
	}

	public void setData(SenderData data) {
		this.data = data;
	}
	

	
}
