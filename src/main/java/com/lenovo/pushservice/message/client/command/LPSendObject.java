package com.lenovo.pushservice.message.client.command;

/**
 * 客户端发给服务器的指令
 */
public abstract class LPSendObject {
	/**
	 * @return 必需的参数是否缺失
	 */
	public abstract boolean paramLost();
}
