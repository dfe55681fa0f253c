/*
 * Builds a canonical parameter string from a map and then signs or verifies it, either with MD5
 * over the string plus a secure code or with DSA using a key passed to LPDSAUtil.
 */
package com.lenovo.pushservice.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 签名/验签类实现两种签名验签算法<br/>
 * 1. MD5 <br/>
 * 2. DSA <br/>
 */
public class LPSignUtil {
	
	private static final String ENCODING = "UTF-8";
	
	
	/**
	 * 构造用来生成签名的字符串
	 */
	public static String generateStringToSign(Map<String, Object> map, String secureCode) {
		String stringToSign = "";
		if(map == null || map.size() <= 0) {
			return stringToSign;
		} else {
			// Sorting by key in a TreeMap makes the string independent of the caller's map order.
			Map<String, Object> orderedMap = new TreeMap<String, Object>();
			orderedMap.putAll(map);
			
			try {
				Set<String> keys = orderedMap.keySet();
				for(String key:keys) {
					stringToSign += key + "=" + URLEncoder.encode(orderedMap.get(key).toString(), ENCODING);
					stringToSign += "&";
				}
				stringToSign = stringToSign.substring(0, stringToSign.length()-1);
				// URLEncoder turns spaces into '+', and this rewrites them as %20. Example: {b:"x
				// y", a:1} with code "k" gives a=1&b=x%20yk, with the code joined on without a
				// separator.
				stringToSign = stringToSign.replaceAll("\\+", "%20");
				
				if(!TextUtils.isEmpty(secureCode)) {
					stringToSign += secureCode;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return stringToSign;
			}
		}
		return stringToSign;
	}
	
	/**
	 * 通过MD5算法生成签名
	 */
	public static String signByMD5(Map<String, Object> map, String secureCode) {
		String sign = "";
		String stringToSign = generateStringToSign(map, secureCode);
		if(!TextUtils.isEmpty(stringToSign)) {
			sign = LPMD5Util.encode(stringToSign);
		}
		return sign;
	}
	
	/**
	 * 通过DSA算法生成签名
	 */
	public static String signByDSA(Map<String, Object> map, String privateKey) {
		// The string is signed without a secure code and encoded as UTF-8; any failure yields an
		// empty signature.
		String stringToSign = generateStringToSign(map, null);
		String sign = "";
		if(!TextUtils.isEmpty(stringToSign)) {
			try {
				sign = LPDSAUtil.sign(stringToSign.getBytes(ENCODING), privateKey);
			} catch (Exception e) {
				e.printStackTrace();
				return sign;
			}
		}
		return sign;
	}
	
	/**
	 * 验证DSA算法签名
	 */
	public static boolean verifySignByDSA(Map<String, Object> map, String publicKey, String sign) {
		String stringToSign = "";
		// Verification fails for an empty map or an empty public key before any signing string is
		// built.
		if(map == null || map.size() <= 0 || TextUtils.isEmpty(publicKey)) {
			return false;
		}
		stringToSign = generateStringToSign(map, null);
		try {
			return LPDSAUtil.verify(stringToSign.getBytes(ENCODING), publicKey, sign);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
}
