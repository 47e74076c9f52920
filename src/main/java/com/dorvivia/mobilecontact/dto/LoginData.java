/*
 * Carries the result of a login: certno, member type and index, strings named freesms, forceupdate
 * and attendmember, an update URL, a popup image and link, and a list of MyCourseData. Every value
 * except the course list is a string. Accessors store and return values without conversion or
 * checks.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginData implements Serializable {

	private static final long serialVersionUID = -3472766289351868892L;
	
	private String certno;
	private String memtype;
	private String memberidx;
	private String freesms;
	/**
	 * forceupdate and updateurl are independent fields. Nothing here ties one to the other or
	 * checks that the URL is present.
	 */
	private String forceupdate;
	private String updateurl;
	private String popimage;
	
	private String poplink;
	
	private String attendmember;
	
	private ArrayList<MyCourseData> mycourse;

	public String getCertno() {
		return certno;
	}

	public void setCertno(String certno) {
		this.certno = certno;
	}

	public String getMemtype() {
		return memtype;
	}

	public void setMemtype(String memtype) {
		this.memtype = memtype;
	}

	public String getMemberidx() {
		return memberidx;
	}

	public void setMemberidx(String memberidx) {
		this.memberidx = memberidx;
	}

	public String getFreesms() {
		return freesms;
	}

	public void setFreesms(String freesms) {
		this.freesms = freesms;
	}

	public String getForceupdate() {
		return forceupdate;
	}

	public void setForceupdate(String forceupdate) {
		this.forceupdate = forceupdate;
	}

	public String getUpdateurl() {
		return updateurl;
	}

	public void setUpdateurl(String updateurl) {
		this.updateurl = updateurl;
	}

	public String getPopimage() {
		return popimage;
	}

	public void setPopimage(String popimage) {
		this.popimage = popimage;
	}

	public String getPoplink() {
		return poplink;
	}

	public void setPoplink(String poplink) {
		this.poplink = poplink;
	}

	public ArrayList<MyCourseData> getMycourse() {
		return mycourse;
	}

	public void setMycourse(ArrayList<MyCourseData> mycourse) {
		this.mycourse = mycourse;
	}
	
	public String getAttendmember() {
		return attendmember;
	}

	public void setAttendmember(String attendmember) {
		this.attendmember = attendmember;
	}

	@Override
	public String toString() {
		// popimage, poplink and attendmember are left out of this text. mycourse prints through
		// ArrayList.toString, so its output depends on MyCourseData.toString.
		return "LoginData [certno=" + certno + ", memtype=" + memtype
				+ ", memberidx=" + memberidx + ", freesms=" + freesms
				+ ", forceupdate=" + forceupdate + ", updateurl=" + updateurl
				+ ", mycourse=" + mycourse + "]";
	}
	
	
}
