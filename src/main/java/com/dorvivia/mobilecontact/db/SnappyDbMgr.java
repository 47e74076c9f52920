/*
 * Stores lists of courses, classes, majors, departments, faculty, staff, students, tags and
 * student types in a SnappyDB store, each under its own fixed string key, with course home data
 * under one key per course. Callers pair a put method with the get method that uses the same key.
 * Every method opens its own SnappyDbBase and closes it in finally, so no handle is shared between
 * calls. putAllData replaces eight keys together after checking that all eight lists are present,
 * while each single put method overwrites one key. Two getters turn the stored major and
 * department lists into maps for lookup.
 */
package com.dorvivia.mobilecontact.db;

import android.content.Context;

import com.dorvivia.mobilecontact.dto.AllData;
import com.dorvivia.mobilecontact.dto.ClassData;
import com.dorvivia.mobilecontact.dto.CourseData;
import com.dorvivia.mobilecontact.dto.CourseHomeData;
import com.dorvivia.mobilecontact.dto.DepartmentData;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.MajorData;
import com.dorvivia.mobilecontact.dto.MyCourseData;
import com.dorvivia.mobilecontact.dto.ShareData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.StudentTypeData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.utils.LogUtil;
import com.snappydb.DB;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers that each open a SnappyDbBase, read or write one fixed key, and close it again,
 * also when that fails. Exceptions are caught and printed, never rethrown, so getters fall back to
 * their initial empty value and putters return silently (putAllData returns false).
 */
public class SnappyDbMgr {

	/**
	 * Replaces whatever list is stored under COURSE_DATA with cdList as a whole; nothing is merged
	 * with the stored list.
	 */
	public static void putCourseData(Context c, ArrayList<CourseData> cdList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("COURSE_DATA", cdList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	public static ArrayList<CourseData> getCourseData(Context c) {
		// ret starts as an empty list, so an exception from open or get returns that empty list
		// instead of null.
		ArrayList<CourseData> ret = new ArrayList<CourseData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			// new ArrayList<CourseData>().getClass() is just ArrayList.class because of type
			// erasure, so the element type is not checked here and the elements come back as
			// whatever was stored under the key.
			ret = db.get("COURSE_DATA",
					new ArrayList<CourseData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}

	/**
	 * MY_COURSE_DATA is a separate key from COURSE_DATA, so writing one list never overwrites the
	 * other.
	 */
	public static void putMyCourseData(Context c, ArrayList<MyCourseData> mcList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("MY_COURSE_DATA", mcList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	public static ArrayList<MyCourseData> getMyCourseData(Context c) {
		ArrayList<MyCourseData> ret = new ArrayList<MyCourseData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("MY_COURSE_DATA", new ArrayList<MyCourseData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}

	/**
	 * The ShareData list goes under MY_INFO_STATE_DATA, which only getMyInfoStateData in this
	 * class reads back.
	 */
	public static void putMyInfoStateData(Context c, ArrayList<ShareData> shareList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("MY_INFO_STATE_DATA", shareList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	public static ArrayList<ShareData> getMyInfoStateData(Context c) {
		ArrayList<ShareData> ret = new ArrayList<ShareData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("MY_INFO_STATE_DATA",
					new ArrayList<ShareData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}

	
	public static boolean putAllData(Context c, AllData ad) {
		// Every one of the eight lists must be present or nothing is deleted or written
		// and the method returns false.
		if (ad == null ||
				ad.getClasses() == null || 
				ad.getMajor() == null ||
				ad.getDepartment() == null || 
				ad.getFaculty() == null ||  
				ad.getStaff() == null ||  
				ad.getStudent() == null ||  
				ad.getCbastypes() == null ||  
				ad.getMbastypes() == null) {
			return false;
		}
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			
			// A failed delete is printed and stops the remaining deletes, but the method still
			// goes on to write the new data.
			try {
				if (db.exists("CLASS_DATA")) db.del("CLASS_DATA");
				if (db.exists("MAJOR_DATA")) db.del("MAJOR_DATA");
				if (db.exists("DEPARTMENT_DATA")) db.del("DEPARTMENT_DATA");
				if (db.exists("STUDENT_DATA")) db.del("STUDENT_DATA");
				if (db.exists("FACULTY_DATA")) db.del("FACULTY_DATA");
				if (db.exists("STAFF_DATA")) db.del("STAFF_DATA");
				if (db.exists("CBA_STUDENT_TYPE")) db.del("CBA_STUDENT_TYPE");
				if (db.exists("MBA_STUDENT_TYPE")) db.del("MBA_STUDENT_TYPE");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The handle used for the deletes is closed directly with db.close(), and a new handle
			// is taken from base.open() for the writes; the finally block still ends with a single
			// base.close().
			db.close();

			db = base.open().db();
			
			// The puts run in this order with no rollback: if, say, the FACULTY_DATA put throws,
			// CLASS_DATA, MAJOR_DATA and DEPARTMENT_DATA already hold the new lists, FACULTY_DATA
			// and the four keys after it stay as the deletes left them, and the method returns
			// false.
			db.put("CLASS_DATA", ad.getClasses());
			db.put("MAJOR_DATA", ad.getMajor());
			db.put("DEPARTMENT_DATA", ad.getDepartment());
			db.put("FACULTY_DATA", ad.getFaculty());
			db.put("STAFF_DATA", ad.getStaff());
			db.put("STUDENT_DATA", ad.getStudent());
			db.put("CBA_STUDENT_TYPE", ad.getCbastypes());
			db.put("MBA_STUDENT_TYPE", ad.getMbastypes());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			base.close();
		}
		// true means all eight puts finished; a delete that failed earlier does not change this
		// result.
		return true;
	}
	/**
	 * CLASS_DATA is also written by putAllData, so whichever of the two calls runs last decides
	 * the stored list.
	 */
	public static void putClassData(Context c, ArrayList<ClassData> cList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("CLASS_DATA", cList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	
	public static ArrayList<ClassData> getClassData(Context c) {
		// On any exception the empty list built here is returned.
		ArrayList<ClassData> ret = new ArrayList<ClassData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("CLASS_DATA",
					new ArrayList<ClassData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}
	/**
	 * Overwrites the MAJOR_DATA list that getMajorData and getMajorMapData both read.
	 */
	public static void putMajorData(Context c, ArrayList<MajorData> mList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("MAJOR_DATA", mList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	
	public static ArrayList<MajorData> getMajorData(Context c) {
		ArrayList<MajorData> ret = new ArrayList<MajorData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("MAJOR_DATA",
					new ArrayList<MajorData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}

	/**
	 * The map is keyed by getMajor(); when two entries share a major, the later one in list order
	 * replaces the earlier. If an exception is thrown partway through the loop, the entries added
	 * so far are still returned.
	 */
	public static HashMap<String, MajorData> getMajorMapData(Context c) {
		HashMap<String, MajorData> ret = new HashMap<String, MajorData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ArrayList<MajorData> list = db.get("MAJOR_DATA",
					new ArrayList<MajorData>().getClass());
			for (MajorData md : list) {
				ret.put(md.getMajor(), md);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}
	/**
	 * Overwrites the DEPARTMENT_DATA list that both department getters read.
	 */
	public static void putDepartmentData(Context c, ArrayList<DepartmentData> dList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("DEPARTMENT_DATA", dList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	
	public static ArrayList<DepartmentData> getDepartmentData(Context c) {
		ArrayList<DepartmentData> ret = new ArrayList<DepartmentData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("DEPARTMENT_DATA",
					new ArrayList<DepartmentData>().getClass());
			
			// ret is already assigned before this loop, so an exception while logging an entry
			// still returns the full list read from the store.
			for (DepartmentData dd : ret) {
				LogUtil.pointI(dd.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}

	/**
	 * Same pattern as getMajorMapData, but each entry is keyed by getDeptcode().
	 */
	public static HashMap<String, DepartmentData> getDepartmentMapData(Context c) {
		HashMap<String, DepartmentData> ret = new HashMap<String, DepartmentData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ArrayList<DepartmentData> list = db.get("DEPARTMENT_DATA",
					new ArrayList<DepartmentData>().getClass());
			// With duplicate codes the last entry wins; for example, two departments with code
			// "ACC" leave only the second in the map.
			for (DepartmentData dd : list) {
				
				ret.put(dd.getDeptcode(), dd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}
	/**
	 * STUDENT_DATA is also replaced by putAllData, so calling this afterwards overwrites that
	 * list.
	 */
	public static void putStudentData(Context c, ArrayList<StudentData> sList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("STUDENT_DATA", sList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	/**
	 * On any exception the empty list built here is returned.
	 */
	public static ArrayList<StudentData> getStudentData(Context c) {
		ArrayList<StudentData> ret = new ArrayList<StudentData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("STUDENT_DATA",
					new ArrayList<StudentData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}
	/**
	 * FACULTY_DATA is one of the eight keys putAllData rewrites, so the last writer wins.
	 */
	public static void putFacultyData(Context c, ArrayList<FacultyData> fList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("FACULTY_DATA", fList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}
	/**
	 * On any exception the empty list built here is returned.
	 */
	public static ArrayList<FacultyData> getFacultyData(Context c) {
		ArrayList<FacultyData> ret = new ArrayList<FacultyData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("FACULTY_DATA",
					new ArrayList<FacultyData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}
	
	/**
	 * STAFF_DATA is one of the eight keys putAllData rewrites, so the last writer wins.
	 */
	public static void putStaffData(Context c, ArrayList<StaffData> stList) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("STAFF_DATA", stList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}

	/**
	 * On any exception the empty list built here is returned.
	 */
	public static ArrayList<StaffData> getStaffData(Context c) {
		ArrayList<StaffData> ret = new ArrayList<StaffData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			ret = db.get("STAFF_DATA",
					new ArrayList<StaffData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ret;
	}

	public static void putCourseHomeData(Context c, String course, CourseHomeData chData) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			// The key is built from course, for example "abc" gives "COURSE_HOME_abc". A null
			// course gives "COURSE_HOME_null" by string concatenation. getCourseHomeData must be
			// passed the same course to read it back.
			db.put("COURSE_HOME_" +course, chData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}
	
	public static CourseHomeData getCourseHomeData(Context c, String course) {
		// ch starts as a newly constructed CourseHomeData, so a failed read returns that default
		// object rather than null.
		CourseHomeData ch = new CourseHomeData();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			// The key must be built from the same course string that was passed to
			// putCourseHomeData, or a different key is read.
			ch = db.get("COURSE_HOME_" + course,
					CourseHomeData.class);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return ch;
	}
	/**
	 * Public tags are stored as plain strings under PUBLIC_TAGS, and private tags as TagData under
	 * PRIVATE_TAGS, so the two lists never overwrite each other.
	 */
	public static void putPublicTagList(Context c, ArrayList<String> tags) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("PUBLIC_TAGS", tags);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}
	
	public static ArrayList<String> getPublicTagList(Context c) {
		ArrayList<String> tags = new ArrayList<String>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			tags = db.get("PUBLIC_TAGS",
					new ArrayList<String>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return tags;
	}
	public static void putPrivateTagList(Context c, ArrayList<TagData> tags) {
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			db.put("PRIVATE_TAGS", tags);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
	}
	
	/**
	 * On any exception the empty list built here is returned.
	 */
	public static ArrayList<TagData> getPrivateTagList(Context c) {
		ArrayList<TagData> tags = new ArrayList<TagData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			tags = db.get("PRIVATE_TAGS",
					new ArrayList<TagData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return tags;
	}

	/**
	 * In this class only putAllData writes CBA_STUDENT_TYPE; there is no single put method for
	 * this key.
	 */
	public static ArrayList<StudentTypeData> getCbaSTypeList(Context c) {
		ArrayList<StudentTypeData> stypes = new ArrayList<StudentTypeData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			stypes = db.get("CBA_STUDENT_TYPE",
					new ArrayList<StudentTypeData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return stypes;
	}

	/**
	 * As with the CBA list, MBA_STUDENT_TYPE is written only by putAllData in this class, and a
	 * failed read returns the empty list.
	 */
	public static ArrayList<StudentTypeData> getMbaSTypeList(Context c) {
		ArrayList<StudentTypeData> stypes = new ArrayList<StudentTypeData>();
		SnappyDbBase base = new SnappyDbBase(c);
		try {
			DB db = base.open().db();
			stypes = db.get("MBA_STUDENT_TYPE",
					new ArrayList<StudentTypeData>().getClass());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			base.close();
		}
		return stypes;
	}
}
