package com.lenovo.feedback.constant;

public class NetworkConfig {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    // 接口地址
    public static final String HTTP_ROOT = "http://fb-server.example";
    /**
     * Empty, so every URL below is built as HTTP_ROOT plus its path with no port.
     */
    public static final String HTTP_PORT = "";

    public static final String REGISTER_PUSH_URL = HTTP_ROOT
            + HTTP_PORT
            + "/feedbackWeb/register";

    public static final String NewReply_Notify_URL = HTTP_ROOT
            + HTTP_PORT
            + "/feedbackWeb/replied";

    public static final String NEW_REPLY_URL = HTTP_ROOT
            + HTTP_PORT
            + "/feedbackWeb/newReply";

    public static final String REPLYINFO_DELETE = HTTP_ROOT + HTTP_PORT
            + "/feedbackWeb/hide";


    public static final String SERVICE_TIPS_URL = "http://service-tips.example" +
            "/lenovo-bless/common/service";

    public static final int COMM_TYPE = 1;

    /**
     * Timeouts are in milliseconds: 10 s to connect, 60 s for the response.
     */
    public static final int REQUEST_TIMEOUT = 10000;

    public static final int RESPONSE_TIMEOUT = 60000;

    public static final String ENCODE = "utf-8";

    // SECTION: http status
    public static final int RIGHT_CODE = 0;

    public static final int OTHER_ERROR = -1;

    public static final int TIMEOUT_ERROR = -2;

    public static final int FORCE_CLOSE = -3;

    // SECTION: task url
    public static final String UPDATE_MODULE_REQUEST_URL = NetworkConfig.HTTP_ROOT
            + NetworkConfig.HTTP_PORT + "/feedbackWeb/script/module.txt";

}
