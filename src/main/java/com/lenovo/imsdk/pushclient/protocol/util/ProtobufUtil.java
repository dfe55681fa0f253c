package com.lenovo.imsdk.pushclient.protocol.util;

import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;

/**
 * protobuf协议处理工具 (IM客户端一侧): the push service's LPProtobufUtil (parse, toByteArray,
 * getStringProtoid).
 */
public class ProtobufUtil extends LPProtobufUtil {
}
