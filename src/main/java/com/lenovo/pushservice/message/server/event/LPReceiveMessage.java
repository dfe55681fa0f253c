/*
 * Holds one pushed message decoded from a protobuf body. Its annotation binds it to protocol id
 * 0x01020F02 and event MESSAGE_PUSH, and each field's tag and wire type say where its value sits
 * in the body. LPServerMessageHandler hands the object to processReceiveMessage.
 */
package com.lenovo.pushservice.message.server.event;

import com.google.protobuf.WireFormat;
import com.lenovo.pushservice.message.protocol.LPBodyType;
import com.lenovo.pushservice.message.protocol.LPProtoParam;
import com.lenovo.pushservice.message.protocol.LPReceiveProtocol;
import com.lenovo.pushservice.message.server.LPServerEvent;

@LPReceiveProtocol(describe = "收到消息", id = "0x01020F02", event = LPServerEvent.MESSAGE_PUSH, body = LPBodyType.protobuf)
public class LPReceiveMessage extends LPReceiveObject {

   @LPProtoParam(tag = 1, fieldType = WireFormat.FieldType.STRING) 
   public  String appid;
   @LPProtoParam(tag = 2, fieldType = WireFormat.FieldType.STRING) 
   public  String openid;
   /**
    * The INT64 values are held as Java long, so their full 64-bit range fits.
    */
   @LPProtoParam(tag = 3, fieldType = WireFormat.FieldType.INT64) 
   public  long timestamp;
   @LPProtoParam(tag = 4, fieldType = WireFormat.FieldType.INT64) 
   public  long expire; 
   @LPProtoParam(tag = 5, fieldType = WireFormat.FieldType.STRING) 
   public  String msgid;
   @LPProtoParam(tag = 6, fieldType = WireFormat.FieldType.STRING) 
   public  String msg;
}
