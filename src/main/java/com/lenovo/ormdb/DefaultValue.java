/*
 * String defaults: booleans as 1 or 0, every numeric type as 0, and strings as empty text.
 */
package com.lenovo.ormdb;

public final class DefaultValue {
	public  static final String BOOL_TRUE = "1";
	public static final String BOOL_FALSE = "0";
	
	public static final String BYTE_ZERO = "0";
	public static final String CHAR_ZERO = "0";
	public static final String SHORT_ZERO = "0";
	public static final String INT_ZERO = "0";
	public static final String LONG_ZERO = "0";
	public static final String FLOAT_ZERO = "0";
	public static final String DOUBLE_ZERO = "0";
	
	public static final String STRING_NULL = "";
}
