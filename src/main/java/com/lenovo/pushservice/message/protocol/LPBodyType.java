package com.lenovo.pushservice.message.protocol;

/**
 * 协议体类型: protobuf字段, 或没有协议体
 */
public enum LPBodyType {
	/**
	 * With none, the packet has no body and the class declares no LPProtoParam fields.
	 */
	protobuf, none
}
