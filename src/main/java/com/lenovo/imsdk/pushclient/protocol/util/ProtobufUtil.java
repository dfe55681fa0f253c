package com.lenovo.imsdk.pushclient.protocol.util;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.FieldValues;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * protobuf协议处理工具 (IM客户端一侧, 与推送服务的LPProtobufUtil相同)
 */
public class ProtobufUtil {

    /**
     * 解析protobuf协议body字节
     *
     * @return Map<字段号, 值>; 可重复字段的值为List
     */
    public static Map<Integer, Object> parse(final byte[] data, Map<Integer, FieldDescriptorType> typeMap)
            throws IOException {
        Map<Integer, Object> valueMap = new HashMap<Integer, Object>();
        if (data == null || data.length == 0) {
            return valueMap;
        }
        CodedInputStream input = CodedInputStream.newInstance(data);
        FieldValues<FieldDescriptorType> fieldSet = FieldValues.newFieldSet();
        int tag;
        while ((tag = input.readTag()) != 0) {
            FieldDescriptorType field = typeMap.get(WireFormat.getTagFieldNumber(tag));
            if (field == null || FieldValues.getTagWireType(tag)
                    != FieldValues.getWireFormatForFieldType(field.getLiteType(), false)) {
                // 未知字段或类型不符, 跳过
                input.skipField(tag);
                continue;
            }
            Object value = FieldValues.readPrimitiveField(input, field.getLiteType());
            if (field.isRepeated()) {
                fieldSet.addRepeatedField(field, value);
            } else {
                fieldSet.setField(field, value);
            }
        }
        for (Map.Entry<FieldDescriptorType, Object> entry : fieldSet.getAllFields().entrySet()) {
            valueMap.put(entry.getKey().getNumber(), entry.getValue());
        }
        return valueMap;
    }

    /**
     * @param valueMap 字段值，key为字段号，从1开始; 值为null的字段不写
     */
    public static byte[] toByteArray(Map<Integer, Object> valueMap, Map<Integer, FieldDescriptorType> typeMap)
            throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        CodedOutputStream output = CodedOutputStream.newInstance(stream);
        FieldValues<FieldDescriptorType> fieldSet = FieldValues.newFieldSet();
        for (Map.Entry<Integer, Object> entry : valueMap.entrySet()) {
            FieldDescriptorType type = typeMap.get(entry.getKey());
            if (type != null && entry.getValue() != null) {
                fieldSet.setField(type, entry.getValue());
            }
        }
        fieldSet.writeTo(output);
        output.flush();
        return stream.toByteArray();
    }

    public static String getStringProtoid(int protoid) {
        return "0x000" + Integer.toString(protoid, 16);
    }
}
