package com.lenovo.ideafriend;

/**
 * Build-time feature switches of the app. Each switch only says whether this build offers the
 * feature; whether the device can do it is still checked where it is used (e.g. ZendeRen also
 * needs IdeafriendAdapter.LenovoSecure.ENABLED).
 */
public final class IdeaFriendAppFeatrue {

    /** Number identification and blocking through the ZendeRen security service. */
    public static final boolean SUPPORT_ZENDEREN = true;

    /** Video calls through the Weaver app, which this build does not ship with. */
    public static final boolean SUPPORT_WEAVER_VIDEO = false;

    public static final class Mms {
        /** "Copy to SIM card" in the message menus. */
        public static final boolean SMS_COPY_TO_SIM_ENABLED = true;
    }
}
