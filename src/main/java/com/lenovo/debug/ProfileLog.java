/*
 * Times checkpoints inside a method. getInstance returns a profiler only when its flag is true,
 * and null otherwise; each profiler gets a global sequence number and a start time. Each log call
 * appends the current uptime and writes one info line made of ProjectLog.link's thread, class and
 * method text, the token, the time since the start and the time since the previous checkpoint. log
 * ignores null, so callers can pass the result of getInstance without checking it.
 */
package com.lenovo.debug;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

public final class ProfileLog {
    private static final String TAG = "ideafriend.ProfileLog";
    private static final String LOG_CLASS_NAME = "ProfileLog";
    private static final Object sProfileLock = new Object();
    private static int sProfileToken = 0;

    private ArrayList<Long> mTime;
    private String mClassName;
    private String mMethodName;
    private int mToken;

    public static final ProfileLog getInstance(boolean isDebugVersion,
            String className, String methodName) {
        ProfileLog profileLog = null;
        if (isDebugVersion) {
            profileLog = new ProfileLog();

            synchronized (sProfileLock) {
                // The token is incremented under the lock so profilers created on different
                // threads still get distinct numbers.
                sProfileToken++;
                profileLog.mToken = sProfileToken;
            }

            profileLog.mClassName = className;
            profileLog.mMethodName = methodName;

            profileLog.mTime = new ArrayList<Long>();
            profileLog.mTime.add(SystemClock.uptimeMillis());
        }
        return profileLog;
    }

    public static final void log(ProfileLog profile) {
        log(profile, (String[]) null);
    }

    public static final void log(ProfileLog profile, String... parameter) {
        if (profile != null) {
            long t2 = SystemClock.uptimeMillis();
            // The previous checkpoint is read before t2 is appended; with a start of 1000, a last
            // checkpoint at 1200 and now 1500, the line ends with (token.500.300).
            long t1 = profile.mTime.get(profile.mTime.size() - 1);
            long t0 = profile.mTime.get(0);
            profile.mTime.add(t2);

            String logString = ProjectLog.link(null, profile.mClassName, profile.mMethodName, parameter)
                    + "(" + profile.mToken + "."
                    + (t2 - t0) + "."
                    + (t2 - t1) + ")";

            Log.i(TAG, logString);
        }
    }
}
