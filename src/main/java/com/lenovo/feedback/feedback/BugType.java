/*
 * Serializable record that pairs a bug-type key with a display name and an optional icon resource,
 * and also lists the known key values.
 */
package com.lenovo.feedback.feedback;

import java.io.Serializable;

public class BugType implements Serializable {

    /**
     * The fixed serial id lets earlier serialized instances still deserialize while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 8255486598078711473L;
    public static final String TYPE_REAL = "real";
    public static final String TYPE_SUGGEST = "suggest";
    public static final String TYPE_EXCEPTION = "exception";
    public static final String TYPE_REBOOT = "reboot";
    public static final String TYPE_POWER_MUCH = "power_much";
    public static final String TYPE_NOT_CALL = "not_call";
    public static final String TYPE_DATA_LOSE = "data_lose";
    public static final String TYPE_NOT_NET = "not_net";
    public static final String TYPE_NONE = "other_error";
    /**
     * FeedbackUtil compares this to FeedbackInfo.ftype to pick a display name; icon stays 0 when
     * the two-argument constructor is used.
     */
    public String type;
    public String name;
    public int icon;

    public BugType() {

    }

    public BugType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public BugType(String type, String name, int icon) {
        this.type = type;
        this.name = name;
        this.icon = icon;
    }

}
