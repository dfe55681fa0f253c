/*
 * Maps a Java class to one of a fixed set of type tags that the column code uses to choose how
 * values are handled.
 */
package com.lenovo.ormdb;

enum JavaType {
	BYTE, CHAR, SHORT, INT, LONG, FLOAT, DOUBLE, STRING, BOOLEAN, OTHER, NULL;

	public static JavaType getType(Class<?> javaType) {
		// Checks run in this order and the first match wins; any unmatched class becomes OTHER,
		// and NULL is never returned here.
		return ClassUtil.isString(javaType) ? JavaType.STRING : ClassUtil
				.isInteger(javaType) ? JavaType.INT : ClassUtil
				.isLong(javaType) ? JavaType.LONG : ClassUtil
				.isBoolean(javaType) ? JavaType.BOOLEAN : ClassUtil
				.isFloat(javaType) ? JavaType.FLOAT : ClassUtil
				.isDouble(javaType) ? JavaType.DOUBLE : ClassUtil
				.isByte(javaType) ? JavaType.BYTE : ClassUtil
				.isChar(javaType) ? JavaType.CHAR : ClassUtil
				.isShort(javaType) ? JavaType.SHORT : JavaType.OTHER;
	}
}
