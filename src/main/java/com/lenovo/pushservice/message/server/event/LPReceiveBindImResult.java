/*
 * IM bind result mapped to LPServerEvent.BIND_IM_RESULT. Its protobuf body carries userid as
 * STRING field 1, ret as INT32 field 2 and msg as STRING field 3.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

@LPReceiveProtocol(describe = "绑定IM结果", id = "0x02010F02", event = LPServerEvent.BIND_IM_RESULT, body = LPBodyType.protobuf)
public class LPReceiveBindImResult extends LPReceiveObject {
    @LPProtoParam(tag = 1, fieldType = WireFormat.FieldType.STRING)
    public String userid;
    @LPProtoParam(tag = 2, fieldType = WireFormat.FieldType.INT32)
    public int ret;
    @LPProtoParam(tag = 3, fieldType = WireFormat.FieldType.STRING)
    public String msg;
}
