/*
 * Wraps an ArrayList of ClassData under data, which stays null until setData is called.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class ResponseClassData {

	private ArrayList<ClassData> data;
	
	public ArrayList<ClassData> getData() {
		return data;
	}
	public void setData(ArrayList<ClassData> data) {
		this.data = data;
	}

}
