/*
 * Body of the protobuf acknowledgement for offline messages, id 0x00050101. It has three repeated
 * fields, sender ids, message ids and statuses, under tags 2, 3 and 5, each list written one entry
 * per element.
 */
package com.lenovo.imsdk.pushclient.protocol.send;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;

import java.util.List;

@SendProtocol(id = "0x00050101", body = BodyType.protobuf, description = "离线消息回执")
public class SendOfflineMsgsAck extends BaseProto {
    @ProtoParam(tag = 2, fieldType = 2, repeated = true)
    public List<Long> senderIds;
    @ProtoParam(tag = 3, fieldType = 5, repeated = true)
    public List<String> msgIds;
    @ProtoParam(tag = 5, fieldType = 3, repeated = true)
    public List<Integer> statuses;
}
