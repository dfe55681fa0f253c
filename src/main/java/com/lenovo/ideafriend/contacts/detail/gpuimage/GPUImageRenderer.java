package com.lenovo.ideafriend.contacts.detail.gpuimage;

/**
 * How the detail header's picture is drawn: its zoom (1 is the picture filling the header) as
 * the header is pulled down.
 */
public class GPUImageRenderer {
    private float mScaleRatio = 1.0f;

    public void setScaleRatio(float scaleRatio) {
        mScaleRatio = scaleRatio;
    }

    public float getScaleRatio() {
        return mScaleRatio;
    }

    /** The header springs back (up or down): the picture goes back to its size. */
    public void resetScaleRatio(boolean autoScrollUp) {
        // Either way the zoom returns to 1. It shows at the view's next render.
        mScaleRatio = 1.0f;
    }
}
