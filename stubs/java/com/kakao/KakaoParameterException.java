/*
 * Stand-in for the Kakao Link SDK's exception (com.kakao.KakaoParameterException); the SDK is not
 * served here. Thrown by the builders and KakaoLink in this folder when an invite cannot be
 * composed or handed on.
 */
package com.kakao;

public class KakaoParameterException extends Exception {

    private static final long serialVersionUID = 1L;

    public KakaoParameterException(String message) {
        super(message);
    }
}
