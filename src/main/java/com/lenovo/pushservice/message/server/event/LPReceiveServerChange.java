/*
 * Server-change packet with one STRING field, server, as tag 1. Unlike the other events here, its
 * annotation names LPServerEvent.UNKNOWN as the event.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

@LPReceiveProtocol(describe = "服务器变更", id = "0x00030F02", event = LPServerEvent.UNKNOWN, body = LPBodyType.protobuf)
public class LPReceiveServerChange extends LPReceiveObject {
    @LPProtoParam(tag = 1, fieldType = WireFormat.FieldType.STRING)
    public String server;
}
