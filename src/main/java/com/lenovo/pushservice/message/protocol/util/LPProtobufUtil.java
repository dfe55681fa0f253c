/*
 * Decodes protobuf bodies into maps keyed by field number and encodes such maps back, without
 * generated message classes. A caller-supplied type map from field number to FieldDescriptorType
 * tells the reader how to decode each field and tells the writer which type to give each value.
 * Decoding runs parse, then mergeFrom, then mergeFieldFrom for each tag, collecting results into a
 * FieldValues set that is flattened to number-to-value. Encoding fills a FieldValues set and
 * writes it through a CodedOutputStream. generateLog and getStringProtoid format envelope data for
 * logs.
 */
package com.lenovo.pushservice.message.protocol.util;

import android.annotation.SuppressLint;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.FieldValues;
import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPProtocolManager;
import com.lenovo.pushservice.message.protocol.LPWrapProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * protobuf协议处理工具
 */
@SuppressLint("UseSparseArrays")
public class LPProtobufUtil {
    /**
     * 解析protobuf协议body字节
     * 
     * @param data
     *            byte数据
     * @param typeMap
     *            字段类型Map<protoId,type>
     * @return Map<ProtoId, Client Parsed Object>
     * @throws IOException
     *             解析失败
     */
    public static Map<Integer, Object> parse(final byte[] data, Map<Integer, FieldDescriptorType> typeMap)
            throws IOException {
        // Null or empty data yields an empty map rather than an exception.
        Map<FieldDescriptorType, Object> objectMap = mergeFrom(data, typeMap);
        Map<Integer, Object> valueMap = new HashMap<Integer, Object>();
        for (Map.Entry<FieldDescriptorType, Object> entry : objectMap.entrySet()) {
            valueMap.put(entry.getKey().getNumber(), entry.getValue());
        }
        return valueMap;
    }

    /**
     * 解析protobuf协议body字节
     * 
     * @param input
     *            代解析的数据input
     * @param typeMap
     *            字段类型Map<protoId,type>
     * @return Map<ProtoId, Client Parsed Object>
     * @throws IOException
     *             解析失败
     */
    public static Map<Integer, Object> parse(CodedInputStream input, Map<Integer, FieldDescriptorType> typeMap)
            throws IOException {
        // Reads tags until the stream returns tag 0, either at its end or at a limit the caller
        // has pushed.
        Map<FieldDescriptorType, Object> objectMap = mergeFrom(input, typeMap).getAllFields();
        Map<Integer, Object> valueMap = new HashMap<Integer, Object>();
        for (Map.Entry<FieldDescriptorType, Object> entry : objectMap.entrySet()) {
            valueMap.put(entry.getKey().getNumber(), entry.getValue());
        }
        return valueMap;
    }

    /**
     * Merges the contents of a protobuf InputStream.
     * 
     * @param data
     *            代解析的数据byte[]
     * @param typeMap
     *            字段类型Map<protoId,type>
     * @return 解析后的数据Map<FieldDescriptorType, value>
     * @throws IOException
     *             解析失败
     */
    public static Map<FieldDescriptorType, Object> mergeFrom(final byte[] data,
            Map<Integer, FieldDescriptorType> typeMap) throws IOException {
        if ((data == null) || (data.length == 0)) {
            // The empty map is immutable.
            return Collections.emptyMap();
        }
        CodedInputStream input = CodedInputStream.newInstance(data);
        FieldValues<FieldDescriptorType> fieldSet = mergeFrom(input, typeMap);
        return fieldSet.getAllFields();
    }

    /**
     * Merges the contents of a protobuf InputStream.
     * 
     * @param input
     *            代解析的数据input
     * @param typeMap
     *            字段类型Map<protoId,type>
     * @return 解析后的数据Map<FieldDescriptorType, value>
     * @throws IOException
     *             解析失败
     */
    public static FieldValues<FieldDescriptorType> mergeFrom(CodedInputStream input,
            Map<Integer, FieldDescriptorType> typeMap) throws IOException {
        FieldValues<FieldDescriptorType> fieldSet = FieldValues.newFieldSet();
        int tag;
        // readTag returns 0 at end of input. Every path through mergeFieldFrom returns true, so in
        // practice the loop ends there or when an IOException is thrown.
        while ((tag = input.readTag()) != 0) {
            // 解析数据，保存到fieldSet
            if (!mergeFieldFrom(input, fieldSet, tag, typeMap)) {
                break;
            }
        }
        return fieldSet;
    }

    /**
     * Protobuf提供的方法，解析每一个Protobuf输入流字段
     * 
     * @param input
     *            代解析的数据input
     * @param fieldSet
     *            解析数据存储配置
     * @param tag
     *            代解析字段的tag
     * @param typeMap
     *            字段类型Map<protoId,type>
     * @return 是否继续解析
     * @throws IOException
     *             解析失败
     */
    public static boolean mergeFieldFrom(CodedInputStream input, FieldValues<FieldDescriptorType> fieldSet, int tag,
            Map<Integer, FieldDescriptorType> typeMap) throws IOException {
        // A tag holds the field number above three low wire-type bits. For example, tag 18 splits
        // into field 2 with wire type 2, the length-delimited type used by strings, bytes and
        // packed lists.
        int wireType = FieldValues.getTagWireType(tag);
        int number = WireFormat.getTagFieldNumber(tag);
        FieldDescriptorType field = typeMap.get(number);
        boolean unknown = false;
        boolean packed = false;
        // A field counts as known only if it is in typeMap and its wire type matches either the
        // plain encoding of its declared type or, for a packed field, the length-delimited packed
        // encoding. Anything else is skipped rather than rejected, so extra or mistyped fields do
        // not fail the parse.
        if (field == null) {
            unknown = true; // Unknown field.
        } else if (wireType == FieldValues.getWireFormatForFieldType(field.getLiteType(), false)) {
        } else if (field.isPacked() && wireType == FieldValues.getWireFormatForFieldType(field.getLiteType(), true)) {
            packed = true;
        } else {
            unknown = true; // Unknown wire type.
        }
        if (unknown) { // Unknown field or wrong wire type. Skip.
            input.skipField(tag);
        } else if (packed) {
            // A packed list is one length prefix followed by the elements back to back. pushLimit
            // confines reads to that length so the loops stop at the end of the list, and popLimit
            // restores the outer limit.
            int length = input.readRawVarint32();
            int limit = input.pushLimit(length);
            Object value;
            if (field.getLiteType() == WireFormat.FieldType.ENUM) {
                while (input.getBytesUntilLimit() > 0) {
                    final int rawValue = input.readEnum();
                    value = field.getEnumType().findValueByNumber(rawValue);
                    if (value != null) {
                        fieldSet.addRepeatedField(field, value);
                    } else {
                        // 无法识别的枚举值，丢弃
                        return true;
                    }
                }
            } else {
                while (input.getBytesUntilLimit() > 0) {
                    final Object value1 = FieldValues.readPrimitiveField(input, field.getLiteType());
                    fieldSet.addRepeatedField(field, value1);
                }
            }
            input.popLimit(limit);
        } else {
            Object value = null;
            switch (field.getLiteType()) {
                // Groups and nested messages are skipped whole; value stays null, so such fields
                // never appear in the result.
                case GROUP: {
                    input.skipField(tag);
                    break;
                }
                case MESSAGE: {
                    input.skipField(tag);
                    break;
                }
                case ENUM: {
                    int rawValue = input.readEnum();
                    value = field.getEnumType().findValueByNumber(rawValue);
                    if (value == null) {
                        // 无法识别的枚举值，丢弃
                        return true;
                    }
                    break;
                }
                default: {
                    value = FieldValues.readPrimitiveField(input, field.getLiteType());
                    break;
                }
            }
            if (value != null) {
                // A repeated field collects every occurrence; a singular field seen twice keeps
                // the last value, because setField replaces it.
                if (field.isRepeated()) {
                    fieldSet.addRepeatedField(field, value);
                } else {
                    fieldSet.setField(field, value);
                }
            }
        }
        return true;
    }

    /**
     * @param valueMap
     *            字段值，key为字段号，从1开始
     * @throws IOException
     */
    public static byte[] toByteArray(Map<Integer, Object> valueMap, Map<Integer, FieldDescriptorType> typeMap)
            throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(stream);
        FieldValues<FieldDescriptorType> fieldSet = FieldValues.newFieldSet();
        // Entries with no type-map entry or with a null value are dropped, so those fields are
        // simply left out of the output.
        for (Map.Entry<Integer, Object> entry : valueMap.entrySet()) {
            int fieldNum = entry.getKey();
            Object value = entry.getValue();
            FieldDescriptorType type = typeMap.get(fieldNum);
            if (type != null && value != null)
                fieldSet.setField(type, value);
        }
        fieldSet.writeTo(output);
        // CodedOutputStream buffers internally; without flush, the tail of the encoding could
        // still be missing from the byte stream.
        output.flush();
        return stream.toByteArray();
    }

    /**
     * Appends the envelope's id, time and checksum, then each body value labelled with the field
     * name from the protocol's config. A null builder makes this a no-op.
     */
    public static void generateLog(StringBuilder sb, LPWrapProtocol wrapProto, Map<Integer, Object> valueMap) {
        if (sb == null) {
            return;
        }
        // Uses the same fixed "0x000" prefix as getStringProtoid, so id 26 prints as 0x0001a.
        sb.append("  【id】0x000" + Integer.toHexString(wrapProto.getId()));
        sb.append("\n  【时间】" + wrapProto.getTime());
        sb.append("\n  【校验】" + wrapProto.getCheckSum());
        if (valueMap != null) {

            Map<Integer, String> bodyFieldNames = LPProtocolManager.getProtocolConfig(wrapProto.getId())
                    .getFieldNameMap();
            for (Map.Entry<Integer, Object> entry : valueMap.entrySet()) {
                // A field number with no name in the config prints as "null", since StringBuilder
                // appends a null String that way.
                sb.append("\n  【").append(bodyFieldNames.get(entry.getKey())).append("】");
                sb.append(entry.getValue());
            }

        }

    }

    public static String getStringProtoid(int protoid) {
        // The prefix does not depend on length, so 26 gives "0x0001a" and 4660 gives "0x0001234".
        // LPProtocolManager.getProtocolConfig(String) reads such strings back, because it drops
        // only "0x" and leading zeros leave the hex value unchanged.
        return "0x000" + Integer.toString(protoid, 16);
    }

}
