/*
 * Holds the data for the bind-app send command. Public fields marked with LPProtoParam become
 * protobuf body tags 1 to 3, and pkg has no tag, so it is never encoded.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(body=LPBodyType.protobuf, describe="绑定", id="0x01020F01")
public class LPSendBindApp extends LPSendObject{
	
	@LPProtoParam(tag=1, fieldType=FieldType.STRING)
	public String appid;
	
	@LPProtoParam(tag=2, fieldType=FieldType.STRING)
	public String openid;
	
	@LPProtoParam(tag=3, fieldType=FieldType.INT64)
	public long timestamp;

	public String pkg;

	@Override
	public boolean paramLost() {
		// Reports missing input when appid or pkg is null or empty; openid and timestamp are not
		// checked.
		return TextUtils.isEmpty(appid) || TextUtils.isEmpty(pkg);
	}
}
