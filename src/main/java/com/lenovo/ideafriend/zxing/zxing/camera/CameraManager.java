package com.lenovo.ideafriend.zxing.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The scanner's camera side, as far as the viewfinder uses it: the framing rectangle, the square
 * in the middle of the screen where a code must be held (5/8 of the shorter screen side, kept
 * between 240 and 675 pixels), worked out once from the screen size.
 */
public final class CameraManager {
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 675;

    private final Context mContext;
    private Rect mFramingRect;

    public CameraManager(Context context) {
        mContext = context;
    }

    /** The rectangle on screen to hold the code in; null when the screen size is not known. */
    public synchronized Rect getFramingRect() {
        // It is worked out on the first call and cached. A later change of screen size does not
        // move it.
        if (mFramingRect == null) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            Point screen = new Point(metrics.widthPixels, metrics.heightPixels);
            if (screen.x <= 0 || screen.y <= 0) {
                return null;
            }
            // The multiply comes first to avoid truncating early. On 1080x1920, 1080*5/8 = 675. On
            // 720x1280 it is 450. On 320x480 it is 200, raised to 240.
            int size = Math.min(screen.x, screen.y) * 5 / 8;
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            // The square is centred. For example, on 720x1280 with size 450, left = 135 and top =
            // 415.
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            mFramingRect = new Rect(left, top, left + size, top + size);
        }
        return mFramingRect;
    }
}
