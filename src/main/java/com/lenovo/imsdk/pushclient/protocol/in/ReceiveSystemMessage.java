/*
 * Receives a message that the class comment calls a system message. It holds the text, senderId,
 * msgId, a long timestamp, a String msgTime and the sender's phone string.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

/**
 * 收到系统消息
 */
@ReceiveProtocol(id = "0x00070102", body = BodyType.protobuf, description = "接收系统状态")
public class ReceiveSystemMessage extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String message;
    @ProtoParam(tag = 2, fieldType = 2)
    public long senderId;
    @ProtoParam(tag = 3, fieldType = 5)
    public String msgId;
    /**
     * timestamp is a long under tag 4, while msgTime is a separate String under tag 6, and this
     * class does not relate the two.
     */
    @ProtoParam(tag = 4, fieldType = 2)
    public long timestamp;
    @ProtoParam(tag = 6, fieldType = 5)
    public String msgTime;
    @ProtoParam(tag = 7, fieldType = 5)
    public String senderPhoneStr;
}
