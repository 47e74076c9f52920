package com.dorvivia.mobilecontact.dto;

/**
 * Today's attendance session of one course. The course fields, summary and failrule come from
 * AttendMainListData. errmsg is part of this object, not the reply envelope: when it is non-empty
 * there is nothing to check in. latitude, longitude (degrees) and limit (metres) are numeric
 * strings. user_lat, user_lon, inout ("in"/"out") and outofbound ("y"/"n") are set only by the
 * app and sent back with the save request.
 */
public class AttendCheckData extends AttendMainListData {

	private static final long serialVersionUID = 1546133134195473429L;
	
	private String timeidx;
	private String message;
	private String errmsg;
	private String date;
	private String stime;
	private String etime;
	private String intime;
	private String outtime;
	private String latitude;
	private String longitude;
	private String limit;
	
	private String user_lat;
	private String user_lon;
	private String inout;
	private String outofbound;
	
	public String getTimeidx() {
		return timeidx;
	}
	public void setTimeidx(String timeidx) {
		this.timeidx = timeidx;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public String getIntime() {
		return intime;
	}
	public void setIntime(String intime) {
		this.intime = intime;
	}
	public String getOuttime() {
		return outtime;
	}
	public void setOuttime(String outtime) {
		this.outtime = outtime;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getUser_lat() {
		return user_lat;
	}
	public void setUser_lat(String user_lat) {
		this.user_lat = user_lat;
	}
	public String getUser_lon() {
		return user_lon;
	}
	public void setUser_lon(String user_lon) {
		this.user_lon = user_lon;
	}
	public String getInout() {
		return inout;
	}
	public void setInout(String inout) {
		this.inout = inout;
	}
	public String getOutofbound() {
		return outofbound;
	}
	public void setOutofbound(String outofbound) {
		this.outofbound = outofbound;
	}

}
