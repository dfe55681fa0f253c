/*
 * Numbers the event kinds that server messages map to. Negative values mark local pseudo-events
 * such as an unknown event or a heartbeat reply, and the 101xx range marks messages the server
 * pushes. Receive classes name their event through LPReceiveProtocol.
 */
package com.lenovo.pushservice.message.server;

public class LPServerEvent {
    public static final int UNKNOWN = -10001; // 未知事件

    public static final int HEARTBEAT_REPLY = -10002; // 客户端心跳消息回应
    // ***************************** 以下服务器主动推送给客户端消息
    public static final int AUTH_RESULT = 10101; // 认证结果

    public static final int BIND_APP_RESULT = 10102; // 绑定App结果 里面包含openid
    public static final int UNBIND_APP_RESULT = 10103; // 解绑App结果
    public static final int KICK_APP = 10104; // 被动解绑App

    public static final int MESSAGE_PUSH = 10105;

    public static final int IM_PUSH = 10106;

    public static final int SEND_IM_FAIL = 10107;
    /**
     * 10108 and 10109 are not used here, so the IM codes resume at 10110.
     */
    public static final int BIND_IM_RESULT = 10110; // 注册重连成功， 不回应id

    public static final int UNBIND_IM_RESULT = 10111; // 注销注册 不回应id

    public static final int KICK_IM = 10112;
    public static final int MESSAGE_PUSH_BATCH = 10113; // 批量透传消息

}
