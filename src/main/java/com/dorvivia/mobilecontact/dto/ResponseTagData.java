/*
 * Wraps a list of TagResultData in data, stored and returned without copying.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseTagData {

	private ArrayList<TagResultData> data;

	public ArrayList<TagResultData> getData() {
		return data;
	}

	public void setData(ArrayList<TagResultData> data) {
		this.data = data;
	}
	
	
	
}
