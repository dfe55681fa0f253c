/*
 * Integer command codes the client puts in a Message's arg1 when posting to the push service; only
 * the heartbeat code is negative.
 */
package com.lenovo.imsdk.pushclient.message;

public class ClientCommand
{
	/** ***************************心跳包**************************** */
	public static final int HEARTBEAT = -2;
	/** ***************************客户端命令**************************** */
	//认证
	public static final int LENOVOIM_AUTH = 101;
	//发送IM消息
	public static final int SEND_IM = 105;
	//绑定IM推送
	public static final int BIND_IM = 107;
	//解除绑定IM推送
	public static final int UNBIND_IM = 108;

}
