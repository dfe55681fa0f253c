/*
 * Carries an incoming protobuf group message: the message text, the gid it belongs to, the
 * senderId and a timestamp, bound to tags 1 to 4.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

@ReceiveProtocol(id = "0x00020502", body = BodyType.protobuf, description = "接收群消息")
public class ReceiveGroupMessage extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String message;
    @ProtoParam(tag = 2, fieldType = 2)
    public long gid;
    /**
     * senderId and timestamp are longs with fieldType 2, while message is the only String field.
     */
    @ProtoParam(tag = 3, fieldType = 2)
    public long senderId;
    @ProtoParam(tag = 4, fieldType = 2)
    public long timestamp;
}
