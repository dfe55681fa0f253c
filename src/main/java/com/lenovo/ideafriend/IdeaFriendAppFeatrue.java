package com.lenovo.ideafriend;

/**
 * The app's own feature switches.
 */
public class IdeaFriendAppFeatrue {
    /** Blacklist and call marks through the security centre (ZendeRen). */
    public static final boolean SUPPORT_ZENDEREN = true;
}
