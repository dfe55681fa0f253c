/*
 * Event codes the push service returns in a Message's arg1; ClientMessenger's handler has cases
 * for AUTH_RESULT, BIND_IM_RESULT, IM_PUSH, SEND_IM_FAIL and KICK_IM, but none for UNKNOWN or
 * HEARTBEAT_REPLY.
 */
package com.lenovo.imsdk.pushclient.message;

public class PushSeviceEvent
{
	//未知的异常
	public static final int UNKNOWN = -10001;
	/** ***************************心跳包**************************** */
	//心跳回包-10002
	public static final int HEARTBEAT_REPLY = -10002;
	/** ***************************服务端返回给客户端的事件**************************** */
	//认证结果
	public static final int AUTH_RESULT = 10101;
	//绑定结果
	public static final int BIND_IM_RESULT = 10110;
	//推送过来的im消息
	public static final int IM_PUSH = 10106;
	//send im消息失败
	public static final int SEND_IM_FAIL = 10107;
	//踢用户下线的cmd
	public static final int KICK_IM = 10112;
}
