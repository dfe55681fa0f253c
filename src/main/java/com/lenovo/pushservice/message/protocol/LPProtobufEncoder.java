/*
 * Builds outgoing byte frames. For an annotated send object, reflection turns it into a
 * tag-to-value map, which is serialized with the types from its LPProtocolConfig. The result
 * becomes the body of an LPWrapProtocol carrying the protocol id, the current time and a checksum,
 * and the wrapper bytes get a varint length prefix. LPSendIm instead supplies an already-encoded
 * body and its own id. Each path can append a log description to an optional StringBuilder.
 */
package com.lenovo.pushservice.message.protocol;

import android.annotation.SuppressLint;

import com.google.protobuf.Buf;
import com.google.protobuf.ByteString;
import com.google.protobuf.FieldDescriptorType;
import com.google.protobuf.ProtobufVarint32LengthFieldPrepender;
import com.lenovo.pushservice.message.client.command.LPSendIm;
import com.lenovo.pushservice.message.protocol.util.LPMessageUtil;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class LPProtobufEncoder {
	/**
	 * Null gives null. Otherwise the wrapper's bytes get a varint32 length prefix so a reader can
	 * tell where each message ends.
	 */
	public static byte[] encode(LPWrapProtocol protocol) throws Exception {
		byte[] toByteArray = null;
		if (protocol == null) {
			toByteArray = null;
		} else {
			toByteArray = protocol.toByteArray();
			Buf buf = Buf.wrappedBuffer(toByteArray);
			Buf encode = ProtobufVarint32LengthFieldPrepender.encode(buf);
			toByteArray = encode.array();
		}
		return toByteArray;
	}

	/**
	 * 包装成通信协议的返回调用
	 */
	public static byte[] encode(Object obj) throws Exception {
		return encode(obj, null);
	}

	/**
	 * 包装成通信协议的返回调用
	 */
	public static byte[] encode(Object obj, StringBuilder sb) throws Exception {
		byte[] result = null;
		// Null, or a class without LPSendProtocol, gives null.
		if (obj != null && obj.getClass().isAnnotationPresent(LPSendProtocol.class)) {
			LPSendProtocol sp = obj.getClass().getAnnotation(LPSendProtocol.class);
			// The id string must be registered in LPProtocolManager, because config is
			// dereferenced directly on the next lines.
			LPProtocolConfig config = LPProtocolManager.getProtocolConfig(sp.id());
			LPWrapProtocol protocol = new LPWrapProtocol();

			protocol.setId(config.getProtoId());
			protocol.setTime(System.currentTimeMillis());
			Map<Integer, Object> map = null;
			// For a non-protobuf body type no body is set and map stays null for the log.
			if (sp.body() == LPBodyType.protobuf) {
				map = getValueMap(obj);
				Map<Integer, FieldDescriptorType> typeMap = config.getFieldTypeMap();
				byte[] toByteArray = LPProtobufUtil.toByteArray(map, typeMap);
				protocol.setBody(ByteString.copyFrom(toByteArray));
			}
			// The checksum is set only after id, time and body are filled in.
			LPMessageUtil.setCheckSum(protocol);
			if (sb != null) {
				sb.append("--" + sp.describe() + "\n");
			}
			LPProtobufUtil.generateLog(sb, protocol, map);
			result = encode(protocol);
		}
		return result;
	}

	/**
	 * 包装成通信协议的返回调用
	 */
	public static byte[] encode(LPSendIm data) throws Exception {
		return encode(data, null);
	}

	/**
	 * 包装成通信协议的返回调用
	 */
	public static byte[] encode(LPSendIm data, StringBuilder sb) throws Exception {
		byte[] result = null;
		if (data == null) {
			result = null;
		} else {
			LPWrapProtocol protocol = new LPWrapProtocol();
			protocol.setId(data.protoid);
			protocol.setTime(System.currentTimeMillis());
			// ByteString.copyFrom copies data.data, so later changes to the array do not affect
			// the message.
			protocol.setBody(ByteString.copyFrom(data.data));
			LPMessageUtil.setCheckSum(protocol);
			if (sb != null) {
				sb.append("--发送IM\n");
				// Prints the hex id after a fixed "0x000" prefix, e.g. id 0x10F01 logs as
				// 0x00010f01.
				sb.append("  【id】0x000" + Integer.toHexString(protocol.getId()) + "\n");
				sb.append("  【时间】" + protocol.getTime() + "\n");
				sb.append("  【校验】" + protocol.getCheckSum() + "\n");
			}
			result = encode(protocol);
		}
		return result;
	}

	/**
	 * 使用反射获取对象的标注域及其内容
	 */
	private static Map<Integer, Object> getValueMap(Object obj) throws Exception {
		// Every public LPProtoParam field is included, inherited ones too, even when its value is
		// null; untagged fields such as pkg are skipped, and a repeated tag keeps the later field.
		Map<Integer, Object> result = new HashMap<>();
		Field[] fields = obj.getClass().getFields();
		Object value = null;
		LPProtoParam fp = null;
		if (fields != null) {
			for (Field field : fields) {
				if (field.isAnnotationPresent(LPProtoParam.class)) {
					fp = field.getAnnotation(LPProtoParam.class);
					value = field.get(obj);
					result.put(fp.tag(), value);
				}
			}
		}
		return result;
	}
}
