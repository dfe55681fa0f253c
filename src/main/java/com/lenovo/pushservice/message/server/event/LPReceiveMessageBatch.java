/*
 * Holds several pushed messages for one appid and openid in a single protobuf body, bound to event
 * MESSAGE_PUSH_BATCH. It reuses tags 1 to 6 of the single-message form, but tags 3 to 6 are marked
 * repeated and kept as lists. The object reaches the listener through processReceiveMessageBatch.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

import java.util.List;

@LPReceiveProtocol(describe = "批量收到消息", id = "0x01050F02", event = LPServerEvent.MESSAGE_PUSH_BATCH, body = LPBodyType.protobuf)
public class LPReceiveMessageBatch extends LPReceiveObject {

    @LPProtoParam(tag = 1, fieldType = WireFormat.FieldType.STRING)
    public String appid;

    @LPProtoParam(tag = 2, fieldType = WireFormat.FieldType.STRING)
    public String openid;

    /**
     * Repeated INT64 values are boxed as Long inside a List rather than kept in a long array.
     */
    @LPProtoParam(tag = 3, fieldType = WireFormat.FieldType.INT64 ,repeated = true)
    public List<Long> timestamps;

    @LPProtoParam(tag = 4, fieldType = WireFormat.FieldType.INT64 ,repeated = true)
    public List<Long> expires;

    @LPProtoParam(tag = 5, fieldType = WireFormat.FieldType.STRING ,repeated = true)
    public List<String> msgids;

    @LPProtoParam(tag = 6, fieldType = WireFormat.FieldType.STRING ,repeated = true)
    public List<String> msgs;
}
