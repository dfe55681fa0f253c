/*
 * Integer error codes for developers using the SDK, in the 1000–1250 range. Implementing
 * HttpStatus makes the standard HTTP status constants (100–599) reachable through ErrorCode too,
 * so both kinds of code share one int space without overlap.
 */
package com.lenovo.RPSFeedback.sdk.api;

import org.apache.http.HttpStatus;

/**
 * <p>提供给其他开发人员的错误码
 *
 */
public final class ErrorCode implements HttpStatus {
    /**
     * <h1>未知错误</h1>
     */

    public static final int ERROR_SERVER_UNKNOWN = 1000;
    /**
     * <h1>输入JSON语法错误，无法解析</h1>
     */
    public static final int ERROR_JSON_SYNTAX = 1010;
    /**
     * <h1>写文件失败</h1>
     */
    public static final int ERROR_FILE_STORE = 1030;
    
    /**
     * <h1>找不到messageID</h1>
     */
    public static final int ERROR_CANT_FIND_MESSAGE_ID = 1100;
    /**
     * <h1>客户端协议</h1>
     */
    public static final int ERROR_CLIENT_PROTOCOL = 1200;
    /**
     * <h1>发送信息失败</h1>
     */
    public static final int ERROR_SEND_MESSAGE_FAIL = 1210;
    /**
     * <h1>查询信息失败</h1>
     */
    public static final int ERROR_QUERY_MESSAGE_FAIL = 1220;
    /**
     * <h1>解析查询返回结果失败</h1>
     */
    public static final int ERROR_PARSE_RESPONSE = 1230;
    /**
     * <h1>不支持的编码</h1>
     */
    public static final int ERROR_UNSUPPORTED_ENCODEING = 1231;
    /**
     * Client-side JSON syntax error, kept apart from ERROR_JSON_SYNTAX (1010). Its value 1250
     * follows ERROR_FILE_NOT_FOUND (1240), so declaration order does not track numeric order.
     */
    public static final int ERROR_CLIENT_JSON_SYNTAX = 1250;

    /**
     * <h1>上传文件不存在错误</h1>
     */
    public static final int ERROR_FILE_NOT_FOUND = 1240;


}
