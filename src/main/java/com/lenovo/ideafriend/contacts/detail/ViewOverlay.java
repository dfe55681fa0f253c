package com.lenovo.ideafriend.contacts.detail;

import android.view.View;

/**
 * Overlay placed over the detail view pager that can dim it and catch touches.
 */
public interface ViewOverlay {

    /**
     * Sets the alpha value of the overlay layer.
     *
     * @param value Value for set alpha.
     */
    void setAlphaLayerValue(float value);

    /**
     * Enables the touch interceptor above the view pager.
     *
     * @param listener Listener notified by the interceptor.
     */
    void enableTouchInterceptor(View.OnClickListener listener);

    /**
     * Removes the touch interceptor.
     */
    void disableTouchInterceptor();

}
