package com.lenovo.pushservice.message.server.event;

/**
 * 收到的IM协议包: 协议id与协议体, 由IM客户端解析
 */
public class LPReceiveIm {
	public int protoid;
	/**
	 * data stays undecoded here. The IM client parses it by protoid.
	 */
	public byte[] data;
}
