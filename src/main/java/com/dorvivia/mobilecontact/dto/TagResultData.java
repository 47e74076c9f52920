/*
 * Pairs a member index with that member's private tag list, using plain getters and setters and no
 * other logic.
 */
package com.dorvivia.mobilecontact.dto;

import java.util.ArrayList;

public class TagResultData {
	private String memberidx;
	private ArrayList<TagData> privatetag;
	
	public String getMemberidx() {
		return memberidx;
	}
	public void setMemberidx(String memberidx) {
		this.memberidx = memberidx;
	}
	public ArrayList<TagData> getPrivatetag() {
		return privatetag;
	}
	public void setPrivatetag(ArrayList<TagData> privatetag) {
		this.privatetag = privatetag;
	}
	
}
