package com.lenovo.ideafriend.call.common;

/**
 * Feature switches of the dialer and call log. Like LenovoContactsFeature, the fields are not final
 * and can be changed while the app runs.
 */
public class CallFeature {
    /** The call log groups consecutive calls of one number into a row with a count. */
    public static boolean SUPPORT_GROUP_HEADER = true;

    /** The list menu of the newer style (same switch as LenovoContactsFeature's). */
    public static boolean SUPPORT_LIST_MENU_NEW_STYLE = false;

    /**
     * The call log's display style, an IdeaFriendMoreSettingsFragment.CalllogDisplayStyleType value
     * copied here by the settings screen; -1 until set.
     */
    public static int callogDisplayType = -1;
}
