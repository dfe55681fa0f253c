/*
 * An immutable holder for one protobuf field: its value, tag number, wire type, repeated flag and
 * a name used in logs.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.WireFormat.FieldType;

public class LPFieldParam {
	// 存储的字段值
	private Object value;
	// 标签标记
	private int tag;
	// 类型
	private FieldType type;
	// 是否可重复
	private boolean repeated = false;
	// 字段名,用于输出LOG
	private String name;

	public LPFieldParam(Object value, int tag, FieldType type, boolean repeated, String name) {
		this.value = value;
		this.tag = tag;
		this.type = type;
		this.repeated = repeated;
		this.name = name;
	}

	/**
	 * Converts an LPJavaType code before delegating, e.g. LONG (2) becomes INT64 and an unknown
	 * code becomes STRING.
	 */
	public LPFieldParam(Object value, int tag, int javaType, boolean repeated, String name) {
		this(value, tag, LPJavaType.getFieldType(javaType), repeated, name);
	}

	public Object getValue() {
		return value;
	}

	public int getTag() {
		return tag;
	}

	public FieldType getType() {
		return type;
	}

	public boolean isRepeated() {
		return repeated;
	}

	public String getName() {
		return name;
	}
}
