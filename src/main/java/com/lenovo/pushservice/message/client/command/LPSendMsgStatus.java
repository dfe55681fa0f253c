/*
 * Receipt command sending appid, openid and msgid as STRING fields 1 to 3. paramLost requires only
 * appid and msgid to be non-empty, so a receipt with openid null still passes.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(body = LPBodyType.protobuf, describe = "消息回执", id = "0x01040F01")
public class LPSendMsgStatus extends LPSendObject {
	@LPProtoParam(tag = 1, fieldType = FieldType.STRING)
	public String appid;
	@LPProtoParam(tag = 2, fieldType = FieldType.STRING)
	public String openid;
	@LPProtoParam(tag = 3, fieldType = FieldType.STRING)
	public String msgid;

	@Override
	public boolean paramLost() {
		return TextUtils.isEmpty(appid) || TextUtils.isEmpty(msgid);
	}
}
