/*
 * Holds an incoming protobuf notice that its annotation describes as a new member joining a group.
 * Each public field is bound by its @ProtoParam tag to a numbered field of the message body.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

@ReceiveProtocol(id = "0x00040502", body = BodyType.protobuf, description = "新群成员加入通知")
public class ReceiveAddGroupMember extends BaseProto {

    /**
     * In these receive classes every long field carries fieldType 2, as gid, uid, fid and
     * timestamp do here; fname, the only String, uses fieldType 5.
     */
    @ProtoParam(tag = 1, fieldType = 2)
    public long gid;
    @ProtoParam(tag = 2, fieldType = 2)
    public long uid;
    @ProtoParam(tag = 3, fieldType = 2)
    public long fid;
    @ProtoParam(tag = 4, fieldType = 5)
    public String fname;
    @ProtoParam(tag = 5, fieldType = 2)
    public long timestamp;
}
