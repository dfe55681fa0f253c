/*
 * Carries an incoming protobuf notice, described as a newly added friend, holding four repeated
 * String fields and one timestamp. Each repeated tag is gathered into its own List.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

import java.util.List;

@ReceiveProtocol(id = "0x00060302", body = BodyType.protobuf, description = "新增好友X")
public class ReceiveBeFriendX extends BaseProto {

    /**
     * fids, phones, names and icons are separate repeated tags. Nothing in this class checks that
     * the lists have equal lengths, so code that pairs entries by index should check the sizes
     * first.
     */
    @ProtoParam(tag = 1, fieldType = 5, repeated = true)
    public List<String> fids;

    @ProtoParam(tag = 2, fieldType = 5, repeated = true)
    public List<String> phones;
    @ProtoParam(tag = 3, fieldType = 5, repeated = true)
    public List<String> names;
    @ProtoParam(tag = 4, fieldType = 5, repeated = true)
    public List<String> icons;
    @ProtoParam(tag = 5, fieldType = 2)
    public long timestamp;
}
