package com.google.protobuf;

import com.google.protobuf.WireFormat.FieldType;

/**
 * Describes one field of a protocol body by its number, wire type and repeated flag; the push
 * protocol builds one per annotated field and parses and writes bodies through FieldValues.
 */
public class FieldDescriptorType implements Comparable<FieldDescriptorType> {
	private final int number;
	private final FieldType type;
	private final boolean repeated;

	public FieldDescriptorType(int number, FieldType type, boolean repeated) {
		this.number = number;
		this.type = type;
		this.repeated = repeated;
	}

	public int getNumber() {
		return number;
	}

	public FieldType getLiteType() {
		return type;
	}

	public boolean isRepeated() {
		return repeated;
	}

	/** Bodies of the push protocol are never packed. */
	public boolean isPacked() {
		return false;
	}

	/** The push protocol declares no enum fields, so no field has an enum map. */
	public Internal.EnumLiteMap<?> getEnumType() {
		return null;
	}

	@Override
	public int compareTo(FieldDescriptorType other) {
		return number - other.number;
	}
}
