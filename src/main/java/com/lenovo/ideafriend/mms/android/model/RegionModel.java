package com.lenovo.ideafriend.mms.android.model;

/**
 * The place of a slide's text, image or video on the screen, in pixels.
 */
public class RegionModel {
    /**
     * All fields are final, so one instance can be shared across slides. Width and height are
     * never checked.
     */
    private final int mLeft;
    private final int mTop;
    private final int mWidth;
    private final int mHeight;

    public RegionModel(int left, int top, int width, int height) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
