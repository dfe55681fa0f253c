/*
 * Holds the data for the auth send command. Only token, as tag 1, goes into the protobuf body;
 * userid, ip and port are untagged and never encoded.
 */
package com.lenovo.pushservice.message.client.command;

import android.text.TextUtils;

import com.google.protobuf.WireFormat.FieldType;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPSendProtocol;

@LPSendProtocol(body=LPBodyType.protobuf, describe="鉴权", id="0x00010F01")
public class LPSendLenovoimAuth extends LPSendObject {

    @LPProtoParam(tag=1,fieldType=FieldType.STRING)
    public String token;

    public String userid;

    public String ip;

    public int port;

    @Override
    public boolean paramLost() {
        // Missing input means an empty token, ip or userid, or a port of zero or less.
        return TextUtils.isEmpty(token) || TextUtils.isEmpty(ip) || port <= 0 || TextUtils.isEmpty(userid);
    }

}
