/*
 * Holds one row of a member search in a single shape shared by students, faculty and staff, so one
 * list can show all three. Each constructor copies only the fields its source type has and leaves
 * the others null. Getters and setters give plain access to the fields, while the public boolean
 * flags are read and written directly, with no accessors. Because the class is Serializable, every
 * object it holds, including the elements of each list and the values of shareMap, must also be
 * serializable, or serializing an entry fails.
 */
package com.dorvivia.mobilecontact.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One search result, built from a StudentData, FacultyData or StaffData; membertype says which.
 * A student who is also faculty or staff keeps membertype "student" and gets isFaculty or isStaff
 * set with the other record's fields copied in. Lists are shared with the source object, not
 * copied. Never parsed from or sent to the server.
 */
public class SearchMemberData implements Serializable {

	/**
	 * A fixed id keeps copies serialized before a compatible field change readable; change it only
	 * when old copies must be rejected.
	 */
	private static final long serialVersionUID = 3009308732577115887L;
	
	/**
	 * Set to "student", "faculty" or "staff" by the three source constructors; the no-argument
	 * constructor leaves it null until setMembertype is called.
	 */
	private String membertype;
	private String memberidx;
	private String name;
	private String name_en;
	private String birth;
	private String mobile;
	private String phone;
	private String email;
	/**
	 * Only the student constructor fills iscurrent, company, department and their English forms,
	 * so these stay null on faculty and staff entries.
	 */
	private String iscurrent;
	private String hasapp;
	private String company;
	private String company_en;
	private String department;
	private String department_en;
	private String title;
	private String title_en;
	private String photourl;
	private String viewphotourl;
	private String memo;
	/**
	 * tel, office and office_en come only from faculty or staff records and stay null on a student
	 * entry.
	 */
	private String tel;
	private String office;
	private String office_en;
	/**
	 * major and majorName are filled only by the faculty constructor.
	 */
	private String major;
	private String majorName;
	/**
	 * deptcode through work_en are filled only by the staff constructor.
	 */
	private String deptcode;
	private String deptname;
	private String work;
	private String work_en;
	private ArrayList<SnsData> sns;
	/**
	 * classes and share come only from a StudentData, so they stay null on faculty and staff
	 * entries.
	 */
	private ArrayList<StudentClassData> classes;
	private ArrayList<ShareData> share;
	private ArrayList<PublicTagData> publictag;
	private ArrayList<TagData> privatetag;
	private ArrayList<LectureTagData> lecturetag;
	/**
	 * No constructor fills the map, so it stays null until setShareMap is called, and readers must
	 * allow for that.
	 */
	private HashMap<String, ShareData> shareMap;
	
	/**
	 * Set for a faculty entry, or a student who is also faculty.
	 */
	public boolean isFaculty;
	/**
	 * Set for a staff entry, or a student who is also staff.
	 */
	public boolean isStaff;
	/**
	 * No constructor sets this, so every new entry starts unselected.
	 */
	public boolean isSelected;
	/**
	 * Share flags, computed by the result list from the share settings.
	 */
	public boolean isShareEmail;
	/**
	 * Like isShareEmail, these start false because no constructor sets them.
	 */
	public boolean isShareMobile;
	public boolean isShareCompany;
	public boolean isShareBirth;
	public boolean isSharePhone;
	
	/**
	 * Leaves every field null and every flag false; callers fill the entry through the setters.
	 */
	public SearchMemberData() {
	}
	/**
	 * A student entry. The share flags are not copied: the result list computes them.
	 */
	public SearchMemberData(StudentData data) {
		// isFaculty and isStaff stay false here, and the tel, office, major and department fields
		// stay null. A null data throws NullPointerException at the first getter, which holds for
		// all three constructors.
		this.membertype = "student";
		this.memberidx = data.getMemberidx();
		this.name = data.getName();
		this.name_en = data.getName_en();
		this.birth = data.getBirth();
		this.mobile = data.getMobile();
		this.email = data.getEmail();
		this.hasapp = data.getHasapp();
		this.photourl = data.getPhotourl();
		this.viewphotourl = data.getViewphotourl();
		this.memo = data.getMemo();
		this.sns = data.getSns();
		this.publictag = data.getPublictag();
		this.privatetag = data.getPrivatetag();
		this.lecturetag = data.getLecturetag();
		this.phone = data.getPhone();
		this.iscurrent = data.getIscurrent();
		this.company = data.getCompany();
		this.company_en = data.getCompany_en();
		this.department = data.getDepartment();
		this.department_en = data.getDepartment_en();
		this.title = data.getTitle();
		this.title_en = data.getTitle_en();
		// A student entry is the only kind that carries class and share lists.
		this.classes = data.getClasses();
		this.share = data.getShare();
	}
	/**
	 * A faculty entry. majorName must already be set on data.
	 */
	public SearchMemberData(FacultyData data) {
		// The faculty constructor sets its own flag, so a faculty entry always has isFaculty true
		// and isStaff false.
		this.membertype = "faculty";
		this.isFaculty = true;
		this.memberidx = data.getMemberidx();
		this.name = data.getName();
		this.name_en = data.getName_en();
		this.birth = data.getBirth();
		this.mobile = data.getMobile();
		this.email = data.getEmail();
		this.hasapp = data.getHasapp();
		this.photourl = data.getPhotourl();
		this.viewphotourl = data.getViewphotourl();
		this.memo = data.getMemo();
		this.sns = data.getSns();
		this.publictag = data.getPublictag();
		this.privatetag = data.getPrivatetag();
		this.lecturetag = data.getLecturetag();
		// title is the only role field a faculty entry shares with a student entry; company,
		// department, phone and iscurrent stay null.
		this.title = data.getTitle();
		this.title_en = data.getTitle_en();
		this.tel = data.getTel();
		this.office = data.getOffice();
		this.office_en = data.getOffice_en();
		this.major = data.getMajor();
		// The value is copied as it stands when this runs; setting it on data afterwards does not
		// reach this entry, which then needs setMajorName.
		this.majorName = data.getMajorName();
	}
	/**
	 * A staff entry. deptname must already be set on data.
	 */
	public SearchMemberData(StaffData data) {
		// A staff entry always has isStaff true and isFaculty false.
		this.membertype = "staff";
		this.isStaff = true;
		this.memberidx = data.getMemberidx();
		this.name = data.getName();
		this.name_en = data.getName_en();
		this.birth = data.getBirth();
		this.mobile = data.getMobile();
		this.email = data.getEmail();
		this.hasapp = data.getHasapp();
		this.photourl = data.getPhotourl();
		this.viewphotourl = data.getViewphotourl();
		this.memo = data.getMemo();
		this.sns = data.getSns();
		this.publictag = data.getPublictag();
		this.privatetag = data.getPrivatetag();
		this.lecturetag = data.getLecturetag();
		this.tel = data.getTel();
		this.office = data.getOffice();
		this.office_en = data.getOffice_en();
		// deptname is copied as it stands at this moment, the same way majorName is for faculty; a
		// staff entry gets no title.
		this.deptcode = data.getDeptcode();
		this.deptname = data.getDeptname();
		this.work = data.getWork();
		this.work_en = data.getWork_en();
	}
	
	public String getMembertype() {
		return membertype;
	}
	public void setMembertype(String membertype) {
		this.membertype = membertype;
	}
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
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCompany_en() {
		return company_en;
	}
	public void setCompany_en(String company_en) {
		this.company_en = company_en;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getDepartment_en() {
		return department_en;
	}
	public void setDepartment_en(String department_en) {
		this.department_en = department_en;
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
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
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
	public String getDeptcode() {
		return deptcode;
	}
	public void setDeptcode(String deptcode) {
		this.deptcode = deptcode;
	}
	public String getDeptname() {
		return deptname;
	}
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
	public ArrayList<SnsData> getSns() {
		return sns;
	}
	public void setSns(ArrayList<SnsData> sns) {
		this.sns = sns;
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
	 * The same map object is stored and returned, so a change made through either reference is
	 * seen by both.
	 */
	public HashMap<String, ShareData> getShareMap() {
		return shareMap;
	}
	public void setShareMap(HashMap<String, ShareData> shareMap) {
		this.shareMap = shareMap;
	}

}
