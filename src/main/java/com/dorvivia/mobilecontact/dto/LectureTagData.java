/*
 * Holds one tag in two forms, tag and tag_en, and prints both in toString.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class LectureTagData implements Serializable {

	/**
	 * The fixed version id keeps serialized copies readable for as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -8665657204360870245L;
	
	private String tag;
	private String tag_en;
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTag_en() {
		return tag_en;
	}
	public void setTag_en(String tag_en) {
		this.tag_en = tag_en;
	}
	@Override
	public String toString() {
		return "LectureTagData [tag=" + tag + ", tag_en=" + tag_en + "]";
	}
	
	

}
