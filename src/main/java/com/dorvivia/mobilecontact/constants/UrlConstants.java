package com.dorvivia.mobilecontact.constants;

public class UrlConstants {
    /**
     * Base for every relative endpoint and page name below. The trailing slash lets a name such as
     * "getlogin" be appended directly, so keep it. The system property "mobilecontact.server"
     * replaces the default, e.g. -Dmobilecontact.server=http://127.0.0.1:8080/fb3/
     */
    public static final String HEADER = System.getProperty("mobilecontact.server", "https://directory.example/fb3/");
    /**
     * These five values repeat the ones in Constants; keep both classes in step when changing
     * them.
     */
    public static final String LOGIN_TYPE_SBS = "sbs";
    public static final String LOGIN_TYPE_PORTAL = "portal";
    public static final String MEMBER_TYPE_STUDENT = "student";
    public static final String MEMBER_TYPE_FACULTY = "faculty";
    public static final String MEMBER_TYPE_STAFF = "staff";

    /* REQUEST PARAMETER KEYS */
    public static final String REQUEST_KEY_USER_ID = "userid";
    /**
     * Parameter names are the literal field names sent to the server, lower case and often
     * shortened, such as "passwd" for the password and "memberidx" for the member index; renaming
     * a constant leaves requests unchanged, but changing its value does not.
     */
    public static final String REQUEST_KEY_PASSWORD = "passwd";
    public static final String REQUEST_KEY_OS = "os";
    public static final String REQUEST_KEY_VERSION = "version";
    public static final String REQUEST_KEY_LANG = "lang";
    public static final String REQUEST_KEY_LAST_UPDATE = "lastupdate";
    public static final String REQUEST_KEY_UPDATE_DATE = "updatedate";
    /**
     * Names ending in "[]" are distinct strings from their plain forms, e.g. "updatedate" versus
     * "updatedate[]"; the bracket suffix is the common form-encoding convention for a field sent
     * once per list element, so pick the form that matches how many values the request carries.
     */
    public static final String REQUEST_KEY_UPDATE_DATE_ARRAY = "updatedate[]";
    public static final String REQUEST_KEY_ITEM = "item";
    public static final String REQUEST_KEY_TAG_ID = "tagid";
    public static final String REQUEST_KEY_TAG_ID_ARRAY = "tagid[]";
    public static final String REQUEST_KEY_TYPE = "type";
    public static final String REQUEST_KEY_PUSH_ID = "pushid";
    public static final String REQUEST_KEY_MEMBER_IDX = "memberidx";
    public static final String REQUEST_KEY_MEMBER_IDX_ARRAY = "memberidx[]";
    public static final String REQUEST_KEY_COURSE = "course";
    public static final String REQUEST_KEY_COURSE_ARRAY = "course[]";
    public static final String REQUEST_KEY_SUB_COURSE = "subcourse";
    public static final String REQUEST_KEY_CLASS_NO = "classno";
    public static final String REQUEST_KEY_CLASS_NUMBER = "classnumber";
    public static final String REQUEST_KEY_DEPARTMENT = "department";
    public static final String REQUEST_KEY_SCODE = "scode";
    public static final String REQUEST_KEY_TEL = "tel";
    public static final String REQUEST_KEY_EMAIL = "email";
    /**
     * The three SNS groups are numbered 1 to 3, each with site, use and url keys; a value for slot
     * 2 belongs under the keys carrying 2: "sns2site", "sns2use" and "sns2url".
     */
    public static final String REQUEST_KEY_SNS_SITE1 = "sns1site";
    public static final String REQUEST_KEY_SNS_SITE2 = "sns2site";
    public static final String REQUEST_KEY_SNS_SITE3 = "sns3site";
    public static final String REQUEST_KEY_SNS_USE1 = "sns1use";
    public static final String REQUEST_KEY_SNS_USE2 = "sns2use";
    public static final String REQUEST_KEY_SNS_USE3 = "sns3use";
    public static final String REQUEST_KEY_SNS_URL1 = "sns1url";
    public static final String REQUEST_KEY_SNS_URL2 = "sns2url";
    public static final String REQUEST_KEY_SNS_URL3 = "sns3url";
    public static final String REQUEST_KEY_MEMO = "memo";
    public static final String REQUEST_KEY_IS_CURRENT = "iscurrent";
    public static final String REQUEST_KEY_TEXT = "text";
    public static final String REQUEST_KEY_TEXT2 = "text2";
    public static final String REQUEST_KEY_TEXT3 = "text3";
    public static final String REQUEST_KEY_TAG = "tag";
    public static final String REQUEST_KEY_TAG_ARRAY = "tag[]";
    public static final String REQUEST_KEY_NEW_TAG_ARRAY = "newtag[]";
    public static final String REQUEST_KEY_TAG_TYPE = "tagtype";
    public static final String REQUEST_KEY_TITLE = "title";
    public static final String REQUEST_KEY_COMPANY_EN = "company_en";
    public static final String REQUEST_KEY_COMPANY = "company";
    public static final String REQUEST_KEY_TITLE_EN = "title_en";
    public static final String REQUEST_KEY_DEPARTMENT_EN = "department_en";
    public static final String REQUEST_KEY_MODE = "mode";
    public static final String REQUEST_KEY_CERT_NO = "certno";
    public static final String REQUEST_KEY_BIRTH = "birth";
    public static final String REQUEST_KEY_SHARE = "share";
    public static final String REQUEST_KEY_PHONE = "phone";
    public static final String REQUEST_KEY_MOBILE = "mobile";
    public static final String REQUEST_KEY_MOBILE_ARRAY = "mobile[]";
    public static final String REQUEST_KEY_NATION_CODE = "nationcode";
    public static final String REQUEST_KEY_PHOTO = "photo";
    /**
     * Despite the REQUEST_KEY prefix, these hold the single letters "y" and "n" rather than
     * parameter names.
     */
    public static final String REQUEST_KEY_Y = "y";
    public static final String REQUEST_KEY_N = "n";

    /* RESULT KEYS*/
    public static final String RESULT_KEY_CODE = "errcode";
    public static final String RESULT_KEY_MSG = "errmsg";
    /**
     * The success code is the String "0", so a response code has to be compared as text, e.g.
     * "0".equals(code); an int 0 or the text "00" does not match.
     */
    public static final String RESULT_KEY_SUCCESS_CODE = "0";


    /**
     * Endpoint names carry no leading slash because HEADER already ends in one; adding a slash
     * here would put a double slash in the path.
     */
    public static final String URL_GET_DEPARTMENTS = "getdepartments";
    public static final String URL_GET_MAJORS = "getmajors";
    public static final String URL_GET_STUDENTS = "getstudents";
    public static final String URL_GET_FACULTY_UPDATE = "getfacultyupdated";
    public static final String URL_GET_STAFF_UPDATE = "getstaffupdated";
    public static final String URL_GET_STUDENT_UPDATE = "getstudentupdated";
    public static final String URL_GET_MY_PUBLIC_TAG = "getmypublictag";
    public static final String URL_GET_UPDATE_PRIVATE_TAG = "getupdateprivatetag";
    public static final String URL_GET_ALL_PRIVATE_TAG = "getallprivatetag";
    public static final String URL_GET_ATTEND_COURSE_LIST = "getattendcourselist";
    public static final String URL_GET_ATTEND_COURSE = "getattendcourse";
    public static final String URL_GET_CALL_BACK_NUMBER = "getcallbacknumber";
    public static final String URL_SET_LOCATION = "setlocation";
    public static final String URL_UPDATE_FAVORITE = "updatefavorite";
    public static final String URL_UPDATE_MEMO = "updatememo";
    public static final String URL_GET_SHARE = "getshare";
    public static final String URL_SEND_FREE_SMS = "sendfreesms";
    public static final String URL_REMOVE_PRIVATE_TAG = "removeprivatetag";

    public static final String URL_GET_CLASSES = "getclasses";
    public static final String URL_GET_GROUP = "getgroup";
    public static final String URL_GET_AUTH = "getauth";
    public static final String URL_GET_AUTH_SMS = "getauthsms";
    public static final String URL_GET_LOGIN = "getlogin";
    public static final String URL_GET_ATTEND_RESULT = "getattendresult";
    public static final String URL_GET_ATTEND_RESULT_ALL = "getattendresultall";
    public static final String URL_GET_COURSE_HOME = "getcoursehome";


    /**
     * Page names end in "?" so query parameters follow directly, and the find-id and find-pw names
     * also end in "lang=", leaving only the language code to append, e.g. HEADER + URL_FIND_ID +
     * "en" gives ".../fb3/find-id?lang=en".
     */
    public static final String URL_GUIDE = "user-guide?";
    public static final String URL_POLICY = "privacy-policy?";
    public static final String URL_POLICY_OPEN = "privacy-open?";
    public static final String URL_TERMS = "terms-of-use?";
    public static final String URL_FIND_ID = "find-id?lang=";
    public static final String URL_FIND_PW = "find-pw?lang=";
    public static final String URL_PUSH = "pushmessage?";
    public static final String URL_NOTICE = "notice?";


    /**
     * Unlike the other names, this one is a complete URL with its own host and port; appending it
     * to HEADER would produce an invalid address, and the mobilecontact.server property does not
     * affect it.
     */
    public static final String URL_BUG_REPORT = "http://203.0.113.10:3000/bugreport";
    public static final String URL_SET_SHARE = "setshare";
    public static final String URL_SEARCH_MEMBER = "searchmember";
    public static final String URL_SYNC_INIT_DATA = "syncinitdata";
    public static final String URL_SET_EMPTY_PHOTO = "setemptyphoto";
    public static final String URL_SET_STUDENT_INFO = "setstudentinfo";
    public static final String URL_SET_PUSH_ID = "setpushid";
    public static final String URL_SET_ATTEND = "setattend";
    public static final String URL_SET_REQUEST_UPDATE = "setrequestupdate";
    public static final String URL_SET_FACULTY_INFO = "setfacultyinfo";
    public static final String URL_SET_PERSON_TAG = "setpersontag";
    public static final String URL_SET_GROUP_TAG = "setgrouptag";
}
