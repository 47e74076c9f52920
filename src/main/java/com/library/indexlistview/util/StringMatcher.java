package com.library.indexlistview.util;

/**
 * 색인 문자와 이름 비교
 * 한글 음절은 초성으로 비교하고(예: "김" 은 "ㄱ" 과 같다), 그 밖의 문자는 대소문자를 가리지 않고 비교한다.
 */
public class StringMatcher {

    private static final char HANGUL_BEGIN = 0xAC00; // 가
    private static final char HANGUL_END = 0xD7A3; // 힣
    private static final int HANGUL_INITIAL_UNIT = 21 * 28; // syllables per initial consonant
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

    /**
     * value 안에 keyword 가 있는지 확인
     *
     * @param value   비교할 값 (예: 이름의 첫 글자)
     * @param keyword 찾을 문자열 (예: 색인 문자)
     * @return 있으면 true, 둘 중 하나가 null 이면 false
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        if (keyword.length() > value.length()) {
            return false;
        }

        for (int start = 0; start + keyword.length() <= value.length(); start++) {
            int i = 0;
            while (i < keyword.length() && matchChar(value.charAt(start + i), keyword.charAt(i))) {
                i++;
            }
            if (i == keyword.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char value, char keyword) {
        if (isInitialConsonant(keyword) && isHangulSyllable(value)) {
            return INITIALS.charAt((value - HANGUL_BEGIN) / HANGUL_INITIAL_UNIT) == keyword;
        }
        return Character.toLowerCase(value) == Character.toLowerCase(keyword);
    }

    private static boolean isHangulSyllable(char c) {
        return c >= HANGUL_BEGIN && c <= HANGUL_END;
    }

    private static boolean isInitialConsonant(char c) {
        return INITIALS.indexOf(c) >= 0;
    }
}
