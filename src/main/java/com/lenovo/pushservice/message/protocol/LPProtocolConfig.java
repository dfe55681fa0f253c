/*
 * Reads the annotations of the protocol class named by an LPProtocolEnum and caches what encoding
 * and decoding need. That covers the numeric protocol id, the body type, and per-tag maps of the
 * LPProtoParam annotation, the FieldDescriptorType and the Java field name. The constructor builds
 * everything through init, and the getters serve the cached values afterwards.
 */
package com.lenovo.pushservice.message.protocol;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.protobuf.FieldDescriptorType;
import com.lenovo.pushservice.util.LPLogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据LPProtocolEnum解析对应协议类的配置
 *
 */
@SuppressLint("UseSparseArrays")
public class LPProtocolConfig {
	// LOG输出TAG
	private final String TAG = LPProtocolConfig.class.getSimpleName();

	private LPProtocolEnum mProto;
	// 对应的对象
	private Class<?> mProtoClass;
	// 协议ID 
	private int mProtoId;
	// 协议体类型
	private LPBodyType mBodyType;
	// 数据标注集合
	private Map<Integer, LPProtoParam> mFieldParamMap;
	// FieldDescriptorType集合
	private Map<Integer, FieldDescriptorType> mFieldTypeMap;
	// 字段名信息
	private Map<Integer, String> mFieldNameMap;
	
	/**
	 * Package-private, so only classes in this package can create a config.
	 */
	LPProtocolConfig(LPProtocolEnum proto) {
		mProto = proto;
		init(proto);
	}
    
	public void init(LPProtocolEnum proto) {
		mFieldParamMap = new HashMap<Integer, LPProtoParam>();
		mFieldTypeMap = new HashMap<Integer, FieldDescriptorType>();
		mFieldNameMap = new HashMap<Integer, String>();
		// The class comes from mProto rather than the argument; proto is used only in the error
		// log.
		mProtoClass = mProto.getProtocolClass();
		
		String strid = null;
		// LPSendProtocol takes precedence if a class has both annotations; with neither, mBodyType
		// stays null and mProtoId stays 0.
		if (mProtoClass.isAnnotationPresent(LPSendProtocol.class)) {
			LPSendProtocol sp = mProtoClass.getAnnotation(LPSendProtocol.class);
			mBodyType = sp.body();
			strid = sp.id();
		} else if (mProtoClass.isAnnotationPresent(LPReceiveProtocol.class)){
			LPReceiveProtocol rp = mProtoClass.getAnnotation(LPReceiveProtocol.class);
			mBodyType = rp.body();
			strid = rp.id();
		}
		if (!TextUtils.isEmpty(strid)) {
			try {
			    // 去掉"0x"前缀后按十六进制解析
				mProtoId = Integer.valueOf(strid.substring(2), 16);
			} catch (Exception e) {
				LPLogUtil.error(TAG, "解析"+proto+"的id出错:"+strid);
			}
		}
		Field[] fields = mProtoClass.getFields();
		// Each map holds one entry per tag, so fields with duplicate tags keep the last one read.
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			LPProtoParam fp = field.getAnnotation(LPProtoParam.class);;
			if (fp != null) {
				mFieldParamMap.put(fp.tag(), fp);
				mFieldTypeMap.put(fp.tag(), new FieldDescriptorType(fp.tag(), fp.fieldType(), fp.repeated()));
				mFieldNameMap.put(fp.tag(), field.getName());
			}
		}
	}

	public LPProtocolEnum getProto() {
		return mProto;
	}

	public Class<?> getProtoClass() {
		return mProtoClass;
	}

	public int getProtoId() {
		return mProtoId;
	}

	public LPBodyType getBodyType() {
		return mBodyType;
	}

	public Map<Integer, LPProtoParam> getFieldParamMap() {
		return mFieldParamMap;
	}

	public Map<Integer, FieldDescriptorType> getFieldTypeMap() {
		return mFieldTypeMap;
	}

	public Map<Integer, String> getFieldNameMap() {
		return mFieldNameMap;
	}
}
