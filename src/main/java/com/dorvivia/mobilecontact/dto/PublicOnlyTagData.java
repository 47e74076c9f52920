/*
 * Holds one tag with its tag_en counterpart. It is the element type of the list in
 * ResponsePublicTagData.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class PublicOnlyTagData implements Serializable {

	/**
	 * The fixed serialVersionUID keeps earlier serialized copies readable. Changing it makes them
	 * unreadable.
	 */
	private static final long serialVersionUID = 4275894723999616461L;
	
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
		return "PublicOnlyTagData [tag=" + tag + ", tag_en=" + tag_en + "]";
	}

	
	
}
