/*
 * Gathers the shared string keys used to pass entry, package, app, bug type, module type, update
 * time, tip URL and version values between components. It also holds the names of the module-type
 * and feedback-message JSON files.
 */
package com.lenovo.feedback.constant;

public class ConstantValue {

    public static final String BUNDLE_ENTRY = "entry";
    public static final String BUNDLE_PKG_NAME = "pkgname";
    public static final String BUNDLE_APP_NAME = "appName";

    public static final String BUNDLE_BUG_TYPE = "bugType";
    public static final String BUNDLE_BUG_MODULE_TYPE = "bugModuleType";
    public static final String BUNDLE_UPDATE_TIME = "update_time";
    public static final String BUNDLE_TIP_URL = "tip_url";

    public static final String BUNDLE_VERSION_NAME = "version_name";
    public static final String BUNDLE_VERSION_CODE = "version_code";
    public static final String BUNDLE_VERSION_TYPE = "version_type";

    /**
     * Both file names begin with a dot, which on Android storage marks them as hidden files.
     */
    public static final String MODULE_TYPE_JSON_FILE = ".modules.json";

    public static final String FEEDBACK_MESSAGES_JSON_FILE = ".fb_message.json";
}
