/*
 * Lists the string identifiers for the places the feedback screens can be opened from. It also
 * holds three mutable static flags that any code in the process can read or set. The flags start
 * false, and nothing in this class changes them.
 */
package com.lenovo.feedback.constant;

/**
 * 反馈入口
 */
public class FeedbackEntry {

    public static final String ENTRY_NOTIFICATION_CENTER = "notificationcenter";

    public static final String ENTRY_FEEDBACK_REBOOT = "feedback-Reboot";

    public static final String ENTRY_ABOUT = "about";

    public static final String ENTRY_FEEDBACK_APPS_LIST = "feedback-Apps";

    public static final String ENTRY_FEEDBACK_BUG_TYPE_LIST = "feedback-BugType";

    public static final String ENTRY_UP = "up";

    public static final String ENTRY_NOTIFICATION_CENTER_LONG = "notificationcenter_long";

    public static final String ENTRY_CALLER_SELF = "callerself";

    public static final String ENTRY_INDEPENDENT_APP = "independent_application";

    /**
     * These flags are plain static fields with no synchronization, so their values live only for
     * the life of the process.
     */
    public static boolean IS_ENTRY_NOTIFICATION_CENTER = false;

    public static boolean IS_ENTRY_NOTIFICATION_CENTER_LONG = false;

    public static boolean IS_MY_FEEDBACK_PAD = false;
}
