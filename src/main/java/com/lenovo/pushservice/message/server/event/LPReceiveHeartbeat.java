/*
 * Heartbeat reply mapped to HEARTBEAT_REPLY; its body type is none, so it declares no fields.
 */
package com.lenovo.pushservice.message.server.event;

import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

@LPReceiveProtocol(describe = "心跳回应", id = "0x00020F02", event = LPServerEvent.HEARTBEAT_REPLY, body = LPBodyType.none)
public class LPReceiveHeartbeat extends LPReceiveObject {
}
