/*
 * Wraps a list of TagData in data. The setter keeps the given list instance without copying it.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponsePrivateTagData {

	private ArrayList<TagData> data;

	public ArrayList<TagData> getData() {
		return data;
	}

	public void setData(ArrayList<TagData> data) {
		this.data = data;
	}
	
	
}
