package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One private tag of the signed-in user. A tag typed in but not yet saved has no tagid. Unlike
 * PublicTagData and LectureTagData it carries an id and no English text.
 */
public class TagData implements Serializable {

	private static final long serialVersionUID = 2527174427547087878L;
	
	private String tagid;
	private String tag;
	
	/**
	 * Selection state in the tag popup. Public, with no accessors.
	 */
	public boolean isSelected;
	
	public TagData() {
	}
	public TagData(String tag) {
		this.tag = tag;
	}
	public TagData(String tag, String tagid) {
		this.tag = tag;
		this.tagid = tagid;
	}
	
	public String getTagid() {
		return tagid;
	}
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

}
