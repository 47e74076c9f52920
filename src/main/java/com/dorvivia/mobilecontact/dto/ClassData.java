package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;

/**
 * One class of a course. classno is a whole number kept as a String and sorted with
 * Integer.valueOf; favyn is "y" for a favourite class. sort is set only by the app, never sent by
 * the server.
 */
public class ClassData implements Serializable {

	private static final long serialVersionUID = -2235941014712020582L;
	
	private String course;
	private String subcourse;
	private String classnumber;
	private String classno;
	private String title;
	private String title_en;
	private String count;
	private String favyn;
	private String sort;
	
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public String getSubcourse() {
		return subcourse;
	}
	public void setSubcourse(String subcourse) {
		this.subcourse = subcourse;
	}
	public String getClassnumber() {
		return classnumber;
	}
	public void setClassnumber(String classnumber) {
		this.classnumber = classnumber;
	}
	public String getClassno() {
		return classno;
	}
	public void setClassno(String classno) {
		this.classno = classno;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle_en() {
		return title_en;
	}
	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getFavyn() {
		return favyn;
	}
	public void setFavyn(String favyn) {
		this.favyn = favyn;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}

}
