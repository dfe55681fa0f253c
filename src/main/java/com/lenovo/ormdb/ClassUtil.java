/*
 * Tests whether a Class is a given primitive type or its wrapper, or a String, for use when
 * choosing how a field is stored. A null class gives false in every check.
 */
package com.lenovo.ormdb;

class ClassUtil {
	/**
	 * isAssignableFrom on a primitive class is true only for that exact primitive, and the
	 * wrappers are final, so each check matches just the two forms: boolean.class or Boolean.class
	 * here.
	 */
	public static boolean isBoolean(Class<?> cls) {
		return cls != null && (boolean.class.isAssignableFrom(cls) ||
				Boolean.class.isAssignableFrom(cls));
	}
	
	public static boolean isByte(Class<?> cls) {
		return cls != null && (byte.class.isAssignableFrom(cls) ||
				Byte.class.isAssignableFrom(cls));
	}
	
	public static boolean isShort(Class<?> cls) {
		return cls != null && (short.class.isAssignableFrom(cls) ||
				Short.class.isAssignableFrom(cls));
	}
	
	public static boolean isInteger(Class<?> cls) {
		return cls != null && (int.class.isAssignableFrom(cls) ||
				Integer.class.isAssignableFrom(cls));
	}
	
	public static boolean isLong(Class<?> cls) {
		return cls != null && (long.class.isAssignableFrom(cls) ||
				Long.class.isAssignableFrom(cls));
	}
	
	public static boolean isFloat(Class<?> cls) {
		return cls != null && (float.class.isAssignableFrom(cls) ||
				Float.class.isAssignableFrom(cls));
	}
	
	public static boolean isDouble(Class<?> cls) {
		return cls != null && (double.class.isAssignableFrom(cls) ||
				Double.class.isAssignableFrom(cls));
	}
	
	public static boolean isChar(Class<?> cls) {
		return cls != null && (char.class.isAssignableFrom(cls) ||
				Character.class.isAssignableFrom(cls));
	}
	
	/**
	 * String is final, so only String.class itself passes.
	 */
	public static boolean isString(Class<?> cls) {
		return cls != null && String.class.isAssignableFrom(cls);
	}
}
