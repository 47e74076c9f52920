/*
 * Holds two title and score pairs, ruletitle with rulescore and mytitle with myscore. All four are
 * kept as strings with no parsing, so callers must convert the scores before comparing them as
 * numbers.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

public class AttendFailrule implements Serializable {

	private String ruletitle;
	private String rulescore;
	private String mytitle;
	private String myscore;
	
	public String getRuletitle() {
		return ruletitle;
	}
	public void setRuletitle(String ruletitle) {
		this.ruletitle = ruletitle;
	}
	public String getRulescore() {
		return rulescore;
	}
	public void setRulescore(String rulescore) {
		this.rulescore = rulescore;
	}
	public String getMytitle() {
		return mytitle;
	}
	public void setMytitle(String mytitle) {
		this.mytitle = mytitle;
	}
	public String getMyscore() {
		return myscore;
	}
	public void setMyscore(String myscore) {
		this.myscore = myscore;
	}

	
	
}
