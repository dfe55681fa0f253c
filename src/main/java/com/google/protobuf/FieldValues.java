package com.google.protobuf;

import com.google.protobuf.WireFormat.FieldType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The values of one protocol body, keyed by field descriptor: what protobuf's own FieldSet does for
 * the push protocol, through public protobuf API only (FieldSet and WireFormat.getTagWireType are
 * not public in protobuf-java).
 */
public class FieldValues<T extends FieldDescriptorType> {
	private final TreeMap<T, Object> fields = new TreeMap<T, Object>();

	public static <T extends FieldDescriptorType> FieldValues<T> newFieldSet() {
		return new FieldValues<T>();
	}

	public Map<T, Object> getAllFields() {
		return fields;
	}

	public void setField(T descriptor, Object value) {
		if (descriptor.isRepeated()) {
			List<Object> list = new ArrayList<Object>((List<?>) value);
			fields.put(descriptor, list);
		} else {
			fields.put(descriptor, value);
		}
	}

	@SuppressWarnings("unchecked")
	public void addRepeatedField(T descriptor, Object value) {
		List<Object> list = (List<Object>) fields.get(descriptor);
		if (list == null) {
			list = new ArrayList<Object>();
			fields.put(descriptor, list);
		}
		list.add(value);
	}

	public void writeTo(CodedOutputStream output) throws IOException {
		for (Map.Entry<T, Object> entry : fields.entrySet()) {
			T descriptor = entry.getKey();
			if (descriptor.isRepeated()) {
				for (Object element : (List<?>) entry.getValue()) {
					writeElement(output, descriptor.getLiteType(), descriptor.getNumber(), element);
				}
			} else {
				writeElement(output, descriptor.getLiteType(), descriptor.getNumber(), entry.getValue());
			}
		}
	}

	public static int getTagWireType(int tag) {
		return tag & 7;
	}

	public static int getWireFormatForFieldType(FieldType type, boolean packed) {
		return packed ? WireFormat.WIRETYPE_LENGTH_DELIMITED : type.getWireType();
	}

	public static Object readPrimitiveField(CodedInputStream input, FieldType type) throws IOException {
		switch (type) {
			case DOUBLE: return input.readDouble();
			case FLOAT: return input.readFloat();
			case INT64: return input.readInt64();
			case UINT64: return input.readUInt64();
			case INT32: return input.readInt32();
			case FIXED64: return input.readFixed64();
			case FIXED32: return input.readFixed32();
			case BOOL: return input.readBool();
			case STRING: return input.readString();
			case BYTES: return input.readBytes();
			case UINT32: return input.readUInt32();
			case SFIXED32: return input.readSFixed32();
			case SFIXED64: return input.readSFixed64();
			case SINT32: return input.readSInt32();
			case SINT64: return input.readSInt64();
			default: throw new IllegalArgumentException("not a primitive field type: " + type);
		}
	}

	private static void writeElement(CodedOutputStream output, FieldType type, int number, Object value)
			throws IOException {
		switch (type) {
			case DOUBLE: output.writeDouble(number, ((Number) value).doubleValue()); break;
			case FLOAT: output.writeFloat(number, ((Number) value).floatValue()); break;
			case INT64: output.writeInt64(number, ((Number) value).longValue()); break;
			case UINT64: output.writeUInt64(number, ((Number) value).longValue()); break;
			case INT32: output.writeInt32(number, ((Number) value).intValue()); break;
			case FIXED64: output.writeFixed64(number, ((Number) value).longValue()); break;
			case FIXED32: output.writeFixed32(number, ((Number) value).intValue()); break;
			case BOOL: output.writeBool(number, (Boolean) value); break;
			case STRING: output.writeString(number, (String) value); break;
			case BYTES:
				output.writeBytes(number, value instanceof ByteString ? (ByteString) value
						: ByteString.copyFrom((byte[]) value));
				break;
			case UINT32: output.writeUInt32(number, ((Number) value).intValue()); break;
			case SFIXED32: output.writeSFixed32(number, ((Number) value).intValue()); break;
			case SFIXED64: output.writeSFixed64(number, ((Number) value).longValue()); break;
			case SINT32: output.writeSInt32(number, ((Number) value).intValue()); break;
			case SINT64: output.writeSInt64(number, ((Number) value).longValue()); break;
			default: throw new IllegalArgumentException("not a primitive field type: " + type);
		}
	}
}
