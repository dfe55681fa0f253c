/*
 * Registry of every protocol the client knows. Each constant binds a bean class, and
 * ProtocolManager builds one ProtocolConfig per constant by reflecting over that class's
 * annotations and fields. A protocol becomes decodable by id, or encodable, only once its class is
 * listed here. Whether a constant counts as outgoing depends on its class's annotation, not on its
 * name or the group it sits in.
 */
package com.lenovo.imsdk.pushclient.protocol;

import com.lenovo.imsdk.pushclient.protocol.in.ReceiveAddGroupMember;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveBeFriend;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveBeFriendX;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveExitGroup;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveGroupCreated;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveGroupMessage;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveMessage;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveOfflineMsgs;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageBatchResult;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSendMessageResult;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveStatus;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiveSystemMessage;
import com.lenovo.imsdk.pushclient.protocol.in.ReceiverOfflineStatus;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessage;
import com.lenovo.imsdk.pushclient.protocol.send.SendMessageBatch;
import com.lenovo.imsdk.pushclient.protocol.send.SendOfflineMsgsAck;
import com.lenovo.imsdk.pushclient.protocol.send.SendOfflineStatusAck;
import com.lenovo.imsdk.pushclient.protocol.send.SendStatus;
import com.lenovo.imsdk.pushclient.protocol.send.SendStatusAck;
import com.lenovo.imsdk.pushclient.protocol.send.SendSystemMessageAck;

public enum ProtocolEnum {
    /**
     * Outgoing beans. ProtobufEncoder finds their config through the SendProtocol id on the class.
     */
    sendMessage(SendMessage.class),
    sendStatus(SendStatus.class),
    sendMessageBatch(SendMessageBatch.class),
    sendStatusAck(SendStatusAck.class),
    sendOfflineStatus(SendOfflineMsgsAck.class),
    sendOfflineStatusAck(SendOfflineStatusAck.class),
    sendSystemMessageAck(SendSystemMessageAck.class),

    /**
     * Incoming beans. ProtobufDecoder finds them by the numeric id parsed from their annotation.
     * If two listed classes declare the same id, only the constant registered later stays
     * reachable by id.
     */
    receiveMessage(ReceiveMessage.class),
    receiveStatus(ReceiveStatus.class),
    receiveSendMessageResult(ReceiveSendMessageResult.class),
    receiveBeFriend(ReceiveBeFriend.class),
    receiveBeFriendX(ReceiveBeFriendX.class),
    receiveSendMessageBatchResult(ReceiveSendMessageBatchResult.class),
    receiveOfflineMsgs(ReceiveOfflineMsgs.class),
    receiveOfflineStatus(ReceiverOfflineStatus.class),
    receiveSystemMessage(ReceiveSystemMessage.class),
    receiveGroupCreated(ReceiveGroupCreated.class),
    receiveGroupMessage(ReceiveGroupMessage.class),
    receiveExitGroup(ReceiveExitGroup.class),
    receiveAddGroupMember(ReceiveAddGroupMember.class);

    /**
     * The class whose annotations and ProtoParam fields ProtocolConfig reflects over; decoded
     * values are also written into new instances of it.
     */
    private Class<? extends BaseProto> protoClass;

    ProtocolEnum(Class<? extends BaseProto> clz) {
        protoClass = clz;
    }

    public Class<? extends BaseProto> getProtoClass() {
        return protoClass;
    }
}
