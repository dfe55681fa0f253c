/*
 * Turns a received protocol body into its bean. The numeric id selects a ProtocolConfig, and
 * ProtobufUtil parses the bytes using that config's tag-to-type map. Each public ProtoParam field
 * of the configured class then receives the value stored under its tag. The bean's parse() runs
 * last, so it can derive further state from the filled fields.
 */
package com.lenovo.imsdk.pushclient.protocol;

import com.lenovo.imsdk.pushclient.protocol.util.ProtobufUtil;
import com.lenovo.imsdk.util.LogUtil;

import java.lang.reflect.Field;
import java.util.Map;

public class ProtobufDecoder {
    private static final String TAG = ProtobufDecoder.class.getSimpleName();

    /**
     * 解析收到的消息
     *
     * @param id 协议id
     * @param body 协议包的body
     * @return 解析后的协议包
     */
    public static BaseProto decode(int id, byte[] body) {
        BaseProto action = null;
        ProtocolConfig config = ProtocolManager.getProtocolConfig(id);
        // Unknown ids return null and no bean is built.
        if (config == null) {
            LogUtil.error(TAG, "找不到对应的协议:" + id);
            return action;
        }
        // A body type of none or a null body also returns null, so callers must treat null as
        // nothing decoded.
        if ((config.getBodyType() == BodyType.protobuf) && body != null) {
            Map<Integer, Object> valueMap;
            try {
                valueMap = ProtobufUtil.parse(body, config.getFieldTypeMap());
                // An empty parse result returns null even when the id is valid.
                if (valueMap == null || valueMap.isEmpty()) {
                    return action;
                }
                StringBuilder sb = new StringBuilder();
                sb.append("【 解析消息(" + config.getProto() + ")】 ：");
                Map<Integer, String> nameMap = config.getFieldNameMap();
                for (Integer tag : valueMap.keySet()) {
                    sb.append("  【" + nameMap.get(tag) + "】" + valueMap.get(tag));
                }
                LogUtil.log(TAG, sb.toString());

                // 赋值给对应的bean
                Class<? extends BaseProto> clz = config.getProtoClass();
                action = clz.newInstance();
                // getFields returns public fields including inherited ones, so BaseProto's pkg and
                // userid (tags 11 and 12) are filled here too. Fields whose tag is absent keep the
                // values set by the no-arg constructor.
                Field[] fs = clz.getFields();
                for (Field f : fs) {
                    if (f.isAnnotationPresent(ProtoParam.class)) {
                        ProtoParam p = f
                                .getAnnotation(ProtoParam.class);
                        Object v = valueMap.get(p.tag());
                        if (v != null) {
                            f.setAccessible(true);
                            // The decoded value must already match the field's Java type.
                            // Otherwise set throws, and the catch below turns the whole decode
                            // into null.
                            f.set(action, v);
                        }
                    }
                }
                action.parse(); // 自行解析字段
            } catch (Exception e) {
                LogUtil.error(TAG, "decode", e);
                action = null;
            }
        }
        return action;
    }
}
