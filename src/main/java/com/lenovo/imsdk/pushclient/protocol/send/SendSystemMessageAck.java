/*
 * Body of the protobuf acknowledgement of a system message, id 0x00070101. It carries only the
 * message id, under tag 1.
 */
package com.lenovo.imsdk.pushclient.protocol.send;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;

@SendProtocol(id = "0x00070101", body = BodyType.protobuf, description = "系统消息回执")
public class SendSystemMessageAck extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String msgId;
}
