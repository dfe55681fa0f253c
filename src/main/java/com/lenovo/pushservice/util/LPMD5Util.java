/*
 * Hashes a string with MD5 and returns the hash as 32 lower-case hex characters.
 */
package com.lenovo.pushservice.util;

import java.security.MessageDigest;

/**
 * MD5 of a string's UTF-8 bytes, as lower-case hex.
 */
public class LPMD5Util {

	public static String encode(String source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0–255, so -1 prints as "ff" and not
				// as a sign-extended value. %02x pads 5 to "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LPLogUtil.error("LPMD5Util", "encode", e);
			// On failure the caller gets an empty string, not null, and the error is logged.
			return "";
		}
	}
}
