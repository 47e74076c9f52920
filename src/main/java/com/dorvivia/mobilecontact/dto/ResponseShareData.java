/*
 * Holds a list of ShareData under data; setData keeps the caller's own list, not a copy.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseShareData {

	private ArrayList<ShareData> data;
	
	public ArrayList<ShareData> getData() {
		return data;
	}
	public void setData(ArrayList<ShareData> data) {
		this.data = data;
	}

}
