/*
 * Wraps a list of PublicOnlyTagData in data. The list is kept and returned exactly as passed in.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponsePublicTagData {

	private ArrayList<PublicOnlyTagData> data;

	public ArrayList<PublicOnlyTagData> getData() {
		return data;
	}

	public void setData(ArrayList<PublicOnlyTagData> data) {
		this.data = data;
	}
	
	
	
}
