/*
 * Receives a report on one sent message: an int result, a message text, the msgId and a boolean
 * online flag, bound to tags 1 to 4.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

@ReceiveProtocol(id = "0x00010102", body = BodyType.protobuf, description = "接收发送消息报告")
public class ReceiveSendMessageResult extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 3)
    public int result;
    @ProtoParam(tag = 2, fieldType = 5)
    public String message;
    @ProtoParam(tag = 3, fieldType = 5)
    public String msgId;
    @ProtoParam(tag = 4, fieldType = 4)
    @Deprecated
    public boolean online;

}
