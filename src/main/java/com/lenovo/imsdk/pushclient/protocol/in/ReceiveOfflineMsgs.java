/*
 * Receives a batch of offline messages as seven repeated protobuf fields, one List per attribute.
 * The attributes match the single-message fields in ReceiveMessage, without chatType.
 */
package com.lenovo.imsdk.pushclient.protocol.in;

import com.lenovo.imsdk.pushclient.protocol.BaseProto;
import com.lenovo.imsdk.pushclient.protocol.BodyType;
import com.lenovo.imsdk.pushclient.protocol.ProtoParam;
import com.lenovo.imsdk.pushclient.protocol.ReceiveProtocol;

import java.util.List;

@ReceiveProtocol(id = "0x00050102", body = BodyType.protobuf, description = "接收离线消息")
public class ReceiveOfflineMsgs extends BaseProto {
    /**
     * The lists are filled independently. Nothing in this class ties their lengths together, so
     * any code that reads the i-th message across the lists should check the sizes.
     */
    @ProtoParam(tag = 1, fieldType = 5, repeated = true)
    public List<String> messages;
    /**
     * Repeated numeric tags use boxed List<Long> and List<Integer>, because Java generics cannot
     * hold primitives.
     */
    @ProtoParam(tag = 2, fieldType = 2, repeated = true)
    public List<Long> senderIds;
    @ProtoParam(tag = 3, fieldType = 5, repeated = true)
    public List<String> msgIds;
    @ProtoParam(tag = 4, fieldType = 2, repeated = true)
    public List<Long> timestamps;
    @ProtoParam(tag = 6, fieldType = 5, repeated = true)
    public List<String> attachments;
    @ProtoParam(tag = 7, fieldType = 3, repeated = true)
    public List<Integer> types;
    @ProtoParam(tag = 8, fieldType = 5, repeated = true)
    public List<String> senderPhoneStrs;
}
