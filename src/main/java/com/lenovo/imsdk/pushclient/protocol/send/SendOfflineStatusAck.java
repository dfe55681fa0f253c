/*
 * Body of the protobuf acknowledgement for offline statuses, id 0x00060101. Repeated message ids
 * go under tag 1 and repeated statuses under tag 2, each list written one entry per element.
 */
package com.lenovo.imsdk.pushclient.protocol.send;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.SendProtocol;

import java.util.List;

@SendProtocol(id = "0x00060101", body = BodyType.protobuf, description = "离线状态回执")
public class SendOfflineStatusAck extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5, repeated = true)
    public List<String> msgIds;
    @ProtoParam(tag = 2, fieldType = 3, repeated = true)
    public List<Integer> statuses;
}
