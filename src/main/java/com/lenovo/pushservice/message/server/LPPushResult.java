/*
 * Carries the outcome of a push operation as a numeric code in ret and a text to show in msg.
 * Codes are negative for local and client failures, zero for success, and 1007 for a wrong user
 * name or password.
 */
package com.lenovo.pushservice.message.server;

public class LPPushResult {

    public static final int NOT_IM_AUTH = -27; // 没有im信道的权限
    public static final int DATA_ERROR = -25;// 网页上传的数据错误
    public static final int USER_CANCEL = -24; // 用户主动取消操作，
    public static final int SERVER_KICK = -22;
    public static final int PARAMS_DEFECT = -26; // 参数缺少

    public static final int OK = 0; // OK
    public static final int NET_ERROR = -3; // 网络错误
    public static final int UNKNOWN = -1; // 未知错误
    public static final int TIMEOUT = -2; // 超时
    public static final int PASS_ERROR = 1007;// 用户名或密码错误
    public int ret;// 返回码
    public String msg;// 返回需要弹出的字符串信息

    public LPPushResult(int retUrl, String msgUrl) {
        ret = retUrl;
        msg = msgUrl;
    }

    /**
     * Pairs NET_ERROR with a fixed no-network text, for callers that need a failure result when no
     * server reply exists.
     */
    public static LPPushResult getDefaultErrorResult() {
        return new LPPushResult(NET_ERROR, "无网络或连接中断");
    }

}
