/*
 * Unbind-IM command whose body holds userid as STRING field 1; pkg is not sent. paramLost reports
 * lost when pkg or userid is null or empty.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(body = LPBodyType.protobuf, describe = "解绑IM", id = "0x02020F01")
public class LPSendUnbindIm extends LPSendObject {
	@LPProtoParam(tag = 1, fieldType = FieldType.STRING)
	public String userid;
	public String pkg;

	@Override
	public boolean paramLost() {
		return TextUtils.isEmpty(pkg) || TextUtils.isEmpty(userid);
	}
}
