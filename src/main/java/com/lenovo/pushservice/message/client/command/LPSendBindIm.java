/*
 * Protobuf bind command carrying token as STRING field 1; pkg and userid have no LPProtoParam.
 * paramLost still requires all three, so an empty pkg or userid marks the command as lost even
 * with a valid token.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

/**
 * Only the token goes into the body; the server knows the user by it.
 */
@LPSendProtocol(body = LPBodyType.protobuf, describe = "绑定IM", id = "0x02010F01")
public class LPSendBindIm extends LPSendObject {
	@LPProtoParam(tag = 1, fieldType = FieldType.STRING)
	public String token;
	public String pkg;
	public String userid;

	@Override
	public boolean paramLost() {
		return TextUtils.isEmpty(pkg) || TextUtils.isEmpty(token) || TextUtils.isEmpty(userid);
	}
}
