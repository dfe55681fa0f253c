/*
 * Pairs a reflected field with its DbField annotation and the JavaType worked out once from the
 * field's declared type.
 */
package com.lenovo.ormdb;

import com.lenovo.ormdb.annotation.DbField;

import java.lang.reflect.Field;

class ColumnInfo {
	public Field field;
	public DbField column;
	public JavaType javaType;
	
	public ColumnInfo(Field field, DbField column) {
		this.field = field;
		this.column = column;
		
		javaType = JavaType.getType(field.getType());
	}
}
