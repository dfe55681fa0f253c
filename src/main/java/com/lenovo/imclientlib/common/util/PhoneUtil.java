/*
 * Validates, strips the country code from and formats mainland mobile numbers held as strings,
 * using static helpers on a class that cannot be instantiated.
 */
package com.lenovo.imclientlib.common.util;

import android.text.TextUtils;

public class PhoneUtil {
	
	private PhoneUtil() {

	}

	/**
	 * 检测是否是合法的手机号码
	 */
	public static boolean isMobile(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return false;
		}

		String china = "+86";

		// When "+86" appears, the first three characters are cut, so "+8613812345678" becomes
		// "13812345678".
		if (phoneNum.indexOf(china) > -1) {// 有中国区号
			phoneNum = phoneNum.substring(china.length(), phoneNum.length());
		}

		// One leading zero is dropped, so "013812345678" becomes the 11-digit "13812345678".
		if (phoneNum.length() > 0 && phoneNum.charAt(0) == '0') {// 检测是否是带有0开头的号码
			phoneNum = phoneNum.substring(1, phoneNum.length());
		}

		String rex = "^\\d{11}$";
		// Whitespace is removed only after the prefix checks, so "138 1234 5678" still counts as
		// 11 digits and passes.
		if (removeBlanks(phoneNum).matches(rex)) {
			return true;
		}

		return false;
	}

	public static String removeBlanks(String str) {
		if (str == null) {
			return null;
		}
		StringBuffer buff = new StringBuffer();
		buff.append(str);
		// Iterating from the end keeps the lower indexes valid after each deleteCharAt.
		for (int i = buff.length() - 1; i >= 0; i--) {
			if (' ' == buff.charAt(i) || '\n' == buff.charAt(i) || '\t' == buff.charAt(i) || '\r' == buff.charAt(i)) {
				buff.deleteCharAt(i);
			}
		}
		return buff.toString();
	}
	
	/**
	 * 去除掉中国区号如：+8612345678901转化为12345678901
	 */
	public static String removeChinaCode(String address){
		String china = "+86";
		
		if(TextUtils.isEmpty(address)){
			return address;
		}
		
		if (address.indexOf(china) > -1) {//有中国区号
			return address.substring(china.length(), address.length());
		}else{
			return address;
		}		
	}
	
	/**
	 *将号码转化为适合展示的.
	 * 如将12345678901转化为123 4567 8901
	 */
	public static String convertPhoneToShow(String phoneNum){
		// Anything not exactly 11 characters long, including null and empty, is returned
		// unchanged.
		if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11){
			return phoneNum;
		}
		
		String one = phoneNum.substring(0,3);
		String two = phoneNum.substring(3,7);
		String three = phoneNum.substring(7, 11);		
		return one + " " + two + " " + three;		
	}
}
