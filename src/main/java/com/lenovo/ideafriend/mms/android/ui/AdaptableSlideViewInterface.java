package com.lenovo.ideafriend.mms.android.ui;

/**
 * A special interface which has additional methods for adaptable.
 */
public interface AdaptableSlideViewInterface extends SlideViewInterface {
    /**
     * On size changed listener
     */
    public interface OnSizeChangedListener {
        /**
         * Called after the view was laid out.
         * 
         * @param width
         *            the new width.
         * @param height
         *            the new height.
         */
        void onSizeChanged(int width, int height);
    }

    /**
     * Set image region, have to call it before startVisualTimer and reset it
     * after view is created.
     * 
     * @param x
     *            x of image region origin
     * @param y
     *            y of image region origin
     * @param width
     *            image region width
     * @param height
     *            image region height
     */
    void setImageRegion(int x, int y, int width, int height);

    /**
     * Set video region, have to call it before startVisualTimer and reset it
     * after view is created.
     * 
     * @param x
     *            x of video region origin
     * @param y
     *            y of video region origin
     * @param width
     *            video region width
     * @param height
     *            video region height
     */
    void setVideoRegion(int x, int y, int width, int height);

    /**
     * Set text region, have to call it before startVisualTimer and reset it
     * after view is created.
     * 
     * @param x
     *            x of text region origin
     * @param y
     *            y of text region origin
     * @param width
     *            text region width
     * @param height
     *            text region height
     */
    void setTextRegion(int x, int y, int width, int height);

    /**
     * Sets the callback that will be called after the view was laid out.
     * 
     * @param l
     *            The callback that will run
     */
    void setOnSizeChangedListener(OnSizeChangedListener l);
}
