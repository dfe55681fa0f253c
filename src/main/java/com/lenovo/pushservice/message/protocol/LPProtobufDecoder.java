/*
 * Decodes received data in three steps. decode reads the outer wrapper (id, time, checksum, body)
 * from one frame. decodeBody looks up the LPProtocolConfig for that id and parses the body with
 * the config's tag-to-type map. decodeObject builds a receive object by copying each parsed value
 * into the public field whose LPProtoParam tag matches; for an unknown id it wraps the raw body as
 * LPReceiveIm.
 */
package com.lenovo.pushservice.message.protocol;

import com.google.protobuf.Buf;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;
import com.lenovo.pushservice.message.server.event.LPReceiveIm;
import com.lenovo.pushservice.message.server.event.LPReceiveObject;
import com.lenovo.pushservice.util.LPLogUtil;

import java.lang.reflect.Field;
import java.util.Map;

public class LPProtobufDecoder {
	private static final String TAG = LPProtobufDecoder.class.getSimpleName();

	/**
	 * 解析整个数据包
	 */
	public static LPWrapProtocol decode(Buf msg) throws Exception {
		int length = msg.readableBytes();
		byte[] array = msg.array();
		int offset = msg.readerIndex();
		// Reads straight from the backing array starting at readerIndex; the buffer's reader index
		// is not moved here.
		CodedInputStream input = CodedInputStream.newInstance(array, offset, length);
		Map<Integer, Object> map = LPProtobufUtil.parse(input, LPWrapProtocol.getTypeMap());
		LPWrapProtocol protocol = new LPWrapProtocol();
		// Tags 1 to 4 map to id, time, checksum and body; a missing tag leaves that property at
		// its default.
		if (map.containsKey(1)) {
			protocol.setId((Integer) map.get(1));
		}
		if (map.containsKey(2)) {
			protocol.setTime((Long) map.get(2));
		}
		if (map.containsKey(3)) {
			protocol.setCheckSum((String) map.get(3));
		}
		if (map.containsKey(4)) {
			protocol.setBody((ByteString) map.get(4));
		}
		return protocol;
	}

	/**
	 * 解析包的body数据
	 */
	public static Map<Integer, Object> decodeBody(LPWrapProtocol msg) {
		Map<Integer, Object> map = null;
		LPProtocolConfig config = LPProtocolManager.getProtocolConfig(msg.getId());
		if (config == null) {
			LPLogUtil.error(TAG, "找不到对应的协议:" + LPProtobufUtil.getStringProtoid(msg.getId()));
		} else {
			// Returns null for an unknown id, a non-protobuf body type, an absent body, or a parse
			// error (the error is logged).
			if (config.getBodyType() == LPBodyType.protobuf && msg.getBody() != null) {
				try {
					map = LPProtobufUtil.parse(msg.getBody().toByteArray(), config.getFieldTypeMap());
				} catch (Exception e) {
					LPLogUtil.error(TAG, "decodeBody", e);
				}
			}
		}
		return map;
	}

	/**
	 * 根据传入的包解析出对应的对象
	 */
	public static Object decodeObject(LPWrapProtocol msg) {
		return decodeObject(msg, null);
	}

	public static Object decodeObject(LPWrapProtocol msg, StringBuilder sb) {
		Object result = null;
		LPProtocolConfig config = LPProtocolManager.getProtocolConfig(msg.getId());
		if (config == null) {
			// 如果找不到对应的接收协议，默认为IM信息，msg.getId()是接收到的协议id,需要包装到onIM给应用层
			LPReceiveIm im = new LPReceiveIm();
			im.protoid = msg.getId();
			im.data = msg.getBody().toByteArray();
			result = im;
			if (sb != null) {
				sb.append("--收到IM\n");
			}
			LPProtobufUtil.generateLog(sb, msg, null);
		} else {
			Map<Integer, Object> map = decodeBody(msg);
			// Only classes extending LPReceiveObject are instantiated; a known id whose class is
			// not one of them yields null.
			if (LPReceiveObject.class.isAssignableFrom(config.getProtoClass())) {
				if (sb != null) {
					LPReceiveProtocol lp = config.getProtoClass().getAnnotation(LPReceiveProtocol.class);
					sb.append("--" + lp.describe() + "\n");
					LPProtobufUtil.generateLog(sb, msg, map);
				}
				try {
					// newInstance needs an accessible no-argument constructor; any reflection
					// failure is logged and the result becomes null.
					result = config.getProtoClass().newInstance();
					Field[] fields = config.getProtoClass().getFields();
					if (map != null && fields != null) {
						for (Field field : fields) {
							if (field.isAnnotationPresent(LPProtoParam.class)) {
								LPProtoParam fp = field.getAnnotation(LPProtoParam.class);
								// A tag absent from the body leaves the field at its default.
								// Values are assigned as they are, so a type mismatch makes set
								// throw and turns the whole result into null.
								Object object = map.get(fp.tag());
								if (object != null) {
									field.setAccessible(true);
									field.set(result, object);
								}
							}
						}
					}
				} catch (Exception e) {
					LPLogUtil.error(TAG, "decodeObject", e);
					result = null;
				}
			}
		}
		return result;
	}

}
