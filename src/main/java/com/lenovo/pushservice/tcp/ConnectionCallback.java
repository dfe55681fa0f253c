/*
 * Callbacks for a TCP connection's state: connected, connect failed, disconnected.
 */
package com.lenovo.pushservice.tcp;

/**
 * 连接状态回调
 */
public interface ConnectionCallback {
	void onConnected();

	void onConnectFail();

	void onDisconnect();
}
