package com.lenovo.imsdk.gconst;

/**
 * 服务端返回码
 */
public class ServerCode {
    //成功
    public static final int OK = 0;
    //未知异常
    public final static int UNKNOWN_ERROR = -1;
    //连接超时
    public final static int TIMEOUT = -2;
    //网络请求错误或断开
    public final static int NET_ERROR = -3;
    //解析错误
    public final static int PARSE_ERROR = -4;
    //鉴权失败
    public static final int AUTH_FAIL = -21;
    //被服务端踢出
    public final static int SERVER_KICK = -22;
    //被其他端踢出
    public final static int OTHER_KICK = -23;
    //登录失败
    public static final int LOGIN_FAIL = -201;
    //登录次数超过限制
    public static final int NUM_OUT = -202;
    //MD5校验错误
    public static final int MD5_ERROR = -203;
    //服务端数据为null
    public static final int SERVER_DATA_EMPTY = -204;

    //未登录，需要补全登录信息
    public static final int NOT_LOGIN = 1000;
    //未登录，需要重新登陆进行鉴权并补全信息
    public final static int TOKEN_EXPIRED = 1001;
    //应用非法
    public final static int APP_ILLEGAL = 1005;
    //未登录，需要在移动端进行登陆
    public final static int NOT_SP_DOWN = 1019;
    //在其它终端登录，代表被其它终端踢出
    public final static int FRIEND_NOT_LOGIN = 1008;
    //密码错误或被服务端禁用
    public final static int PASS_ERROR = 1007;

    //离线，消息已发送
    public static final int OFFLINE_SENT = 200;
}
