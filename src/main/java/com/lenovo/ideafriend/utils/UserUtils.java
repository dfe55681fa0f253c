package com.lenovo.ideafriend.utils;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

/**
 * Checks for the secure zone: the private-space user that the phone keeps apart from the owner
 * (a profile of the owner's user).
 */
public class UserUtils {

    /**
     * True when the app runs inside the secure zone's profile.
     */
    public static boolean isSecureProfile(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // This is true in any managed profile. A missing UserManager counts as false.
        return um != null && um.isManagedProfile();
    }

    /**
     * True when the current user is the secure zone.
     */
    public static boolean isSecureZone(Context context) {
        return isSecureProfile(context);
    }

    /**
     * True when the phone has a secure zone.
     */
    public static boolean hasSecureUser(Context context) {
        // Any id from 0 up counts as present; only -1 means none.
        return getSecureZoneUserId(context) >= 0;
    }

    /**
     * The user id of the secure zone (the owner's other profile), -1 when there is none.
     */
    public static int getSecureZoneUserId(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um == null) {
            return -1;
        }
        UserHandle me = Process.myUserHandle();
        // The first profile that is not the calling user is taken. With several profiles, the list
        // order decides which.
        for (UserHandle profile : um.getUserProfiles()) {
            if (!profile.equals(me)) {
                return profile.getIdentifier();
            }
        }
        return -1;
    }
}
