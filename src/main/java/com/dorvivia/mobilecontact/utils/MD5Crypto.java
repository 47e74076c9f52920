package com.dorvivia.mobilecontact.utils;

import com.dorvivia.mobilecontact.common.Common;

/**
 * MD5 해시 (오프라인 사진 파일 이름: files/SNU/<encrypt(사진 url)>)
 */
public class MD5Crypto {

	/**
	 * @param value 사진 url
	 * @return 소문자 16진수 32자리 MD5, value 가 null 이면 ""
	 */
	public static String encrypt(String value) {
		return Common.digest("MD5", value);
	}
}
