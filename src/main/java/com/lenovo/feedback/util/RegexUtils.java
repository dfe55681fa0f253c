/*
 * Validates user-entered contact details with regular expressions: phone numbers (mobile or
 * landline), e-mail addresses and QQ numbers. Each check returns false for null or empty input.
 */
package com.lenovo.feedback.util;

import android.text.TextUtils;

public class RegexUtils {

    /**
     * 判断是否为手机号。
     * 
     * @param phone
     */
    public static boolean isPhone(String phone) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(phone)) {
        	// A leading +86 is stripped first, so "+8613812345678" is tested as "13812345678".
        	if (phone.startsWith("+86")) {
        		phone = phone.substring("+86".length());
        	}
        	// Mobile form: exactly 11 digits, starting with 1.
        	if (phone.matches("^1[0-9]{10}$")){
                isValid = true;
            } else {// 固定电话号码
                // Landline form: a 0 followed by 10 or 11 digits, the first of them not 0.
                if (phone.matches("^0[1-9][0-9]{9,10}$")) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }
    
    public static boolean isEmail(String mail){
		boolean isValid = false;
		if(TextUtils.isEmpty(mail)){
			return false;
		}
		String regex = "^[\\w\\-\\.]+@[\\w\\-\\.]+(\\.\\w+)+$";
		isValid = mail.matches(regex);
		return isValid;
	}
    
    public static boolean isQQ(String qq){
		boolean isValid = false;
		if(TextUtils.isEmpty(qq)){
			return false;
		}
		// Accepts only 5 to 10 digits.
		isValid = qq.matches("^\\d{5,10}$");
		return isValid;
	}
}
