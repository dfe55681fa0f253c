/*
 * Holds the endpoints the feedback client talks to: one changeable service base, plus fixed
 * absolute URLs for package lists, uploads, feedback submission, queries, replies and icon
 * downloads.
 */
package com.lenovo.feedback.network;

public class ServerConfig {
	
	/**
	 * Not final, so code can point the app at a different service base at run time.
	 */
	public static String APP_SERVICE_HOST = "http://service-host.example/feedback-service"; 
    
    public static final String ALL_APK_LIST_URL = "http://203.0.113.10/feedback-service/common/package/list";
    
    public static final String UPLOAD_FILE_URL = "http://203.0.113.10:8081/feedback-service/feedback/upload/execute";
    
    /**
     * The only relative path here; callers must put a host in front of it.
     */
    public static final String LOGIN_URL = "/contact/sug/login";
    
    public static final String COMMIT_FEEDBACK_URL = "http://203.0.113.10:8081/feedback-service/feedback/operate/add";
    
    public static final String QUERY_FEEDBACK_URL = "http://203.0.113.10:8081/feedback-service/feedback/operate/list";
    
    public static final String QUERY_REPLY_URL = "http://203.0.113.10:8081/feedback-service/feedback/operate/rlist";
    
    public static final String REPLY_FEEDBACK_URL = "http://203.0.113.10:8081/feedback-service/feedback/operate/reply";
    
    public static final String QUERY_FEEDBACK_APPS_URL = "http://203.0.113.10:8081/feedback-service/feedback/operate/pkgNames";

    public static final String QUERY_FEEDBACK_TYPES_URL = "http://203.0.113.10:8081/feedback-service/feedback/operate/bugTypes";
    
    public static final String DOWNLAOD_APP_ICON_URL = "http://icon-host.example:9191/contact-service/appAvailable/";

}
