/*
 * Mutable envelope that callers fill through setters. toByteArray serializes it with ProtobufUtil
 * against a fixed type map, which is built lazily and shared by every instance.
 */
package com.lenovo.imsdk.pushclient.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.WireFormat;
import com.lenovo.imsdk.pushclient.protocol.util.ProtobufUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议外层包装:
 * int32 id = 1; int64 time = 2; string checksum = 3; bytes body = 4;
 */

public class WrapProtocol {

    /**
     * Written under tag 1 as INT32.
     */
    private int id;
    /**
     * 时间戳
     */
    private long time;
    /**
     * 校验码
     */
    private String checkSum;
    /**
     * 协议包
     */
    private ByteString body;

    public WrapProtocol() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public ByteString getBody() {
        return body;
    }

    public void setBody(ByteString body) {
        this.body = body;
    }

    /**
     * Unset fields go into the map at their defaults: 0 for id and time, null for checkSum and
     * body. How a null is written is left to ProtobufUtil.toByteArray.
     */
    public byte[] toByteArray() throws IOException {
        Map<Integer, Object> valueMap = new HashMap<Integer, Object>();
        valueMap.put(1, this.id);
        valueMap.put(2, this.time);
        valueMap.put(3, this.checkSum);
        valueMap.put(4, this.body);

        return ProtobufUtil.toByteArray(valueMap, getTypeMap());
    }

    /**
     * Built on first use and shared by all instances; it holds no per-instance data.
     */
    private static Map<Integer, FieldDescriptorType> typeMap;

    public static Map<Integer, FieldDescriptorType> getTypeMap() {
        // The tags here must match the keys used in toByteArray, otherwise a value has no type
        // descriptor to be written with.
        if (typeMap == null) {
            typeMap = new HashMap<Integer, FieldDescriptorType>();

            typeMap.put(1, new FieldDescriptorType(1, WireFormat.FieldType.INT32, false));
            typeMap.put(2, new FieldDescriptorType(2, WireFormat.FieldType.INT64, false));
            typeMap.put(3, new FieldDescriptorType(3, WireFormat.FieldType.STRING, false));
            typeMap.put(4, new FieldDescriptorType(4, WireFormat.FieldType.BYTES, false));
        }
        return typeMap;
    }
}
