/*
 * Carries one staff member's contact, department, photo and tag data, with each field set through
 * its setter and read through its getter, with no checks or defaults, so any field may be null.
 * The SearchMemberData staff constructor reads every field except isSelected and takes the four
 * lists by reference. Because the class is Serializable, the elements of each list must be
 * serializable too for a whole record to serialize.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable data for one staff member. deptname is filled by the app from DepartmentData.
 */
public class StaffData implements Serializable {

	/**
	 * A fixed id keeps copies serialized earlier readable after compatible field changes.
	 */
	private static final long serialVersionUID = 7746556542173731183L;
	
	private String memberidx;
	private String name;
	private String name_en;
	private String birth;
	private String mobile;
	private String email;
	/**
	 * deptcode arrives with the record. deptname has to be set before the SearchMemberData staff
	 * constructor runs, otherwise the search entry keeps a null department name.
	 */
	private String deptcode;
	private String deptname;
	private String work;
	private String work_en;
	private String office;
	private String office_en;
	private String tel;
	private String hasapp;
	private String photourl;
	private String viewphotourl;
	private String memo;
	/**
	 * Each list is stored and returned as the same object, so a list changed through a getter
	 * changes this record and any search entry built from it.
	 */
	private ArrayList<SnsData> sns;
	private ArrayList<TagData> privatetag;
	private ArrayList<PublicTagData> publictag;
	private ArrayList<LectureTagData> lecturetag;
	
	/**
	 * Public with no accessors. It starts false and is not carried into SearchMemberData, whose
	 * own isSelected starts false as well.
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
	public String getDeptcode() {
		return deptcode;
	}
	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}
	public String getDeptname() {
		return deptname;
	}
	/**
	 * The only way deptname gets a value on this class.
	 */
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getWork() {
		return work;
	}
	public void setWork(String work) {
		this.work = work;
	}
	public String getWork_en() {
		return work_en;
	}
	public void setWork_en(String work_en) {
		this.work_en = work_en;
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
