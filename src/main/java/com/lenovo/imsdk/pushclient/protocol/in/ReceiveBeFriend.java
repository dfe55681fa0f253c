/*
 * Carries an incoming protobuf notice, described as a newly added friend, as an ids String under
 * tag 1 and a long timestamp under tag 2.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

@ReceiveProtocol(id = "0x00040302", body = BodyType.protobuf, description = "新增好友")
public class ReceiveBeFriend extends BaseProto {
    /**
     * ids arrives as one String, not a list; this class does not split or parse it.
     */
    @ProtoParam(tag = 1, fieldType = 5)
    public String ids;
    @ProtoParam(tag = 2, fieldType = 2)
    public long timestamp;

}
