package com.android.phone.common;

import android.graphics.Point;

/**
 * Stand-in for AOSP phone-common's com.android.phone.common.TouchPointManager (not in the SDK):
 * one process-wide holder of the last touch point on screen, which the main screen records and
 * the outgoing-call intent passes on to the in-call screen. Only the members the app calls.
 */
public class TouchPointManager {
    private static final TouchPointManager sInstance = new TouchPointManager();

    private final Point mPoint = new Point();

    private TouchPointManager() {
    }

    public static TouchPointManager getInstance() {
        return sInstance;
    }

    public Point getPoint() {
        return mPoint;
    }

    public void setPoint(int x, int y) {
        mPoint.set(x, y);
    }
}
