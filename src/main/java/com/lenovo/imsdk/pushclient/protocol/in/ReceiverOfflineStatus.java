/*
 * Receives offline status updates as two repeated fields: a List of msgId Strings and a List of
 * int statuses.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

import java.util.List;

@ReceiveProtocol(id = "0x00060102", body = BodyType.protobuf, description = "接收离线状态")
public class ReceiverOfflineStatus extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5, repeated = true)
    public List<String> msgIds;
    /**
     * statuses is filled apart from msgIds. Nothing here checks that the two lists line up in
     * length before they are paired by index.
     */
    @ProtoParam(tag = 2, fieldType = 3, repeated = true)
    public List<Integer> statuses;
}
