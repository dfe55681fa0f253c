/*
 * Serializes an outgoing bean into protobuf bytes. The class's SendProtocol id locates its
 * ProtocolConfig, getValueMap collects each public ProtoParam field by tag through reflection, and
 * ProtobufUtil writes the values using the config's type map. Beans without SendProtocol return
 * null, and so does any failure along the way.
 */
package com.lenovo.imsdk.pushclient.protocol;

import com.google.protobuf.FieldDescriptorType;
import com.lenovo.imsdk.pushclient.protocol.util.ProtobufUtil;
import com.lenovo.imsdk.util.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ProtobufEncoder {

    private static final String TAG = ProtobufEncoder.class.getSimpleName();

    /**
     * 构造要发送的消息
     * @param action 发送类
     * @return action对于的字节数据
     */
    public static byte[] encode(final Object action) {
        byte[] body = null;
        if (action == null) {
            return null;
        }
        if (!action.getClass().isAnnotationPresent(SendProtocol.class)) {
            return null;
        }
        SendProtocol annotcation = action.getClass().getAnnotation(SendProtocol.class);

        ProtocolConfig config;
        try {
            // annotcation.id() is a String, so the String overload runs. It drops the first two
            // characters and parses the rest as hex, so "0x1A" looks up id 26. An unregistered id
            // gives a null config, whose use below throws and is caught, so null is returned.
            config = ProtocolManager.getProtocolConfig(annotcation.id());

            Map<Integer, Object> valueMap = getValueMap(action);

            StringBuilder sb = new StringBuilder();
            sb.append(" 【组装消息(" + config.getProto() + ")】 ：");

            Map<Integer, String> nameMap = config.getFieldNameMap();
            for (Integer tag : valueMap.keySet()) {
                sb.append("  【" + nameMap.get(tag) + "】" + valueMap.get(tag));
            }

            LogUtil.log(TAG, sb.toString());

            Map<Integer, FieldDescriptorType> typeMap = config
                    .getFieldTypeMap();
            // 生成字节流
            body = ProtobufUtil.toByteArray(valueMap, typeMap);

        } catch (Exception e) {

            LogUtil.error(TAG, "encode", e);
        }

        return body;
    }

    private static Map<Integer, Object> getValueMap(Object action)
            throws Exception {
        ProtoParam p;
        Map<Integer, Object> valueMap = new HashMap<Integer, Object>();

        // 遍历每个字段的参数信息,生成valueMap
        Class<?> clz = action.getClass();
        Field[] fs = clz.getFields();
        if (fs != null) {
            for (Field f : fs) {
                if (f.isAnnotationPresent(ProtoParam.class)) {
                    p = f.getAnnotation(ProtoParam.class);
                    // Null field values are stored too, so the map holds one entry per annotated
                    // field. If two fields share a tag, the later one in getFields order wins, and
                    // that order is not guaranteed.
                    valueMap.put(p.tag(), f.get(action));
                }
            }
        }

        return valueMap;
    }
}
