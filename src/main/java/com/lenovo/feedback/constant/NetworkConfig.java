/*
 * Builds every feedback server address from one root and port at class load time. It also fixes
 * the request timeouts and the status codes that network results are reported with. getUrl lets an
 * app move every derived URL to another host through a manifest meta-data entry, without changing
 * these constants.
 */
package com.lenovo.feedback.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class NetworkConfig {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    // 接口地址
    public static final String HTTP_ROOT = "http://fb-server.example";
    /**
     * The port is empty, so each URL is just the root followed by its path.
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


    /**
     * The feedbackWeb calls and the terms page go to one server: the manifest meta-data
     * "lenovo:FeedbackWebHost" (e.g. http://127.0.0.1:8090) takes the place of the scheme and
     * host of url. Without it url is kept as it is.
     */
    public static String getUrl(Context context, String url) {
        String host = null;
        // Any failure to read the package's meta-data is swallowed, and host stays null, so the
        // URL is returned unchanged.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                host = info.metaData.getString("lenovo:FeedbackWebHost");
            }
        } catch (Exception e) {
        }
        if (host == null || host.length() == 0) {
            return url;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        // The search starts just past "://", so the first slash found begins the path. If there is
        // no path, only the host is returned.
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return host + (slash < 0 ? "" : url.substring(slash));
    }
}
