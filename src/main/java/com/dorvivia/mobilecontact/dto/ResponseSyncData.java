/*
 * Wraps one AllData bundle in data, held by reference.
 */
package com.dorvivia.mobilecontact.dto;

public class ResponseSyncData {

	private AllData data;

	public AllData getData() {
		return data;
	}

	public void setData(AllData data) {
		this.data = data;
	}
	
	

}
