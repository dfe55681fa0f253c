/*
 * Carries an incoming protobuf notice, described as someone leaving a group. It holds a message
 * text plus gid, uid, count and timestamp, bound to tags 1 through 5 in declaration order.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

@ReceiveProtocol(id = "0x00030502", body = BodyType.protobuf, description = "接收退群通知")
public class ReceiveExitGroup extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String message;
    @ProtoParam(tag = 2, fieldType = 2)
    public long gid;
    @ProtoParam(tag = 3, fieldType = 2)
    public long uid;
    /**
     * count is read as a long like the other numeric fields, and this class attaches no further
     * meaning to it.
     */
    @ProtoParam(tag = 4, fieldType = 2)
    public long count;
    @ProtoParam(tag = 5, fieldType = 2)
    public long timestamp;
}
