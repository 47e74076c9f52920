package com.dorvivia.mobilecontact.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 해시 (오프라인 사진 파일 이름: files/SNU/<encrypt(사진 url)>)
 */
public class MD5Crypto {

	/**
	 * @param value 사진 url
	 * @return 소문자 16진수 32자리 MD5, value 가 null 이면 ""
	 */
	public static String encrypt(String value) {
		if (value == null) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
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
}
