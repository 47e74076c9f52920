/*
 * Validates strings. checkParameter matches a value against a regular expression chosen by a type
 * key, checkPasswordFormat checks a minimum length and the presence of a digit, and
 * isEditTextEmpty tests whether an EditText holds no text.
 */
package com.library.utils;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidUtil {

    public static final String NUM = "num";
    public static final String ENG = "eng";
    public static final String NUM_ENG = "num_eng";
    public static final String ENG_NUM = "eng_num";
    public static final String KOR = "kor";
    public static final String NUM_KOR = "num_kor";
    public static final String KOR_NUM = "kor_num";
    public static final String KOR_ENG_NUM = "kor_eng_num";
    public static final String EMAIL = "email";
    public static final String HP = "hp";
    public static final String TEL = "tel";
    public static final String SSN = "ssn";
    public static final String IP = "ip";
    public static final String PW = "pw";

    public static boolean checkParameter(String type, String value) {
        String pattern = null;

        // Keys are compared after trimming and lowercasing, so " NUM " selects the same pattern as
        // num. Paired keys such as eng_num and num_eng share one pattern.
        type = type.trim().toLowerCase();

        if (NUM.equals(type)) {
            // Patterns ending in * accept the empty string, so an empty value passes num, eng, kor
            // and the mixed types.
            pattern = "^[0-9]*$";
        } else if (ENG.equals(type)) {
            pattern = "^[a-zA-Z]*$";
        } else if (KOR.equals(type)) {
            pattern = "^[ㄱ-ㅎ가-힣]*$";
        } else if (ENG_NUM.equals(type) || NUM_ENG.equals(type)) {
            pattern = "^[a-zA-Z0-9]*$";
        } else if (KOR_NUM.equals(type) || NUM_KOR.equals(type)) {
            pattern = "^[ㄱ-ㅎ가-힣0-9]*$";
        } else if (KOR_ENG_NUM.equals(type)) {
            pattern = "^[a-zA-Z가-힣ㄱ-ㅎ0-9]*$";
        } else if (EMAIL.equals(type)) {
            pattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        } else if (HP.equals(type)) {
            // HP needs 01, then 0, 1 or 6–9, a dash, three or four digits, a dash and four digits.
            // TEL needs digit groups of 2–3, 3–4 and 4.
            pattern = "^01(?:0|1|[6-9])-(?:\\d{3}|\\d{4})-\\d{4}$";
        } else if (TEL.equals(type)) {
            pattern = "^\\d{2,3}-\\d{3,4}-\\d{4}$";
        } else if (SSN.equals(type)) {
            pattern = "^\\d{6}-[1-4]\\d{6}";
        } else if (IP.equals(type) || IP.equals(type)) {
            // Accepts four dot-separated numbers from 0 to 255 of one to three digits each, so
            // leading zeros such as 010 pass.
            pattern = "((25[0-5]|2[0-4][0-9]|[01]?[0-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9]?[0-9])";
        } else if (PW.equals(type)) {
            pattern = "^[\\x21-\\x7E]*$"; // 출력 가능한 ASCII 문자만 허용
        }


        // Pattern.matches must match the whole value, so a trailing character fails even where a
        // pattern has no $ anchor.
        return Pattern.matches(pattern, value);
    }

    /**
     * 비밀번호 자리수 체크
     *
     * @param password
     * @param length
     * @return true/false
     */
    public static boolean checkPasswordFormat(String password, int length) {

        Pattern pattern1 = Pattern.compile("[0-9]"); // 숫자
        Pattern pattern2 = Pattern.compile("[A-Za-z0-9]"); // 영문자 또는 숫자

        Matcher check1 = pattern1.matcher(password);
        Matcher check2 = pattern2.matcher(password);

        // With the default length 5, a12bc passes and abcde fails for lack of a digit. A shorter
        // password fails before any pattern is tried.
        if (password.length() < length) { // 최소값
            return false;
        }

        if (!check1.find()) { // 숫자
            return false;
        }

        if (!check2.find()) { // 영문자 또는 숫자
            return false;
        }

        return true;
    }

    /**
     * 비밀번호 자리수 체크
     *
     * @param password
     * @return true/false
     */
    public static boolean checkPasswordFormat(String password) {

        return checkPasswordFormat(password, 5);
    }

    /**
     * Edit Text 가 빈 공백인지 체크한다.
     *
     * @param v Edit Text Widget View
     * @return 입력이 있으면 false, 입력이 없으면 true (null도 true)
     */
    public static boolean isEditTextEmpty(EditText v) {

        if (v == null) {
            return true;
        }

        String s = v.getText().toString();

        // Whitespace counts as input, so a field holding only spaces is not empty.
        if (s == null || "".equals(s)) {
            return true;
        }

        return false;
    }

}
