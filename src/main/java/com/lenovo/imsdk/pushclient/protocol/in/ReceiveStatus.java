/*
 * Carries an incoming protobuf status update that pairs a msgId String under tag 1 with an int
 * status under tag 2.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

@ReceiveProtocol(id = "0x00040102", body = BodyType.protobuf, description = "接收状态")
public class ReceiveStatus extends BaseProto {
    @ProtoParam(tag = 1, fieldType = 5)
    public String msgId;
    /**
     * status is a raw int. This class gives no mapping of its values.
     */
    @ProtoParam(tag = 2, fieldType = 3)
    public int status;
}
