/*
 * Converts strings to numbers and booleans, returning 0 or false instead of throwing, and compares
 * two strings where either may be null.
 */
package com.lenovo.pluginframework.util;

/**
 * 字符串工具类。
 */
public class StringUtil {

    /**
     * A null or unparsable string gives 0; for example "42" gives 42 and "12a" gives 0.
     */
    public static int toInt(String str) {
    	int r = 0;
    	try {
    		r = Integer.valueOf(str);
    	} catch (Exception e) {
    	    
    	}
    	return r;
    }
    
    public static long toLong(String str) {
    	long r = 0;
    	try {
    		r = Long.valueOf(str);
    	} catch (Exception e) {
    	    
    	}
    	return r;
    }
    
    /**
     * Boolean.valueOf is true only for "true" in any letter case, so null or "yes" gives false.
     */
    public static boolean toBollean(String str) {
    	boolean r = false;
    	try {
    		r = Boolean.valueOf(str);
    	} catch (Exception e) {
    	    
    	}
    	return r;
    }
    
    /**
     * 比较两个字符串判断是否相等。
     * 
     * @param value1
     * @param value2
     * @return
     */
    public static boolean toBollean(String value1, String value2) {
    	// Two nulls count as equal, and one null never equals a string.
    	if (value2 == null && value1 == null) {
    		return true;
    	} else if (value2 == null || value1 == null) {
    		return false;
    	} else {
			return value1.equals(value2);
		}
    }
}
