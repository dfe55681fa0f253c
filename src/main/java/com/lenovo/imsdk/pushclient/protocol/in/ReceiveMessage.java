/*
 * Carries a single incoming protobuf message with its text, sender, msgId, timestamp, attachment,
 * type, sender phone string and chatType. Each field is bound by its @ProtoParam tag to a numbered
 * field of the body.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

/**
 * 接收消息
 */
@ReceiveProtocol(id = "0x00030102", body = BodyType.protobuf, description = "接收消息")
public class ReceiveMessage extends BaseProto {

    /**
     * chatType is declared first, yet it carries tag 9, the highest tag here. Its int type pairs
     * with fieldType 3.
     */
    @ProtoParam(tag = 9, fieldType = 3)
    public int chatType;
    @ProtoParam(tag = 1, fieldType = 5)
    public String message;
    @ProtoParam(tag = 2, fieldType = 2)
    public long senderId;
    @ProtoParam(tag = 3, fieldType = 5)
    public String msgId;
    @ProtoParam(tag = 4, fieldType = 2)
    public long timestamp;
    /**
     * attachment and senderPhoneStr are plain Strings, and this class leaves their contents
     * unparsed.
     */
    @ProtoParam(tag = 6, fieldType = 5)
    public String attachment;
    @ProtoParam(tag = 7, fieldType = 3)
    public int type;
    @ProtoParam(tag = 8, fieldType = 5)
    public String senderPhoneStr;

}
