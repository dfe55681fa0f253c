/*
 * A callback that receives each block of bytes read from the connection.
 */
package com.lenovo.pushservice.tcp;

/**
 * 收到数据的回调
 */
public interface ReceiveCallback {
	void onReceive(byte[] data);
}
