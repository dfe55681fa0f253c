/*
 * Maps each protocol name to the class that describes it on the wire. That class's LPSendProtocol
 * or LPReceiveProtocol annotation is read at runtime and supplies the id string and the body type,
 * so the enum stores only the class. LPProtocolManager walks values() to build one
 * LPProtocolConfig per constant and indexes each config both by the constant and by its numeric
 * id.
 */
package com.lenovo.pushservice.message.protocol;

import com.lenovo.pushservice.message.client.command.LPSendBindApp;
import com.lenovo.pushservice.message.client.command.LPSendBindIm;
import com.lenovo.pushservice.message.client.command.LPSendHeartbeat;
import com.lenovo.pushservice.message.client.command.LPSendLenovoimAuth;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatus;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatusBatch;
import com.lenovo.pushservice.message.client.command.LPSendUnbindApp;
import com.lenovo.pushservice.message.client.command.LPSendUnbindIm;
import com.lenovo.pushservice.message.server.event.LPReceiveAuthResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindAppResult;
import com.lenovo.pushservice.message.server.event.LPReceiveBindImResult;
import com.lenovo.pushservice.message.server.event.LPReceiveHeartbeat;
import com.lenovo.pushservice.message.server.event.LPReceiveKickApp;
import com.lenovo.pushservice.message.server.event.LPReceiveKickIm;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.server.event.LPReceiveMessageBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveServerChange;
import com.lenovo.pushservice.message.server.event.LPReceiveUnbindAppResult;

/**
 * 协议枚举，每项对应一个带有发送或接收协议注解的协议类
 */
public enum LPProtocolEnum {
    /**
     * Declaration order matters: if two classes yield the same protocol id, the later constant
     * replaces the earlier one in LPProtocolManager's id index.
     */
    sendLogin(LPSendLenovoimAuth.class), // 认证
    receiveLogin(LPReceiveAuthResult.class),
    sendHeartbeat(LPSendHeartbeat.class),
    receiveHeartbeat(LPReceiveHeartbeat.class),
    sendBind(LPSendBindApp.class),
    receiveBindResult(LPReceiveBindAppResult.class),
    sendUnbind(LPSendUnbindApp.class),
    receiveUnbindResult(LPReceiveUnbindAppResult.class),
    receiveUnbind(LPReceiveKickApp.class),
    receiveMessage(LPReceiveMessage.class),
    receiveMessageBatch(LPReceiveMessageBatch.class),
    sendMsgStatus(LPSendMsgStatus.class),
    sendMsgStatusBatch(LPSendMsgStatusBatch.class),
    sendBindIm(LPSendBindIm.class),
    receiveBindImResult(LPReceiveBindImResult.class),
    sendUnbindIm(LPSendUnbindIm.class),
    receiveUnbindIm(LPReceiveKickIm.class),
    receiveServerChange(LPReceiveServerChange.class);

    /**
     * The annotated command or event class; it is set once in the constructor and never
     * reassigned.
     */
    private Class<?> protocolClass;

    private LPProtocolEnum(Class<?> protocolClass) {
        this.protocolClass = protocolClass;
    }

    public Class<?> getProtocolClass() {
        return protocolClass;
    }

    /**
     * This works only because both annotations have RUNTIME retention. It returns false both for
     * receive classes and for a class that carries neither annotation.
     */
    public boolean isSendProtocol() {
        return protocolClass.getAnnotation(LPSendProtocol.class) != null;
    }

    /**
     * Returns null when the class has no LPSendProtocol annotation, so check isSendProtocol first.
     */
    public LPSendProtocol getSend() {
        return protocolClass.getAnnotation(LPSendProtocol.class);
    }

    /**
     * Returns null for send-side classes, which carry LPSendProtocol instead.
     */
    public LPReceiveProtocol getReceiveProtocol() {
        return protocolClass.getAnnotation(LPReceiveProtocol.class);
    }
}
