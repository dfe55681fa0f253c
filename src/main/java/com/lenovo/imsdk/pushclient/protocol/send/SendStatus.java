/*
 * Body of the protobuf request that sends one message's status, id 0x00030101: the message id, an
 * int status and the sender's id, under tags 1 to 3.
 */
package com.lenovo.imsdk.pushclient.protocol.send;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;

@SendProtocol(id = "0x00030101", body = BodyType.protobuf, description = "发送消息状态")
public class SendStatus extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String msgId;
    @ProtoParam(tag = 2, fieldType = 3)
    public int status;
    @ProtoParam(tag = 3, fieldType = 2)
    public long senderId;
}
