/*
 * Body of the protobuf group-send request, id 0x00020101. One content, attachment and type serve
 * all receivers, while the receiver ids and the message ids go out as repeated fields.
 */
package com.lenovo.imsdk.pushclient.protocol.send;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;

import java.util.List;

@SendProtocol(id = "0x00020101", body = BodyType.protobuf, description = "群发消息")
public class SendMessageBatch extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String content;
    /**
     * A repeated field is written as one entry per list element.
     */
    @ProtoParam(tag = 2, fieldType = 2, repeated = true)
    public List<Long> ids;
    @ProtoParam(tag = 3, fieldType = 5, repeated = true)
    public List<String> msgIds;
    @ProtoParam(tag = 6, fieldType = 5)
    public String attachment;
    @ProtoParam(tag = 7, fieldType = 3)
    public int type;
}
