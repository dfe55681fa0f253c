/*
 * App bind result mapped to LPServerEvent.BIND_APP_RESULT. Its protobuf body carries appid and
 * openid as STRING fields 1 and 2, ret as INT32 field 3 and msg as STRING field 4.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

@LPReceiveProtocol(describe = "绑定结果", id = "0x01010F02", event = LPServerEvent.BIND_APP_RESULT, body = LPBodyType.protobuf)
public class LPReceiveBindAppResult extends LPReceiveObject {
    @LPProtoParam(tag = 1, fieldType = WireFormat.FieldType.STRING)
    public String appid;
    @LPProtoParam(tag = 2, fieldType = WireFormat.FieldType.STRING)
    public String openid;
    @LPProtoParam(tag = 3, fieldType = WireFormat.FieldType.INT32)
    public int ret;
    @LPProtoParam(tag = 4, fieldType = WireFormat.FieldType.STRING)
    public String msg;
}
