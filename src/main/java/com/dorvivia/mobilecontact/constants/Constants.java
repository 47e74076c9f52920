/*
 * Holds app-wide fixed values: two boolean switches, store and social-profile link bases, a
 * relative directory path, and the codes for login, device, member and course types. Every field
 * is a static final primitive or String literal, so the compiler copies its value into each class
 * that reads it; after changing one, recompile those classes too or they keep the old value.
 */
package com.dorvivia.mobilecontact.constants;

public class Constants {
    public static final boolean RUN_ANALYTICS = true;
    public static final boolean RUN_BUG = true;
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String MARKET_URL = "market://details?id=com.dorvivia.mobilecontact";
    public static final String MARKET_URL_IOS = "https://itunes.apple.com/us/app/id796951627";
    public static final String DIR_PATH = "/Directory/";
    public static final String URL_TWITTER = "https://twitter.com/";
    public static final String URL_FACEBOOK = "https://www.facebook.com/";
    public static final String URL_LINKEDIN = "https://www.linkedin.com/in/";
    /**
     * The same "sbs", "portal" and member-type strings are also declared in UrlConstants, so
     * changing them in one class alone leaves the two disagreeing.
     */
    public static final String LOGIN_TYPE_SBS = "sbs";
    public static final String LOGIN_TYPE_PORTAL = "portal";
    public static final String DEVICE_TYPE = "Android";
    public static final String MEMBER_TYPE_STUDENT = "student";
    public static final String MEMBER_TYPE_FACULTY = "faculty";
    public static final String MEMBER_TYPE_STAFF = "staff";
    public static final String MEMBER_TYPE_ALL = "all";
    public static final String COURSE_TYPE_CBA = "CBA";
    public static final String COURSE_TYPE_MBA = "MBA";
    public static final String COURSE_TYPE_EMBA = "EMBA";
    public static final String COURSE_TYPE_GMBA = "GMBA";
    public static final String COURSE_TYPE_SMBA = "SMBA";
    public static final String COURSE_TYPE_DR = "DR";
    public static final String COURSE_TYPE_MS = "MS";
    public static final String COURSE_TYPE_BS = "BS";
}
