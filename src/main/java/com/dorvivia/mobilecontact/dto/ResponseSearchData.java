package com.dorvivia.mobilecontact.dto;

/**
 * Wraps one SearchData under data, which stays null until set.
 */
public class ResponseSearchData {

	private SearchData data;
	
	public SearchData getData() {
		return data;
	}
	public void setData(SearchData data) {
		this.data = data;
	}

}
