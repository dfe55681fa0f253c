/*
 * Serializable holder for one feedback entry, filled from a server message by
 * QueryFeedbackRequest: message body and ids, user details, label values, picture URLs and device
 * details taken from the message extra.
 */
package com.lenovo.feedback.network.feedback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackInfo implements Serializable {
    public static final String EXT_VERSION_TYPE = "vertype";
    public static final String PACKAGE_NONE = "none";

    private static final long serialVersionUID = 3556787510896003479L;
    public String fuid;
    public String fname;
    public String fid;
    public String fphone;
    public String femail;
    public String fmsg;
    public String ftype;
    public String fLoginType;
    public String pkgName;
    public ArrayList<ImageInfo> images;
    public long ftime;
    public long latestReplyTime;
    public String log;
    public String versionName;
    public String fVersionName;
    public int versionCode;
    /**
     * Label entries left over after the known keys have been taken out.
     */
    public HashMap<String, String> ext;
    public boolean bVoteSelf;
    public int vote;
    public String resolution;
    public String model;
    public String softwareVersion;
    public String hardwareVersion;
    public String appName;
    public String source;
    public String isBuiltIn;
}
