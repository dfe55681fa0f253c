/*
 * Holds up to two drawables, the type icon and an optional video mark; set or clear replaces them
 * and asks for a new layout and redraw, then onMeasure and onDraw lay them side by side from left
 * to right.
 */
package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.CallLog.Calls;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.ideafriend.R;

/**
 * The icon of a call's type (incoming, outgoing, missed...) in the call lists and details,
 * followed by the video mark when the call was a video call.
 */
public class CallTypeIconsView extends View {
    /**
     * Null until set is called, and again after clear; a null drawable is skipped in both
     * measuring and drawing.
     */
    private Drawable mTypeIcon;
    private Drawable mVideoIcon;

    public CallTypeIconsView(Context context) {
        this(context, null);
    }

    public CallTypeIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        mTypeIcon = null;
        mVideoIcon = null;
        // Layout is requested because the size depends on the icons, so an emptied view measures
        // to zero width.
        requestLayout();
        invalidate();
    }

    /** Shows the icon of callType (a Calls.TYPE value); vtCall 1 adds the video mark. */
    public void set(int callType, int vtCall) {
        mTypeIcon = getResources().getDrawable(getCallTypeIcon(callType));
        // Any vtCall other than 1, including 0, shows no video mark.
        mVideoIcon = vtCall == 1 ? getResources().getDrawable(R.drawable.ic_video_call) : null;
        requestLayout();
        invalidate();
    }

    private static int getCallTypeIcon(int callType) {
        switch (callType) {
            case Calls.INCOMING_TYPE:
                return R.drawable.ic_call_incoming_holo_dark;
            case Calls.OUTGOING_TYPE:
                return R.drawable.ic_call_outgoing_holo_dark;
            case Calls.VOICEMAIL_TYPE:
                return R.drawable.ic_call_voicemail_holo_dark;
            case Calls.REJECTED_TYPE:
            case Calls.BLOCKED_TYPE:
                return R.drawable.ic_call_autorejected_holo_dark;
            case Calls.MISSED_TYPE:
            default:
                return R.drawable.ic_call_missed_holo_dark;
        }
    }

    /**
     * Width is the sum of the present icons' widths and height the tallest one: a 24x24 type icon
     * and a 30x20 video mark give 54x24, then resolveSize fits that to the parent's limits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (Drawable d : new Drawable[] { mTypeIcon, mVideoIcon }) {
            if (d != null) {
                width += d.getIntrinsicWidth();
                height = Math.max(height, d.getIntrinsicHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        for (Drawable d : new Drawable[] { mTypeIcon, mVideoIcon }) {
            if (d != null) {
                int right = left + d.getIntrinsicWidth();
                // Each icon is drawn at the top edge, starting where the previous one ended.
                d.setBounds(left, 0, right, d.getIntrinsicHeight());
                d.draw(canvas);
                left = right;
            }
        }
    }
}
