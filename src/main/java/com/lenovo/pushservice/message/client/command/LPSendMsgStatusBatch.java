/*
 * Holds the data for the batch message-receipt command: appid, openid and a list of message ids,
 * tagged as protobuf fields 1 to 3, with the list marked repeated.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;
import com.lenovo.pushservice.util.LPCollectionUtil;

import java.util.List;

@LPSendProtocol(body = LPBodyType.protobuf, describe = "批量消息回执", id = "0x01050F01")
public class LPSendMsgStatusBatch extends LPSendObject {

    @LPProtoParam(tag = 1, fieldType = FieldType.STRING)
    public String appid;

    @LPProtoParam(tag = 2, fieldType = FieldType.STRING)
    public String openid;

    /**
     * LPProtocolConfig copies repeated = true into the FieldDescriptorType it builds for tag 3,
     * which tells serialization that this tag holds a list.
     */
    @LPProtoParam(tag = 3, fieldType = FieldType.STRING, repeated = true)
    public List<String> msgids;


    @Override
    public boolean paramLost() {
        // Missing input means an empty appid or a msgids list that LPCollectionUtil reports as
        // empty; openid is not checked.
        return TextUtils.isEmpty(appid)
                || LPCollectionUtil.isEmpty(msgids);
    }
}
