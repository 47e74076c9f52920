/*
 * Holds one tag with its tag_en variant. It has the same shape as PublicOnlyTagData and
 * LectureTagData but is a distinct type, so values must be copied field by field between them.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class PublicTagData implements Serializable {

	private static final long serialVersionUID = 6678023659002720669L;
	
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
		return "PublicTagData [tag=" + tag + ", tag_en=" + tag_en + "]";
	}

	
	
}
