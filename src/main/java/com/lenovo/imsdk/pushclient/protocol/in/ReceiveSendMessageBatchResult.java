/*
 * Receives a report, described as the result of a batch send, as three repeated fields: ids as
 * longs, rets as ints and msgIds as Strings.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

import java.util.List;

@ReceiveProtocol(id = "0x00020102", body = BodyType.protobuf, description = "接收群发结果报告")
public class ReceiveSendMessageBatchResult extends BaseProto {

    /**
     * ids, rets and msgIds are separate Lists. This class does not check that they are the same
     * length before anything pairs them by index.
     */
    @ProtoParam(tag = 1, fieldType = 2, repeated = true)
    public List<Long> ids;

    @ProtoParam(tag = 2, fieldType = 3, repeated = true)
    public List<Integer> rets;

    @ProtoParam(tag = 3, fieldType = 5, repeated = true)
    public List<String> msgIds;

}
