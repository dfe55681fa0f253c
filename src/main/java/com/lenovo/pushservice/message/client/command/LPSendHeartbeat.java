/*
 * Heartbeat command with no body; paramLost is always false because there is nothing to miss.
 */
package com.lenovo.pushservice.message.client.command;

import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(body = LPBodyType.none, describe = "心跳", id = "0x00020F01")
public class LPSendHeartbeat extends LPSendObject {
	@Override
	public boolean paramLost() {
		return false;
	}
}
