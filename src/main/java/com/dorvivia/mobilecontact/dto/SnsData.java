package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One SNS link: site is "Facebook", "Linkedin" or "Twitter", use is "y" when the link is shown.
 */
public class SnsData implements Serializable {

	private static final long serialVersionUID = -4474146238537428121L;
	
	private String site;
	private String url;
	private String use;
	
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUse() {
		return use;
	}
	public void setUse(String use) {
		this.use = use;
	}

}
