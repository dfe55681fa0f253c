/*
 * Holds per-protocol metadata built from one ProtocolEnum constant. It keeps the bean class and
 * the id and body type read from its SendProtocol or ReceiveProtocol annotation. It also keeps
 * three tag-keyed maps derived from the class's ProtoParam fields. ProtobufDecoder and
 * ProtobufEncoder read the type map to parse or write bytes and the name map to label logged
 * fields. The constructor runs init, so a config is complete once it is built.
 */
package com.lenovo.imsdk.pushclient.protocol;

import android.text.TextUtils;

import com.google.protobuf.FieldDescriptorType;
import com.lenovo.imsdk.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 以对象的方式保存协议的一些配置信息
 *
 */
public class ProtocolConfig {
    private final String TAG = ProtocolConfig.class.getSimpleName();
    private ProtocolEnum mProto;
    private Class<? extends BaseProto> mProtoClass;
    private int mProtoId;
    private BodyType mBodyType;
    private Map<Integer, ProtoParam> mFieldParamMap;
    private Map<Integer, String> mFieldNameMap;
    private Map<Integer, FieldDescriptorType> mFieldTypeMap;

    ProtocolConfig(ProtocolEnum proto) {
        this.mProto = proto;
        init(proto);
    }

    /**
     * 初始化proto类中的字段
     *
     * @param proto
     */
    public void init(ProtocolEnum proto) {
        // The maps are replaced rather than cleared, so calling init again rebuilds all metadata
        // from the class of mProto.
        mFieldParamMap = new HashMap<Integer, ProtoParam>();
        mFieldTypeMap = new HashMap<Integer, FieldDescriptorType>();
        mFieldNameMap = new HashMap<Integer, String>();

        mProtoClass = mProto.getProtoClass();
        // protoid,bodytype
        String strid = null;
        // SendProtocol is checked first, so a class carrying both annotations is treated as
        // outgoing. With neither annotation, mBodyType stays null and mProtoId stays 0.
        if (mProtoClass.isAnnotationPresent(SendProtocol.class)) {
            SendProtocol sp = mProtoClass
                    .getAnnotation(SendProtocol.class);
            mBodyType = sp.body();
            strid = sp.id();

        } else if (mProtoClass.isAnnotationPresent(ReceiveProtocol.class)) {
            ReceiveProtocol rp = mProtoClass
                    .getAnnotation(ReceiveProtocol.class);
            mBodyType = rp.body();
            strid = rp.id();

        }

        // 要求前两个字符必为0x
        if (!TextUtils.isEmpty(strid)) {
            try {
                // The id string is hex after a two-character prefix, so "0x0102" gives 258. A
                // parse failure is only logged and leaves mProtoId at 0.
                mProtoId = Integer.valueOf(strid.substring(2), 16);
            } catch (Exception e) {
                LogUtil.error(TAG, "解析" + proto + "的id出错:" + strid);
            }
        }

        // protobuf fields
        Field[] fields = mProtoClass.getFields();
        Field f;
        for (int i = 0; i < fields.length; i++) {
            f = fields[i];
            // Every public field is examined, inherited ones included. A repeated tag overwrites
            // the earlier entry in all three maps.
            ProtoParam p = f.getAnnotation(ProtoParam.class);
            if (p != null) {
                mFieldParamMap.put(p.tag(), p);
                // Each descriptor pairs the tag with the wire type from JavaType and the repeated
                // flag; ProtobufUtil reads this per field.
                mFieldTypeMap.put(
                        p.tag(),
                        new FieldDescriptorType(p.tag(), JavaType.getFieldType(p
                                .fieldType()), p.repeated()));
                mFieldNameMap.put(p.tag(), f.getName());
            }
        }
    }

    public ProtocolEnum getProto() {
        return mProto;
    }

    public Class<? extends BaseProto> getProtoClass() {
        return mProtoClass;
    }

    public int getProtoId() {
        return mProtoId;
    }

    public BodyType getBodyType() {
        return mBodyType;
    }

    public Map<Integer, ProtoParam> getFieldParamMap() {
        return mFieldParamMap;
    }

    public Map<Integer, FieldDescriptorType> getFieldTypeMap() {
        return mFieldTypeMap;
    }

    public Map<Integer, String> getFieldNameMap() {
        return mFieldNameMap;
    }

    /**
     * Decided by the annotation on the class, not by the enum constant's name.
     */
    public boolean isSendProto() {
        return mProtoClass.isAnnotationPresent(SendProtocol.class);
    }
}
