/*
 * Holds a message's outer envelope: an id, a time, a checksum and the already-encoded body. It
 * serializes these as protobuf fields 1 to 4 through LPProtobufUtil, using a shared type map built
 * lazily. LPMessageUtil computes the checksum from the other three fields, so set id, time and
 * body before the checksum.
 */
package com.lenovo.pushservice.message.protocol;

import android.annotation.SuppressLint;

import com.google.protobuf.ByteString;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议body外层包装
 */
@SuppressLint("UseSparseArrays")
public class LPWrapProtocol {

	/**
	 * 协议id
	 */
	private int id;
	/**
	 * 时间
	 */
	private long time;
	/**
	 * md5(md5(body)+id+time+密钥)
	 */
	private String checkSum;
	/**
	 * protobuf提出的body数据
	 */
	private ByteString body;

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
	 * id and time are boxed as Integer and Long to match the INT32 and INT64 types of fields 1 and
	 * 2. A null checkSum or body is left out of the output, because LPProtobufUtil.toByteArray
	 * skips null values.
	 */
	public byte[] toByteArray() throws IOException {
		Map<Integer, Object> valueMap = new HashMap<Integer, Object>();
		valueMap.put(1, id);
		valueMap.put(2, time);
		valueMap.put(3, checkSum);
		valueMap.put(4, body);
		return LPProtobufUtil.toByteArray(valueMap, getTypeMap());
	}

	private static Map<Integer, FieldDescriptorType> typeMap;

	/**
	 * @return Map<protoNo, FieldType>
	 */
	public static Map<Integer, FieldDescriptorType> getTypeMap() {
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
