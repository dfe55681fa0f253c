/*
 * Protobuf unbind command with appid and openid as STRING fields 1 and 2, while pkg stays out of
 * the body. paramLost checks only pkg, so empty appid and openid do not count as lost.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

/**
 * appid is filled from the bound client when the command is sent.
 */
@LPSendProtocol(body = LPBodyType.protobuf, describe = "解绑", id = "0x01030F01")
public class LPSendUnbindApp extends LPSendObject {
	@LPProtoParam(tag = 1, fieldType = FieldType.STRING)
	public String appid;
	@LPProtoParam(tag = 2, fieldType = FieldType.STRING)
	public String openid;
	public String pkg;

	@Override
	public boolean paramLost() {
		return TextUtils.isEmpty(pkg);
	}
}
