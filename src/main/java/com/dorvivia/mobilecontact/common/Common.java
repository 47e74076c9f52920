package com.dorvivia.mobilecontact.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.library.utils.PreferUtil;
import com.library.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 앱 전체에서 쓰는 공통 함수 모음
 */
public class Common {

    /**
     * 문자열이 비었는지 확인 (null, 공백뿐인 문자열, "null" 은 빈 문자열로 본다)
     *
     * @param value
     * @return 비었으면 true
     */
    public static boolean isNullString(String value) {
        if (value == null) {
            return true;
        }
        String trimmed = value.trim();
        return trimmed.length() == 0 || trimmed.equalsIgnoreCase("null");
    }

    /**
     * @param value
     * @return 값이 있으면 true
     */
    public static boolean isNotNullString(String value) {
        return !isNullString(value);
    }

    /**
     * 단말기 언어가 한국어인지 확인 (화면의 한글/영문 표시 선택)
     *
     * @param context
     * @return 한국어면 true
     */
    public static boolean isKorean(Context context) {
        Locale locale = null;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return "ko".equals(locale.getLanguage());
    }

    /**
     * 서버 요청과 웹 페이지에 보내는 lang 값
     *
     * @param context
     * @return 한국어면 "ko", 그 외에는 "en"
     */
    public static String getLocale(Context context) {
        return isKorean(context) ? "ko" : "en";
    }

    /**
     * 단말기 전화번호. 단말기가 번호를 알려주지 않으면 SMS 인증에 쓴 번호(pref "test")를 쓴다.
     * +82 로 시작하는 번호는 0 으로 시작하는 국내 번호로 바꾼다.
     *
     * @param context
     * @return 전화번호, 없으면 ""
     */
    public static String getPhoneNumber(Context context) {
        String number = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = tm.getLine1Number();
            }
        } catch (Exception e) {
            // No permission or no telephony: fall back to the certified number.
            number = null;
        }

        if (isNotNullString(number)) {
            number = number.replaceAll("[^0-9+]", "");
            if (number.startsWith("+82")) {
                number = "0" + number.substring(3);
            }
        }

        if (isNullString(number)) {
            number = PreferUtil.getPreferences(context, "test");
        }
        return number == null ? "" : number;
    }

    /**
     * 단방향 해시 (SHA-256, 소문자 16진수). scode 와 웹 페이지 key 값에 쓴다.
     *
     * @param value
     * @return 해시 문자열, value 가 null 이면 ""
     */
    public static String getHash(String value) {
        return digest("SHA-256", value);
    }

    /**
     * value 의 algorithm 해시를 소문자 16진수로 돌려준다. (MD5Crypto 와 함께 쓴다.)
     *
     * @return 해시 문자열, value 가 null 이면 ""
     */
    public static String digest(String algorithm, String value) {
        if (value == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hash = digest.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 마지막 동기화 시각 (lastUpdate 로 저장하고 updatedate[] 로 보낸다)
     *
     * @return 현재 시각 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getLastUpdateDate() {
        return TimeUtils.getTimeString(System.currentTimeMillis());
    }
}
