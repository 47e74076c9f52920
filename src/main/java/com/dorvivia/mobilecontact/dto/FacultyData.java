/*
 * Most members are Strings behind a getter and setter each. The four list fields are ArrayLists
 * held by reference: a setter stores the caller's list and a getter returns it, so edits through
 * either side change this object. order and isSelected are public fields read and written
 * directly. Serializing an instance writes the lists too, so their element types must be
 * Serializable or writing throws NotSerializableException.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable data for one faculty member. majorName is filled by the app from MajorData, and
 * title, title_en and order are overwritten from the course home when listed for a course.
 */
public class FacultyData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 8577839927523879232L;
	
	private String memberidx;
	private String name;
	private String name_en;
	private String birth;
	private String mobile;
	private String email;
	private String major;
	/**
	 * Null until the app sets it; it is not recomputed here when major changes.
	 */
	private String majorName;
	private String title;
	private String title_en;
	private String office;
	private String office_en;
	private String tel;
	private String hasapp;
	private String photourl;
	private String viewphotourl;
	private String memo;
	/**
	 * The list fields are null until set and nothing here creates an empty list, so iterating an
	 * unset list throws NullPointerException.
	 */
	private ArrayList<SnsData> sns;
	private ArrayList<TagData> privatetag;
	private ArrayList<PublicTagData> publictag;
	private ArrayList<LectureTagData> lecturetag;
	
	/**
	 * Order within a course home, copied from HomeFacultyData. Public, with no accessors.
	 */
	public String order;
	/**
	 * isSelected is neither transient nor reset anywhere in this class, so a selection made on one
	 * screen travels with the object when it is serialized or shared.
	 */
	public boolean isSelected;
	
	public String getMemberidx() {
		return memberidx;
	}
	public void setMemberidx(String memberidx) {
		this.memberidx = memberidx;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName_en() {
		return name_en;
	}
	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getMajorName() {
		return majorName;
	}
	public void setMajorName(String majorName) {
		this.majorName = majorName;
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
	public String getOffice() {
		return office;
	}
	public void setOffice(String office) {
		this.office = office;
	}
	public String getOffice_en() {
		return office_en;
	}
	public void setOffice_en(String office_en) {
		this.office_en = office_en;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getHasapp() {
		return hasapp;
	}
	public void setHasapp(String hasapp) {
		this.hasapp = hasapp;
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
	public ArrayList<SnsData> getSns() {
		return sns;
	}
	public void setSns(ArrayList<SnsData> sns) {
		this.sns = sns;
	}
	public ArrayList<TagData> getPrivatetag() {
		return privatetag;
	}
	public void setPrivatetag(ArrayList<TagData> privatetag) {
		this.privatetag = privatetag;
	}
	public ArrayList<PublicTagData> getPublictag() {
		return publictag;
	}
	public void setPublictag(ArrayList<PublicTagData> publictag) {
		this.publictag = publictag;
	}
	public ArrayList<LectureTagData> getLecturetag() {
		return lecturetag;
	}
	public void setLecturetag(ArrayList<LectureTagData> lecturetag) {
		this.lecturetag = lecturetag;
	}

}
