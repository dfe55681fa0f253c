/*
 * Declares the protobuf body of the unbind-app result event, with the event id, body type and
 * event given in its annotation. Each public field is read from the message field whose tag and
 * wire type its LPProtoParam names: appid, openid, ret and msg.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

@LPReceiveProtocol(describe = "解绑结果", id = "0x01030F02", event = LPServerEvent.UNBIND_APP_RESULT, body = LPBodyType.protobuf)
public class LPReceiveUnbindAppResult extends LPReceiveObject {
    @LPProtoParam(tag = 1, fieldType = WireFormat.FieldType.STRING)
    public String appid;
    @LPProtoParam(tag = 2, fieldType = WireFormat.FieldType.STRING)
    public String openid;
    @LPProtoParam(tag = 3, fieldType = WireFormat.FieldType.INT32)
    public int ret;
    @LPProtoParam(tag = 4, fieldType = WireFormat.FieldType.STRING)
    public String msg;
}
