/*
 * Body of the protobuf send-message request, id 0x00010101: content, target, msgId, attachment and
 * type. On the wire each value is identified by the tag in its annotation, not by field order.
 */
package com.lenovo.imsdk.pushclient.protocol.send;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;

@SendProtocol(id = "0x00010101", body = BodyType.protobuf, description = "发送消息")
public class SendMessage extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String content;
    @ProtoParam(tag = 2, fieldType = 2)
    public long target;
    @ProtoParam(tag = 3, fieldType = 5)
    public String msgId;
    @ProtoParam(tag = 6, fieldType = 5)
    public String attachment;
    @ProtoParam(tag = 7, fieldType = 3)
    public int type;
}
