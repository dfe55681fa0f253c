/*
 * Not an LPSendObject: it has no protocol annotation and no paramLost check.
 */
package com.lenovo.pushservice.message.client.command;

/**
 * IM发送的消息: 客户端已编码好的协议id与协议体, 服务只透传
 */
public class LPSendIm {
	public int protoid;
	public byte[] data;
	public String pkg;
	public String userid;
}
