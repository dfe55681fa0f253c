/*
 * Server-side app unbind mapped to LPServerEvent.KICK_APP. Its protobuf body carries appid, openid
 * and reason as STRING fields 1 to 3, naming the app and openid affected.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

@LPReceiveProtocol(describe = "被动解绑", id = "0x01040F02", event = LPServerEvent.KICK_APP, body = LPBodyType.protobuf)
public class LPReceiveKickApp extends LPReceiveObject {
    @LPProtoParam(tag = 1, fieldType = WireFormat.FieldType.STRING)
    public String appid;
    @LPProtoParam(tag = 2, fieldType = WireFormat.FieldType.STRING)
    public String openid;
    @LPProtoParam(tag = 3, fieldType = WireFormat.FieldType.STRING)
    public String reason;
}
