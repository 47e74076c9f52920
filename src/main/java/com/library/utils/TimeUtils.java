/*
 * Converts millisecond timestamps into display strings and numbers, and parses compact
 * yyyyMMddHHmmss strings back into milliseconds. Each method creates its own Calendar and the
 * class keeps no fields, so calls are independent and may come in any order. Most methods read
 * fields in the JVM default time zone. getLogTime(long, int) fixes GMT+9, and the overloads that
 * take a TimeZone use that zone. getInTimeString and both add methods build the compact string
 * that getTimeInMillis(String) reads; add(String) runs its input through that parser, getYear
 * reuses getLogTimeString for today, and getLogTime case 5 appends getTimeMent02WithLocale.
 */
package com.library.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * 시간데이터 원하는 포멧으로 변환 (입력값 ms단위)
     *
     * @param time
     * @return String
     */
    public static String getTimeString(long time) {

        // Builds the yyyy-MM-dd HH:mm:ss layout in the default zone. getZeroString gets width 4
        // for the year and 2 for every other field.
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4) + "-");
        // Calendar.MONTH counts from 0, so 1 is added to print the first month as 1. The same
        // shift is made wherever a month is printed below.
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2) + "-");
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2) + " ");
        sb.append(StringHandler.getZeroString(cal.get(Calendar.HOUR_OF_DAY), 2) + ":");
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MINUTE), 2) + ":");
        sb.append(StringHandler.getZeroString(cal.get(Calendar.SECOND), 2));

        return sb.toString();
    }

    public static String getLogTimeString(){
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        // Gives the same date layout as getTimeString without the time, for the current moment.
        // getYear parses this result by splitting on '-'.
        cal.setTime(new Date(System.currentTimeMillis()));

        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4) + "-");
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2) + "-");
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));

        return sb.toString();
    }



    /**
     * 시간데이터 시분으로 변환 (입력값 ms단위)
     *
     * @param time
     * @return String
     */
    public static String getTimeMent(long time) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        // Only hours 13 to 23 get the 오후 prefix and lose 12, so 15:07 gives 오후 3시 7분. Hours 0 to
        // 12 get no prefix and print as they are (0시, 12시). Hour and minute are not padded.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 12) {
            hour = hour - 12;
            sb.append("오후 ");
        }

        sb.append(hour + "시 ");
        sb.append(cal.get(Calendar.MINUTE) + "분");

        return sb.toString();
    }

    public static String getTimeMent02(long time) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        // Uses a twelve-hour clock: 13–23 become 1–11 with 오후, 12 stays 12 with 오후, and 0–11 keep
        // their value with 오전. Both parts are padded to two digits by hand, so 15:05 gives 오후
        // 03:05 and 0:30 gives 오전 00:30.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 12) {
            hour = hour - 12;
            sb.append("오후 ");
        } else if (hour == 12) {
            sb.append("오후 ");
        } else {
            sb.append("오전 ");
        }


        sb.append((hour < 10) ? "0" + hour : hour).append(":");
        sb.append((cal.get(Calendar.MINUTE) < 10) ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));

        return sb.toString();
    }

    public static String getTimeMent02WithLocale(long time, TimeZone timeZone) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // setTimeZone keeps the instant set above, so the fields read next come from timeZone
        // rather than the default zone. The formatting is otherwise the same as getTimeMent02.
        cal.setTimeZone(timeZone);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 12) {
            hour = hour - 12;
            sb.append("오후 ");
        } else if (hour == 12) {
            sb.append("오후 ");
        } else {
            sb.append("오전 ");
        }

        sb.append((hour < 10) ? "0" + hour : hour).append(":");
        sb.append((cal.get(Calendar.MINUTE) < 10) ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));

        return sb.toString();
    }
    public static String getTimeMent02( String time) {

        long _time = 0;
        try {
            // A non-numeric, empty or null string makes parseLong throw NumberFormatException, and
            // the method returns an empty string instead of passing it on.
            _time = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(_time));

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 12) {
            hour = hour - 12;
            sb.append("오후 ");
        } else if (hour == 12) {
            sb.append("오후 ");
        } else {
            sb.append("오전 ");
        }

        sb.append((hour < 10) ? "0" + hour : hour).append(":");
        sb.append((cal.get(Calendar.MINUTE) < 10) ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));

        return sb.toString();
    }

    /**
     * 시간데이터 원하는 포멧으로 변환 (입력값 ms단위)
     *
     * @param time
     * @return String
     */
    public static String getTimeInString(long time) {

        // Builds the separator-free yyyyMMddHHmmss layout that getTimeInMillis(String) reads back.
        // Milliseconds are dropped, so a round trip truncates to the second.
        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MINUTE), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.SECOND), 2));
        return sb.toString();
    }

    public static String getLogTime(long time, int caseMent) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // The fixed GMT+9 zone replaces the default before any field is read, so the date is the
        // one at that offset whatever the device zone is.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+9"));

        // The year is appended as a plain int, without getZeroString. caseMent 2 joins the parts
        // with '.', 3 with '-', and 4 with 년/월/일 plus a trailing space. Any other value gives the
        // digits with no separators.
        sb.append(cal.get(Calendar.YEAR));
        if (caseMent == 2){
            sb.append(".");
        }else if(caseMent==3) {
            sb.append("-");
        } else if (caseMent == 4) {
            sb.append("년 ");
        }
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));

        if (caseMent == 2){
            sb.append(".");
        }else if(caseMent==3) {
            sb.append("-");
        }else if(caseMent==4){
            sb.append("월");
        }

        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));

        if (caseMent == 4){
            sb.append("일 ");
        }

        return sb.toString();
    }
    public static String getLogTime(long time, int caseMent ,TimeZone timeZone) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // Handles the same cases as the GMT+9 overload but in the given zone. caseMent 5 writes
        // the case 4 layout and then adds the twelve-hour time.
        cal.setTimeZone(timeZone);

        sb.append(cal.get(Calendar.YEAR));
        if (caseMent == 2){
            sb.append(".");
        }else if(caseMent==3) {
            sb.append("-");
        } else if (caseMent == 4) {
            sb.append("년 ");
        }else if (caseMent == 5) {
            sb.append("년 ");
        }
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));

        if (caseMent == 2){
            sb.append(".");
        }else if(caseMent==3) {
            sb.append("-");
        }else if(caseMent==4){
            sb.append("월");
        }else if(caseMent==5){
            sb.append("월");
        }

        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));

        if (caseMent == 4){
            sb.append("일 ");
        }
        if (caseMent == 5){
            sb.append("일 ");
        }

        if (caseMent == 5){
            // Together with the space after 일, this puts two spaces before the time, as in …일  오후
            // 03:05. time and timeZone are passed on so the clock matches the date.
            sb.append(" "+ getTimeMent02WithLocale(time,timeZone));
        }

        return sb.toString();
    }
    public static String getLogTime(long time) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        // Gives yyyyMMdd in the default zone, the same string getYearMonthDateString returns.
        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));

        return sb.toString();
    }
    public static String getShortLogTime(long time) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        // substring(2) drops the first two characters of the year string and keeps its last two
        // digits, giving a six-character yyMMdd string.
        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4).substring(2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));

        return sb.toString();
    }

    // 연단위만 보여줌
    public static String getDateYear() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));

        return StringHandler.getZeroString(cal.get(Calendar.YEAR), 4);
    }

    public static long getTimeInMillis(int year, int month, int date, int hour, int minute, int second) {

        Calendar cal = Calendar.getInstance();
        // month is 1-based here and is shifted to Calendar's 0-based form. set leaves MILLISECOND
        // as getInstance set it, so the result carries the current millisecond fraction. The
        // default Calendar is lenient, so out-of-range values roll over: month 13 becomes the
        // first month of the next year.
        cal.set(year, month - 1, date, hour, minute, second);

        return cal.getTime().getTime();
    }

    public static long getTimeInMillis(String times) {

        // Reads fixed offsets of a yyyyMMddHHmmss string. Characters after position 14 are
        // ignored, a shorter string throws StringIndexOutOfBoundsException, and a non-digit field
        // throws NumberFormatException.
        int year = Integer.parseInt(times.substring(0, 4));
        int month = Integer.parseInt(times.substring(4, 6));
        int date = Integer.parseInt(times.substring(6, 8));
        int hour = Integer.parseInt(times.substring(8, 10));
        int minute = Integer.parseInt(times.substring(10, 12));
        int second = Integer.parseInt(times.substring(12, 14));

        return getTimeInMillis(year, month, date, hour, minute, second);
    }

    /**
     * 년월날짜 추출
     *
     * @param time
     * @return int
     */
    public static int getYearMonthDate(long time) {

        Calendar cal = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        cal.setTime(new Date(time));

        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));

        // Parses the eight-digit yyyyMMdd string as an int, which keeps date order, so comparing
        // two results compares days.
        return Integer.parseInt(sb.toString());
    }

    /**
     * 년월날짜 추출
     *
     * @param time
     * @return String
     */
    public static String getYearMonthDateString(long time) {

        Calendar cal = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        cal.setTime(new Date(time));

        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));

        return sb.toString();
    }

    /**
     * 날짜 추출
     *
     * @param time
     * @return int
     */
    public static int getDate(long time) {

        Calendar cal = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        cal.setTime(new Date(time));

        // DATE is the day of the month, 1 to 31. Writing it to the buffer and parsing it back
        // returns that same number.
        sb.append(cal.get(Calendar.DATE));

        return Integer.parseInt(sb.toString());
    }

    /**
     * 시분추출
     *
     * @param time
     * @return int
     */
    public static int getHourMinute(long time) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        sb.append(StringHandler.getZeroString(cal.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MINUTE), 2));
        // Returns HHmm as an int, so leading zeros vanish: 09:05 gives 905 and 00:07 gives 7.
        return Integer.parseInt(sb.toString());
    }

    /**
     * 시간추출
     *
     * @param time
     * @return int
     */
    public static int getHour(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        // Returns 0 to 23 in the default zone.
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 요일 추출: 일요일(1) 월요일(2) 화요일(3) 수요일(4) 목요일(5) 금요일(6) 토요일(7)
     *
     * @param time
     * @return int
     */
    public static int getDayOfWeek(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static int getMinuteTimeOfHour(long time) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));

        // Returns minutes since midnight in the default zone: 13:30 gives 13 * 60 + 30 = 810.
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

    /**
     * 날짜 add 처리
     *
     * @param time
     * @param field
     * @param amount
     * @return String
     */
    public static String add(String time, int field, int amount) {

        // Starts from time, given as "yyyyMMddHHmmss". field is a Calendar constant such as
        // Calendar.DATE, and a negative amount moves back. The result is "yyyyMMddHHmmss".
        Calendar cal = Calendar.getInstance();
        // getTimeInMillis(String) parses time, so its length and digit rules apply here.
        cal.setTime(new Date(getTimeInMillis(time)));
        // Calendar.add carries into larger fields and clamps smaller ones. Adding one month to the
        // last day of a 31-day month lands on the last day of the next month.
        cal.add(field, amount);

        StringBuffer sb = new StringBuffer();
        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MINUTE), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.SECOND), 2));
        return sb.toString();
    }

    /**
     * 날짜 add 처리
     *
     * @param time
     * @param field
     * @param amount
     * @return String
     */
    public static String add(long time, int field, int amount) {

        // Like the String form, this starts from time (in ms) and returns "yyyyMMddHHmmss".
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // amount may be negative, and the fields are read back in the default zone.
        cal.add(field, amount);

        StringBuffer sb = new StringBuffer();
        sb.append(StringHandler.getZeroString(cal.get(Calendar.YEAR), 4));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.DAY_OF_MONTH), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.MINUTE), 2));
        sb.append(StringHandler.getZeroString(cal.get(Calendar.SECOND), 2));
        return sb.toString();
    }

    public static float getYear(String logtime) {

        // Gets today's date as year-month-day and parses it back to numbers below, so both dates
        // go through the same set call.
        String logdate = TimeUtils.getLogTimeString();
        Calendar today = Calendar.getInstance(); //오늘
        Calendar logDay = Calendar.getInstance();
        // logtime must hold year, month and day separated by '-'. The year runs up to the first
        // dash, the month sits between the first and second, and the day follows the last.
        int first1 = logtime.indexOf("-", 0);
        int year = Integer.parseInt(logtime.substring(0, first1));
        int month = Integer.parseInt(logtime.substring(first1 + 1,
                logtime.indexOf("-", first1 + 1)));
        int day = Integer.parseInt(logtime.substring(logtime.lastIndexOf("-") + 1,
                logtime.length()));

        // set keeps the time of day each Calendar got from getInstance. today and logDay are
        // created back to back, so the difference is whole days apart from that small gap.
        logDay.set(year, month - 1, day);
        int first = logdate.indexOf("-", 0);

        int year2 = Integer.parseInt(logdate.substring(0, first));
        int month2 = Integer.parseInt(logdate.substring(first + 1,
                logdate.indexOf("-", first + 1)));
        int day2 = Integer.parseInt(logdate.substring(
                logdate.lastIndexOf("-") + 1, logdate.length()));

        today.set(year2, month2 - 1, day2);

        long logMillis = logDay.getTime().getTime(); // 밀리세컨으로 변환
        long todayMillis = today.getTime().getTime();
        float onedays = 1000 * 60 * 60 * 24.0f;
        // Days between the two dates, divided by 365, give elapsed years as a float. Dates 730
        // days apart give 2.0, and a logtime later than today gives a negative value.
        float result = (todayMillis - logMillis) / onedays;
        return result / 365.0f;
    }

    public static void main(String args[]) {
    }
}
