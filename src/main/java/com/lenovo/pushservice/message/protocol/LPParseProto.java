/*
 * Implemented by the consumer of parsed packets; called once per finished LPWrapProtocol.
 */
package com.lenovo.pushservice.message.protocol;

/**
 * 协议包解析完成的回调
 */
public interface LPParseProto {
	void onParseProto(LPWrapProtocol proto);
}
