/*
 * Holds one member's contact profile as plain mutable fields, filled through setters and read
 * through getters, with no logic of its own. The text fields come as two parallel sets: name,
 * index, company, department and title, plus a matching set with the _en suffix. Related items
 * such as SNS entries, classes, share entries and tags are kept as lists. Five public share flags
 * and a selection flag sit outside the getter/setter pairs. The class is Serializable, so a whole
 * instance, lists included, can be passed as a serialized value.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class StudentData implements Serializable{
	/**
	 * Fixed version id: instances serialized earlier still deserialize after compatible field
	 * changes, and changing this value makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 2637768952772777161L;
	
	private String memberidx;
	private String mobile;
	private String phone;
	private String email;
	/**
	 * Null until setSns is called. Serializing a populated instance also needs SnsData and the
	 * element types of the other lists to be Serializable.
	 */
	private ArrayList<SnsData> sns;
	private String iscurrent;

	private String hasapp;
	private String birth;

	private String name;
	private String index;
	private String company;
	private String department;
	private String title;
	
	/**
	 * Each _en field is stored separately from its counterpart above, and nothing here fills one
	 * from the other. An unset English value stays null even when the matching field has a value.
	 */
	private String name_en;
	private String index_en;
	private String company_en;
	private String department_en;
	private String title_en;

	private String photourl;
	private String viewphotourl;
	private String memo;

	/**
	 * These list fields keep whatever reference the setter receives, and the getters return that
	 * same list, so a caller who changes a returned list changes this object.
	 */
	private  ArrayList<StudentClassData> classes;
	private  ArrayList<ShareData> share;
	private  ArrayList<PublicTagData> publictag;
	private  ArrayList<TagData> privatetag;
	private  ArrayList<LectureTagData> lecturetag;
	
	/**
	 * Public flags with no accessors and no setup code. They start as false and are serialized
	 * with the rest of the object.
	 */
	public boolean isShareMobile;
	public boolean isSharePhone;
	public boolean isShareEmail;
	public boolean isShareCompany;
	public boolean isShareBirth;
	
	/**
	 * Also defaults to false. Like the share flags, it is left out of toString.
	 */
	public boolean isSelected;

	
	public String getMemberidx() {
		return memberidx;
	}
	public void setMemberidx(String memberidx) {
		this.memberidx = memberidx;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public ArrayList<SnsData> getSns() {
		return sns;
	}
	public void setSns(ArrayList<SnsData> sns) {
		this.sns = sns;
	}
	public String getIscurrent() {
		return iscurrent;
	}
	public void setIscurrent(String iscurrent) {
		this.iscurrent = iscurrent;
	}
	public String getHasapp() {
		return hasapp;
	}
	public void setHasapp(String hasapp) {
		this.hasapp = hasapp;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName_en() {
		return name_en;
	}
	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
	public String getIndex_en() {
		return index_en;
	}
	public void setIndex_en(String index_en) {
		this.index_en = index_en;
	}
	public String getCompany_en() {
		return company_en;
	}
	public void setCompany_en(String company_en) {
		this.company_en = company_en;
	}
	public String getDepartment_en() {
		return department_en;
	}
	public void setDepartment_en(String department_en) {
		this.department_en = department_en;
	}
	public String getTitle_en() {
		return title_en;
	}
	public void setTitle_en(String title_en) {
		this.title_en = title_en;
	}
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
	public String getViewphotourl() {
		return viewphotourl;
	}
	public void setViewphotourl(String viewphotourl) {
		this.viewphotourl = viewphotourl;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public ArrayList<StudentClassData> getClasses() {
		return classes;
	}
	public void setClasses(ArrayList<StudentClassData> classes) {
		this.classes = classes;
	}
	public ArrayList<ShareData> getShare() {
		return share;
	}
	public void setShare(ArrayList<ShareData> share) {
		this.share = share;
	}
	public ArrayList<PublicTagData> getPublictag() {
		return publictag;
	}
	public void setPublictag(ArrayList<PublicTagData> publictag) {
		this.publictag = publictag;
	}
	public ArrayList<TagData> getPrivatetag() {
		return privatetag;
	}
	public void setPrivatetag(ArrayList<TagData> privatetag) {
		this.privatetag = privatetag;
	}
	public ArrayList<LectureTagData> getLecturetag() {
		return lecturetag;
	}
	public void setLecturetag(ArrayList<LectureTagData> lecturetag) {
		this.lecturetag = lecturetag;
	}
	/**
	 * Builds a one-line dump of most fields for logging. It leaves out phone, memo and all six
	 * public boolean flags, so those never show up in this output.
	 */
	@Override
	public String toString() {
		return "StudentData [memberidx=" + memberidx + ", mobile=" + mobile
				+ ", email=" + email + ", sns=" + sns + ", iscurrent="
				+ iscurrent + ", hasapp=" + hasapp + ", birth=" + birth
				+ ", name=" + name + ", index=" + index + ", company="
				+ company + ", department=" + department + ", title=" + title
				+ ", name_en=" + name_en + ", index_en=" + index_en
				+ ", company_en=" + company_en + ", department_en="
				+ department_en + ", title_en=" + title_en + ", photourl="
				+ photourl + ", viewphotourl=" + viewphotourl + ", classes="
				+ classes + ", share=" + share + ", publictag=" + publictag
				+ ", privatetag=" + privatetag + ", lecturetag=" + lecturetag
				+ "]";
	}
	
}
