/*
 * Searches the member directory of faculty, staff and students, either by substring on names or by
 * exact match on one of three tag kinds, and hands a name-sorted list of SearchMemberData to the
 * ApiBridge. The constructor picks the path. With async it runs SearchAsync, which loads the three
 * lists from SnappyDbMgr off the main thread and dispatches on tagtype; otherwise it sends the
 * criteria through NetworkMgr and onReceived handles the reply. Both paths merge results the same
 * way: faculty and staff hits are keyed by memberidx, a student hit with the same memberidx takes
 * over that record's contact and affiliation fields, and any faculty or staff left unclaimed are
 * appended. putMajorName and putDeptName fill in localized titles from the maps loaded in the
 * constructor, and Sort4Name orders the final list.
 */
package com.dorvivia.mobilecontact.api;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvivia.mobilecontact.R;
import com.dorvivia.mobilecontact.common.Common;
import com.dorvivia.mobilecontact.db.SnappyDbMgr;
import com.dorvivia.mobilecontact.dto.DepartmentData;
import com.dorvivia.mobilecontact.dto.FacultyData;
import com.dorvivia.mobilecontact.dto.LectureTagData;
import com.dorvivia.mobilecontact.dto.MajorData;
import com.dorvivia.mobilecontact.dto.PublicTagData;
import com.dorvivia.mobilecontact.dto.ResponseSearchData;
import com.dorvivia.mobilecontact.dto.SearchData;
import com.dorvivia.mobilecontact.dto.SearchMemberData;
import com.dorvivia.mobilecontact.dto.StaffData;
import com.dorvivia.mobilecontact.dto.StudentClassData;
import com.dorvivia.mobilecontact.dto.StudentData;
import com.dorvivia.mobilecontact.dto.TagData;
import com.dorvivia.mobilecontact.network.NetworkBridge;
import com.dorvivia.mobilecontact.network.NetworkMgr;
import com.dorvivia.mobilecontact.network.TR_ID;
import com.google.gson.Gson;
import com.library.popup.ProgressPopup;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class API_SearchMember implements NetworkBridge {

    /**
     * Used for database reads, string resources, the progress popup, toasts and the locale checks
     * in Sort4Name and the put*Name helpers, so it is read again when the result arrives.
     */
    private Context mContext;
    /**
     * Receives the sorted result list from onPostExecute or onReceived. No call is made when the
     * server request fails or replies with another TR_ID.
     */
    private ApiBridge mApiBridge;
    /**
     * Keyed by major code and by department code. Every search path reads them through
     * putMajorName and putDeptName.
     */
    private HashMap<String, MajorData> majorMap;
    private HashMap<String, DepartmentData> departmentMap;

    /**
     * Search criteria copied from params, so a key missing from params leaves its field null.
     * course, subcourse and classnumber narrow students by class, and text is the first term.
     * Every search method reads text2 and text3 directly as fields, while the other criteria are
     * passed in as arguments.
     */
    private String course;
    private String subcourse;
    private String classnumber;
    private String text;
    private String text2;
    private String text3;
    /**
     * Selects the search. "private", "lecture" or "public" chooses a tag search, and a value
     * Common.isNotNullString rejects chooses the name search. Any other value makes the local
     * search return an empty list.
     */
    private String tagtype;

    /**
     * The search starts inside the constructor, so creating an instance is the whole call. On
     * success either path ends in mApiBridge.onResult.
     */
    public API_SearchMember(Context context, HashMap<String, String> params, boolean async,  ApiBridge apiBridge) {
        mContext = context;
        mApiBridge = apiBridge;
        // The major and department maps are loaded once per instance. putMajorName, putDeptName
        // and onReceived look up localized titles in them, and codes missing from the cache get
        // an empty title.
        majorMap = SnappyDbMgr.getMajorMapData(mContext);
        departmentMap = SnappyDbMgr.getDepartmentMapData(mContext);

        course = params.get("course");
        subcourse = params.get("subcourse");
        classnumber = params.get("classnumber");
        text = params.get("text");
        text2 = params.get("text2");
        text3 = params.get("text3");
        tagtype = params.get("tagtype");

        // async selects matching in memory over the stored lists; false sends the criteria to the
        // server and leaves the matching to it.
        if (async) {
            new SearchAsync().execute();
        } else {
            // Only criteria that pass Common.isNotNullString are sent, so blank values are left
            // out of the request. text is the exception below.
            HashMap<String, Object> requestMap = new HashMap<>();
            if (Common.isNotNullString(course)) requestMap.put("course", course);
            if (Common.isNotNullString(subcourse)) requestMap.put("subcourse", subcourse);
            if (Common.isNotNullString(classnumber)) requestMap.put("classnumber", classnumber);
            if (Common.isNotNullString(tagtype)) requestMap.put("tagtype", tagtype);
            // text is always put, even when params had no "text" key, in which case the value is
            // null.
            requestMap.put("text", text);
            if (Common.isNotNullString(text2)) requestMap.put("text2", text2);
            if (Common.isNotNullString(text3)) requestMap.put("text3", text3);

            // this is passed as the NetworkBridge, and onReceived below handles the SEARCH_MEMBER
            // reply.
            new NetworkMgr(mContext, TR_ID.SEARCH_MEMBER, requestMap, this);
        }
    }

    /**
     * Private-tag search. A member matches when its private tags contain tag exactly, plus text2
     * when it is non-blank, plus text3 when both text2 and text3 are non-blank. Students must also
     * pass the course filter. The result holds matched students (with faculty or staff data merged
     * in by memberidx), then leftover faculty and staff. It is unsorted, and the caller sorts it.
     */
    private ArrayList<SearchMemberData> searchPrivateTag(ArrayList<FacultyData> list, ArrayList<StaffData> staffList, ArrayList<StudentData> studentList, String tag, String course, String subcourse, String classnumber) {
        ArrayList<SearchMemberData> result = new ArrayList<>();
        HashMap<String, SearchMemberData> facultyMap = new HashMap<>();
        HashMap<String, SearchMemberData> staffMap = new HashMap<>();

        HashMap<String, String> map = new HashMap<>();
        // Faculty and staff carry no class data, so any non-blank course skips them entirely and
        // only students can appear in the result.
        if (Common.isNullString(course)) {
            for (FacultyData data : list) {
                // map is reused for every member, so it is cleared first; otherwise tags from the
                // previous member would count toward this match.
                map.clear();
                // Only the keys are read and the values are placeholders. Duplicate tags collapse
                // to one key, and membership is an exact, case-sensitive string match.
                for (TagData tagData : data.getPrivatetag()) map.put(tagData.getTag(), "");

                boolean find = false;
                // Example: tag "java", text2 "android", text3 blank. Tags {java, android, kotlin}
                // pass both checks and match, while tags {java} fail the text2 check and find ends
                // false. text3 is only consulted inside the text2 branch, so it narrows the match
                // only when text2 is also non-blank.
                if (map.containsKey(tag)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (map.containsKey(text2)) {
                            if (Common.isNotNullString(text3)) {
                                if (map.containsKey(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    SearchMemberData memberData = new SearchMemberData(putMajorName(data));
                    // Keyed by memberidx, so a later faculty record with the same memberidx
                    // replaces the earlier one. putMajorName sets the title on data itself before
                    // it is wrapped.
                    facultyMap.put(data.getMemberidx(), memberData);
                }
            }

            for (StaffData data : staffList) {
                map.clear();
                for (TagData tagData : data.getPrivatetag()) map.put(tagData.getTag(), "");

                boolean find = false;
                if (map.containsKey(tag)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (map.containsKey(text2)) {
                            if (Common.isNotNullString(text3)) {
                                if (map.containsKey(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    // putDeptName sets the department name on the StaffData itself before it is
                    // wrapped, and the entry is keyed by memberidx.
                    SearchMemberData memberData = new SearchMemberData(putDeptName(data));
                    staffMap.put(data.getMemberidx(), memberData);
                }
            }
        }

        // Students are scanned whether or not a course is given. The three nested branches below
        // apply the same course filter after whichever term checks apply.
        for (StudentData data : studentList) {
            map.clear();
            for (TagData tagData : data.getPrivatetag()) map.put(tagData.getTag(), "");

            boolean find = false;
            if (map.containsKey(tag)) {
                find = true;

                if (Common.isNotNullString(text2)) {
                    if (map.containsKey(text2)) {
                        if (Common.isNotNullString(text3)) {
                            if (map.containsKey(text3)) {
                                find = true;

                                // Course filter: find is reset to false and set back only when
                                // some class matches. Example: course "C1", subcourse "S1",
                                // classnumber "3" matches a class (C1, S1, 3) but not (C1, S1, 4)
                                // or (C1, S2, 3). With subcourse blank, any C1 class matches and
                                // classnumber is not checked.
                                if (Common.isNotNullString(course)) {
                                    find = false;

                                    for (StudentClassData cdata : data.getClasses()) {
                                        if (cdata.getCourse().equals(course)) {
                                            if (Common.isNotNullString(subcourse)) {
                                                // continue moves to the student's next class instead
                                                // of rejecting the student, so one matching class
                                                // among several is enough.
                                                if (!cdata.getSubcourse().equals(subcourse)) continue;
                                                if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                            }
                                            find = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                find = false;
                            }
                        } else {
                            if (Common.isNotNullString(course)) {
                                find = false;

                                for (StudentClassData cdata : data.getClasses()) {
                                    if (cdata.getCourse().equals(course)) {
                                        if (Common.isNotNullString(subcourse)) {
                                            if (!cdata.getSubcourse().equals(subcourse)) continue;
                                            if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                        }
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        find = false;
                    }
                } else {
                    // Branch for a blank text2: only the tag had to match, so the course filter
                    // alone decides.
                    if (Common.isNotNullString(course)) {
                        find = false;

                        for (StudentClassData cdata : data.getClasses()) {
                            if (cdata.getCourse().equals(course)) {
                                if (Common.isNotNullString(subcourse)) {
                                    if (!cdata.getSubcourse().equals(subcourse)) continue;
                                    if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                }
                                find = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Merge step. A student hit whose memberidx is also in facultyMap becomes one
            // faculty-flagged entry. Faculty is checked before staff, so a memberidx present in
            // both maps merges only with faculty, and its staff entry stays to be appended
            // separately.
            if (find) {
                SearchMemberData orgData = null;
                SearchMemberData theData = new SearchMemberData(data);
                if (facultyMap.containsKey(data.getMemberidx())) {
                    orgData = facultyMap.get(data.getMemberidx());
                    theData.isFaculty = true;
                    // Only tel, office, office_en, major and majorName are copied from the faculty
                    // record; every other field comes from the student record built above.
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setMajor(orgData.getMajor());
                    theData.setMajorName(orgData.getMajorName());

                    // Removing the entry stops the person from being appended a second time below.
                    // A second student record with the same memberidx then finds nothing and stays
                    // a plain student entry.
                    facultyMap.remove(data.getMemberidx());
                } else if (staffMap.containsKey(data.getMemberidx())) {
                    orgData = staffMap.get(data.getMemberidx());
                    theData.isStaff = true;
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setDeptcode(orgData.getDeptcode());
                    theData.setWork(orgData.getWork());
                    theData.setWork_en(orgData.getWork_en());

                    staffMap.remove(data.getMemberidx());
                }

                result.add(theData);
            }
        }

        // Faculty and staff hits that no student claimed are appended in HashMap iteration order,
        // which is not fixed. The callers sort the combined list afterwards.
        for (Object key : facultyMap.keySet()) result.add(facultyMap.get(key));
        for (Object key : staffMap.keySet()) result.add(staffMap.get(key));

        return result;
    }

    /**
     * Lecture-tag search with the same structure and course filter as searchPrivateTag. The
     * difference is that each lecture tag has a tag and a tag_en form, and a term matches either
     * one exactly.
     */
    private ArrayList<SearchMemberData> searchLectureTag(ArrayList<FacultyData> list, ArrayList<StaffData> staffList, ArrayList<StudentData> studentList, String tag, String course, String subcourse, String classnumber) {
        ArrayList<SearchMemberData> result = new ArrayList<>();
        HashMap<String, SearchMemberData> facultyMap = new HashMap<>();
        HashMap<String, SearchMemberData> staffMap = new HashMap<>();

        HashMap<String, String> map = new HashMap<>();
        if (Common.isNullString(course)) {
            for (FacultyData data : list) {
                map.clear();
                // Key is tag and value is tag_en. Two lecture tags with the same tag text collapse
                // to one key and keep the last tag_en, so the earlier English form no longer
                // matches.
                for (LectureTagData tagData : data.getLecturetag()) map.put(tagData.getTag(), tagData.getTag_en());

                boolean find = false;
                // containsValue scans every entry. Example: a lecture tag with tag "kr-java" and
                // tag_en "Java" matches "kr-java" through the key and "Java" through the value,
                // but not "java".
                if (map.containsKey(tag) || map.containsValue(tag)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (map.containsKey(text2) || map.containsValue(text2)) {
                            find = true;
                            if (Common.isNotNullString(text3)) {
                                if (map.containsKey(text3) || map.containsValue(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    SearchMemberData memberData = new SearchMemberData(putMajorName(data));
                    facultyMap.put(data.getMemberidx(), memberData);
                }
            }

            for (StaffData data : staffList) {
                map.clear();
                for (LectureTagData tagData : data.getLecturetag()) map.put(tagData.getTag(), tagData.getTag_en());

                boolean find = false;
                if (map.containsKey(tag) || map.containsValue(tag)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (map.containsKey(text2) || map.containsValue(text2)) {
                            find = true;
                            if (Common.isNotNullString(text3)) {
                                if (map.containsKey(text3) || map.containsValue(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    SearchMemberData memberData = new SearchMemberData(putDeptName(data));
                    staffMap.put(data.getMemberidx(), memberData);
                }
            }
        }

        // Students are matched on their own lecture tags; their class list is only read when
        // course is non-blank.
        for (StudentData data : studentList) {
            map.clear();
            for (LectureTagData tagData : data.getLecturetag()) map.put(tagData.getTag(), tagData.getTag_en());

            boolean find = false;
            if (map.containsKey(tag) || map.containsValue(tag)) {
                find = true;

                if (Common.isNotNullString(text2)) {
                    if (map.containsKey(text2) || map.containsValue(text2)) {
                        find = true;

                        if (Common.isNotNullString(text3)) {
                            if (map.containsKey(text3) || map.containsValue(text3)) {
                                find = true;

                                if (Common.isNotNullString(course)) {
                                    find = false;

                                    for (StudentClassData cdata : data.getClasses()) {
                                        if (cdata.getCourse().equals(course)) {
                                            if (Common.isNotNullString(subcourse)) {
                                                if (!cdata.getSubcourse().equals(subcourse)) continue;
                                                if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                            }
                                            find = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                find = false;
                            }
                        } else {
                            if (Common.isNotNullString(course)) {
                                find = false;

                                for (StudentClassData cdata : data.getClasses()) {
                                    if (cdata.getCourse().equals(course)) {
                                        if (Common.isNotNullString(subcourse)) {
                                            if (!cdata.getSubcourse().equals(subcourse)) continue;
                                            if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                        }
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        find = false;
                    }
                } else {
                    if (Common.isNotNullString(course)) {
                        find = false;

                        for (StudentClassData cdata : data.getClasses()) {
                            if (cdata.getCourse().equals(course)) {
                                if (Common.isNotNullString(subcourse)) {
                                    if (!cdata.getSubcourse().equals(subcourse)) continue;
                                    if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                }
                                find = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Same merge as in searchPrivateTag: faculty is checked before staff, and the merged
            // entry leaves its map.
            if (find) {
                SearchMemberData orgData = null;
                SearchMemberData theData = new SearchMemberData(data);
                if (facultyMap.containsKey(data.getMemberidx())) {
                    orgData = facultyMap.get(data.getMemberidx());
                    theData.isFaculty = true;
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setMajor(orgData.getMajor());
                    theData.setMajorName(orgData.getMajorName());

                    facultyMap.remove(data.getMemberidx());
                } else if (staffMap.containsKey(data.getMemberidx())) {
                    orgData = staffMap.get(data.getMemberidx());
                    theData.isStaff = true;
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setDeptcode(orgData.getDeptcode());
                    theData.setWork(orgData.getWork());
                    theData.setWork_en(orgData.getWork_en());

                    staffMap.remove(data.getMemberidx());
                }

                result.add(theData);
            }
        }

        // Leftover faculty and staff follow the students, and Sort4Name fixes the order later.
        for (Object key : facultyMap.keySet()) result.add(facultyMap.get(key));
        for (Object key : staffMap.keySet()) result.add(staffMap.get(key));

        return result;
    }

    /**
     * Public-tag search with the same matching rules as searchLectureTag, but reading
     * getPublictag, where both tag and tag_en are accepted.
     */
    private ArrayList<SearchMemberData> searchPublicTag(ArrayList<FacultyData> list, ArrayList<StaffData> staffList, ArrayList<StudentData> studentList, String tag, String course, String subcourse, String classnumber) {
        ArrayList<SearchMemberData> result = new ArrayList<>();
        HashMap<String, SearchMemberData> facultyMap = new HashMap<>();
        HashMap<String, SearchMemberData> staffMap = new HashMap<>();

        HashMap<String, String> map = new HashMap<>();
        if (Common.isNullString(course)) {
            for (FacultyData data : list) {
                map.clear();
                // Public tags also hold tag and tag_en, so a term may be given in either form;
                // matching stays exact and case-sensitive.
                for (PublicTagData tagData : data.getPublictag()) map.put(tagData.getTag(), tagData.getTag_en());

                boolean find = false;
                if (map.containsKey(tag) || map.containsValue(tag)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (map.containsKey(text2) || map.containsValue(text2)) {
                            find = true;
                            if (Common.isNotNullString(text3)) {
                                if (map.containsKey(text3) || map.containsValue(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    SearchMemberData memberData = new SearchMemberData(putMajorName(data));
                    facultyMap.put(data.getMemberidx(), memberData);
                }
            }

            for (StaffData data : staffList) {
                map.clear();
                for (PublicTagData tagData : data.getPublictag()) map.put(tagData.getTag(), tagData.getTag_en());

                boolean find = false;
                if (map.containsKey(tag) || map.containsValue(tag)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (map.containsKey(text2) || map.containsValue(text2)) {
                            find = true;
                            if (Common.isNotNullString(text3)) {
                                if (map.containsKey(text3) || map.containsValue(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    SearchMemberData memberData = new SearchMemberData(putDeptName(data));
                    staffMap.put(data.getMemberidx(), memberData);
                }
            }
        }

        for (StudentData data : studentList) {
            map.clear();
            // Each student's own public tags are matched, then the course filter runs when course
            // is non-blank.
            for (PublicTagData tagData : data.getPublictag()) map.put(tagData.getTag(), tagData.getTag_en());

            boolean find = false;
            if (map.containsKey(tag) || map.containsValue(tag)) {
                find = true;

                if (Common.isNotNullString(text2)) {
                    if (map.containsKey(text2) || map.containsValue(text2)) {
                        find = true;

                        if (Common.isNotNullString(text3)) {
                            if (map.containsKey(text3) || map.containsValue(text3)) {
                                find = true;

                                if (Common.isNotNullString(course)) {
                                    find = false;

                                    for (StudentClassData cdata : data.getClasses()) {
                                        if (cdata.getCourse().equals(course)) {
                                            if (Common.isNotNullString(subcourse)) {
                                                if (!cdata.getSubcourse().equals(subcourse)) continue;
                                                if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                            }
                                            find = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                find = false;
                            }
                        } else {
                            if (Common.isNotNullString(course)) {
                                find = false;

                                for (StudentClassData cdata : data.getClasses()) {
                                    if (cdata.getCourse().equals(course)) {
                                        if (Common.isNotNullString(subcourse)) {
                                            if (!cdata.getSubcourse().equals(subcourse)) continue;
                                            if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                        }
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        find = false;
                    }
                } else {
                    // text2 is blank and the public tag matched, so only the class filter can
                    // still reject the student.
                    if (Common.isNotNullString(course)) {
                        find = false;

                        for (StudentClassData cdata : data.getClasses()) {
                            if (cdata.getCourse().equals(course)) {
                                if (Common.isNotNullString(subcourse)) {
                                    if (!cdata.getSubcourse().equals(subcourse)) continue;
                                    if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                }
                                find = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (find) {
                SearchMemberData orgData = null;
                SearchMemberData theData = new SearchMemberData(data);
                if (facultyMap.containsKey(data.getMemberidx())) {
                    orgData = facultyMap.get(data.getMemberidx());
                    theData.isFaculty = true;
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setMajor(orgData.getMajor());
                    theData.setMajorName(orgData.getMajorName());

                    facultyMap.remove(data.getMemberidx());
                } else if (staffMap.containsKey(data.getMemberidx())) {
                    orgData = staffMap.get(data.getMemberidx());
                    theData.isStaff = true;
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setDeptcode(orgData.getDeptcode());
                    theData.setWork(orgData.getWork());
                    theData.setWork_en(orgData.getWork_en());

                    staffMap.remove(data.getMemberidx());
                }

                result.add(theData);
            }
        }

        // Unclaimed faculty and staff come last, before the caller sorts.
        for (Object key : facultyMap.keySet()) result.add(facultyMap.get(key));
        for (Object key : staffMap.keySet()) result.add(staffMap.get(key));

        return result;
    }

    /**
     * Name search. A term matches when it is a substring of name or name_en, and students also
     * match on company or company_en. String.contains is case-sensitive and throws on a null
     * argument, so text must be non-null here.
     */
    private ArrayList<SearchMemberData> searchMember(ArrayList<FacultyData> list, ArrayList<StaffData> staffList, ArrayList<StudentData> studentList, String text, String course, String subcourse, String classnumber) {
        // Unlike the tag searches, terms here match as substrings. Each non-blank term only has to
        // appear in one of the checked fields, and different terms may hit different fields.
        ArrayList<SearchMemberData> result = new ArrayList<>();
        HashMap<String, SearchMemberData> facultyMap = new HashMap<>();
        HashMap<String, SearchMemberData> staffMap = new HashMap<>();

        // Faculty and staff have no classes, so a non-blank course limits the name search to
        // students.
        if (Common.isNullString(course)) {
            for (FacultyData data : list) {
                boolean find = false;
                // Example: text "Kim" found in name and text2 "Min" found in name_en still match.
                // With text "Kim" and text2 "Park", a member whose names hold no "Park" fails at
                // text2 and is not added.
                if(data.getName().contains(text) || data.getName_en().contains(text)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (data.getName().contains(text2) || data.getName_en().contains(text2)) {
                            find = true;
                            if (Common.isNotNullString(text3)) {
                                if (data.getName().contains(text3) || data.getName_en().contains(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    SearchMemberData memberData = new SearchMemberData(putMajorName(data));
                    facultyMap.put(data.getMemberidx(), memberData);
                }
            }

            for (StaffData data : staffList) {
                boolean find = false;
                if (data.getName().contains(text) || data.getName_en().contains(text)) {
                    find = true;
                    if (Common.isNotNullString(text2)) {
                        if (data.getName().contains(text2) || data.getName_en().contains(text2)) {
                            find = true;
                            if (Common.isNotNullString(text3)) {
                                if (data.getName().contains(text3) || data.getName_en().contains(text3)) {
                                    find = true;
                                } else {
                                    find = false;
                                }
                            }
                        } else {
                            find = false;
                        }
                    }
                }

                if (find) {
                    SearchMemberData memberData = new SearchMemberData(putDeptName(data));
                    // The wrapper's memberidx is the key here, and the student loop below looks
                    // each student's memberidx up against it.
                    staffMap.put(memberData.getMemberidx(), memberData);
                }
            }
        }

        for (StudentData data : studentList) {
            boolean find = false;
            // Students also match on company and company_en, so a term naming an employer returns
            // every student listed with it. Faculty and staff match on names alone.
            if (data.getName().contains(text) || data.getName_en().contains(text) || data.getCompany().contains(text) || data.getCompany_en().contains(text)) {
                find = true;

                if (Common.isNotNullString(text2)) {
                    if (data.getName().contains(text2) || data.getName_en().contains(text2) || data.getCompany().contains(text2) || data.getCompany_en().contains(text2)) {
                        find = true;

                        if (Common.isNotNullString(text3)) {
                            if (data.getName().contains(text3) || data.getName_en().contains(text3) || data.getCompany().contains(text3) || data.getCompany_en().contains(text3)) {
                                find = true;

                                if (Common.isNotNullString(course)) {
                                    find = false;

                                    for (StudentClassData cdata : data.getClasses()) {
                                        if (cdata.getCourse().equals(course)) {
                                            if (Common.isNotNullString(subcourse)) {
                                                if (!cdata.getSubcourse().equals(subcourse)) continue;
                                                if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                            }
                                            find = true;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                find = false;
                            }
                        } else {
                            if (Common.isNotNullString(course)) {
                                find = false;

                                for (StudentClassData cdata : data.getClasses()) {
                                    if (cdata.getCourse().equals(course)) {
                                        if (Common.isNotNullString(subcourse)) {
                                            if (!cdata.getSubcourse().equals(subcourse)) continue;
                                            if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                        }
                                        find = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        find = false;
                    }
                } else {
                    // text2 is blank: only the first term was checked, so the course filter alone
                    // decides.
                    if (Common.isNotNullString(course)) {
                        find = false;

                        for (StudentClassData cdata : data.getClasses()) {
                            if (cdata.getCourse().equals(course)) {
                                if (Common.isNotNullString(subcourse)) {
                                    if (!cdata.getSubcourse().equals(subcourse)) continue;
                                    if (Common.isNotNullString(classnumber) && !cdata.getClassnumber().equals(classnumber)) continue;
                                }
                                find = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Same merge as in the tag searches: faculty first, then staff, and whichever entry is
            // merged is removed from its map.
            if (find) {
                SearchMemberData orgData = null;
                SearchMemberData theData = new SearchMemberData(data);
                if (facultyMap.containsKey(data.getMemberidx())) {
                    orgData = facultyMap.get(data.getMemberidx());
                    theData.isFaculty = true;
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setMajor(orgData.getMajor());
                    theData.setMajorName(orgData.getMajorName());

                    facultyMap.remove(data.getMemberidx());
                } else if (staffMap.containsKey(data.getMemberidx())) {
                    orgData = staffMap.get(data.getMemberidx());
                    theData.isStaff = true;
                    theData.setTel(orgData.getTel());
                    theData.setOffice(orgData.getOffice());
                    theData.setOffice_en(orgData.getOffice_en());
                    theData.setDeptcode(orgData.getDeptcode());
                    theData.setWork(orgData.getWork());
                    theData.setWork_en(orgData.getWork_en());

                    staffMap.remove(data.getMemberidx());
                }

                result.add(theData);
            }
        }

        // Unclaimed faculty and staff are appended, and doInBackground sorts the combined list.
        for (Object key : facultyMap.keySet()) result.add(facultyMap.get(key));
        for (Object key : staffMap.keySet()) result.add(staffMap.get(key));

        return result;
    }

    /**
     * Runs the local search. onPreExecute and onPostExecute run on the main thread and
     * doInBackground on a worker thread. The popup is shown before the database reads and
     * dismissed just before the bridge gets the result.
     */
    private class SearchAsync extends AsyncTask<Void, Void, ArrayList<SearchMemberData>> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute; this task instance holds it
         * between the two calls.
         */
        ProgressPopup progressPopup;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressPopup = new ProgressPopup(mContext, mContext.getString(R.string.progress_loading));
            progressPopup.show();
        }

        @Override
        protected ArrayList<SearchMemberData> doInBackground(Void... params) {
            // All three lists are read in full on every search, and matching then happens in
            // memory.
            ArrayList<FacultyData> facultyList = SnappyDbMgr.getFacultyData(mContext);
            ArrayList<StaffData> staffList = SnappyDbMgr.getStaffData(mContext);
            ArrayList<StudentData> studentList = SnappyDbMgr.getStudentData(mContext);

            ArrayList<SearchMemberData> resultList = new ArrayList<>();
            // The three tag kinds are exact string values, and text is passed as the tag or as the
            // first name term. A non-blank tagtype naming none of them adds nothing, so the search
            // returns an empty list.
            if (Common.isNotNullString(tagtype)) {
                if (tagtype.equals("private")) {
                    resultList.addAll(searchPrivateTag(facultyList, staffList, studentList, text, course, subcourse, classnumber));
                } else if (tagtype.equals("lecture")) {
                    resultList.addAll(searchLectureTag(facultyList, staffList, studentList, text, course, subcourse, classnumber));
                } else if (tagtype.equals("public")) {
                    resultList.addAll(searchPublicTag(facultyList, staffList, studentList, text, course, subcourse, classnumber));
                }
            } else {
                resultList.addAll(searchMember(facultyList, staffList, studentList, text, course, subcourse, classnumber));
            }

            // Sorted once here because each search method leaves leftover faculty and staff in
            // HashMap order.
            Collections.sort(resultList, new Sort4Name());

            return resultList;
        }

        @Override
        protected void onPostExecute(ArrayList<SearchMemberData> result) {
            super.onPostExecute(result);
            // Dismissed before onResult, so the popup is gone when the bridge handles the list.
            progressPopup.dismiss();

            mApiBridge.onResult(result);
        }
    }

    /**
     * Handles the server reply for the non-async path. On success with SEARCH_MEMBER it applies
     * the same merge as the local searches, sorts the list and passes it to mApiBridge; a success
     * with another TR_ID does nothing. On failure it only shows a toast, so the bridge gets no
     * result.
     */
    @Override
    public void onReceived(boolean result, TR_ID trId, JSONObject data) {
        if (result) {
            if (trId == TR_ID.SEARCH_MEMBER) {
                Gson gson = new Gson();
                // data is turned back into a string so Gson can map it onto ResponseSearchData by
                // field name. The lists sit under getData.
                ResponseSearchData responseData = gson.fromJson(data.toString(), ResponseSearchData.class);
                SearchData searchData = responseData.getData();

                ArrayList<SearchMemberData> people = new ArrayList<>();

                HashMap<String, SearchMemberData> facultyMap = new HashMap<>();
                HashMap<String, SearchMemberData> staffMap = new HashMap<>();

                SearchMemberData memberData;
                for (FacultyData faculty : searchData.getFaculty()) {
                    // The major code from the server is looked up in the cached map, and a code
                    // the cache does not hold gives an empty major name. The language is chosen
                    // per item at parse time, so a locale change later does not relabel the results.
                    memberData = new SearchMemberData(putMajorName(faculty));

                    facultyMap.put(faculty.getMemberidx(), memberData);
                }

                for (StaffData staff: searchData.getStaff()) {
                    memberData = new SearchMemberData(putDeptName(staff));

                    staffMap.put(staff.getMemberidx(), memberData);
                }

                // A student whose memberidx is in facultyMap takes the faculty tel, office and
                // major. Otherwise a staffMap match gives it the staff tel, office, department and
                // work. The merged entry is removed from its map.
                for (StudentData student : searchData.getStudent()) {
                    SearchMemberData orgData = null;
                    SearchMemberData theData = new SearchMemberData(student);
                    if (facultyMap.containsKey(student.getMemberidx())) {
                        orgData = facultyMap.get(student.getMemberidx());
                        theData.isFaculty = true;
                        theData.setTel(orgData.getTel());
                        theData.setOffice(orgData.getOffice());
                        theData.setOffice_en(orgData.getOffice_en());
                        theData.setMajor(orgData.getMajor());
                        theData.setMajorName(orgData.getMajorName());

                        facultyMap.remove(student.getMemberidx());
                    } else if (staffMap.containsKey(student.getMemberidx())) {
                        orgData = staffMap.get(student.getMemberidx());
                        theData.isStaff = true;
                        theData.setTel(orgData.getTel());
                        theData.setOffice(orgData.getOffice());
                        theData.setOffice_en(orgData.getOffice_en());
                        theData.setDeptcode(orgData.getDeptcode());
                        theData.setWork(orgData.getWork());
                        theData.setWork_en(orgData.getWork_en());

                        staffMap.remove(student.getMemberidx());
                    }

                    people.add(theData);
                }

                // Faculty and staff not claimed by a student come after the students, in HashMap
                // order until the sort below.
                for (Object key : facultyMap.keySet()) people.add(facultyMap.get(key));
                for (Object key : staffMap.keySet()) people.add(staffMap.get(key));

                Collections.sort(people, new Sort4Name());

                mApiBridge.onResult(people);
            }
        } else {
            // A failure with a JSON body shows its "errmsg" field as a short toast; without a body
            // a network error string is shown as a long toast.
            if (data != null) ToastUtil.shortToast(mContext, JsonUtil.getJsonString(data, "errmsg"));
            else ToastUtil.longToast(mContext, R.string.error_network);
        }
    }

    /**
     * Orders by the default locale's collation. In the Korean locale it compares name, otherwise
     * name_en, and ties fall back to the birth strings.
     */
    private class Sort4Name implements Comparator<SearchMemberData> {
        /**
         * Collator.getInstance uses the default locale. Each sort builds a new Sort4Name, so each
         * sort also gets its own Collator.
         */
        private final Collator mCollator = Collator.getInstance();

        @Override
        public int compare(SearchMemberData o1, SearchMemberData o2) {
            // Common.isKorean is evaluated on every comparison and picks which name field is
            // compared.
            if (!Common.isKorean(mContext)) {
                // The tie test uses String.compareTo, so only identical name_en strings count as
                // equal. Two entries both named "Kim Minsu" are ordered by birth, while "Kim
                // Minsu" and "kim minsu" are ordered by the collator on the names.
                if (o1.getName_en().compareTo(o2.getName_en()) == 0)
                    return mCollator.compare(o1.getBirth(), o2.getBirth());
                else
                    return mCollator.compare(o1.getName_en(), o2.getName_en());
            } else {
                try {
                    // Only the first whitespace-separated word of name decides a tie. "Lee Ann"
                    // and "Lee Bo" share "Lee", so they are ordered by birth and not by the rest
                    // of the name. "Lee Ann" and "Park Bo" differ, so the collator compares the
                    // full names.
                    if (o1.getName().split("\\s")[0].compareTo(o2.getName().split("\\s")[0]) == 0)
                        return mCollator.compare(o1.getBirth(), o2.getBirth());
                    else
                        return mCollator.compare(o1.getName(), o2.getName());
                } catch (Exception e) {
                    // Any exception from the split-based comparison falls back to a plain collator
                    // comparison of the full names.
                    return mCollator.compare(o1.getName(), o2.getName());
                }
            }
        }
    }

    /**
     * Sets the localized major title on data in place and returns the same object, so the caller
     * sees the change through both references. A major code missing from majorMap gives an empty
     * title.
     */
    private FacultyData putMajorName(FacultyData data) {
        MajorData major = majorMap.get(data.getMajor());
        // The Korean locale picks title; any other locale picks title_en.
        String val = major == null ? "" : Common.isKorean(mContext) ? major.getTitle() : major.getTitle_en();
        data.setMajorName(val);

        return data;
    }

    /**
     * Sets the localized department title on data in place and returns the same object. A
     * department code missing from departmentMap gives an empty title.
     */
    private StaffData putDeptName(StaffData data) {
        DepartmentData deptData = departmentMap.get(data.getDeptcode());
        // Same language rule as putMajorName: title for Korean, title_en otherwise. The result is
        // stored through setDeptname.
        String val = deptData == null ? "" : Common.isKorean(mContext) ? deptData.getTitle() : deptData.getTitle_en();
        data.setDeptname(val);

        return data;
    }
}
