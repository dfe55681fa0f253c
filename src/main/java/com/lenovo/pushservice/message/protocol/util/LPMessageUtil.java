/*
 * Computes and checks the envelope checksum, and builds the 1-based value maps that
 * LPProtobufUtil.toByteArray encodes.
 */
package com.lenovo.pushservice.message.protocol.util;

import android.annotation.SuppressLint;

import com.lenovo.pushservice.message.protocol.LPWrapProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息协议生成及校验工具
 */
@SuppressLint("UseSparseArrays")
public class LPMessageUtil {

	public static final String SECRET_KEY = "YOUR_SECRET_KEY";

	/**
	 * 生成校验码
	 * 
	 * @param message
	 *            协议包
	 * @return 校验码
	 */
	public static String createCheckSum(LPWrapProtocol message) {
		String bodyStr = "";
		if (message.getBody() != null)
			bodyStr = LPEncryptUtil.md5(message.getBody().toByteArray());
		// Takes the hex MD5 of the body, or "" when there is no body, and joins it with no
		// separators to the decimal id, the decimal time and SECRET_KEY, then hashes the result;
		// e.g. id 5 and time 1000 append "51000".
		String tokenStr = LPEncryptUtil.md5(bodyStr + message.getId() + message.getTime() + SECRET_KEY);
		return tokenStr;
	}

	/**
	 * 校验消息
	 * 
	 * @param message
	 *            协议包
	 * @return 是否校验通过
	 */
	public static boolean validate(LPWrapProtocol message) {
		String token = createCheckSum(message);
		// The comparison ignores case because md5 emits lowercase hex; a null stored checksum
		// fails the check.
		return token.equalsIgnoreCase(message.getCheckSum());
	}

	/**
	 * 生成并设置校验码
	 * 
	 * @param message
	 *            协议包
	 */
	public static void setCheckSum(LPWrapProtocol message) {
		String bodyStr = "";
		if (message.getBody() != null)
			bodyStr = LPEncryptUtil.md5(message.getBody().toByteArray());
		String tokenStr = LPEncryptUtil.md5(bodyStr + message.getId() + message.getTime() + SECRET_KEY);
		message.setCheckSum(tokenStr);
	}

	/**
	 * @param objects
	 *            按顺序放入Map，key为1,2,3...
	 */
	public static Map<Integer, Object> toValueMap(Object... objects) {
		Map<Integer, Object> valueMap = new HashMap<Integer, Object>(objects.length);
		for (int i = 0; i < objects.length; i++) {
			// Argument i becomes key i+1, so ("a", 7) gives {1="a", 2=7}, matching type-map field
			// numbers. Null arguments are stored but are skipped during encoding.
			valueMap.put(i + 1, objects[i]);
		}
		return valueMap;
	}
}
