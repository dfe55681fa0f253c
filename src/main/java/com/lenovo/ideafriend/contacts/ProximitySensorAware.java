package com.lenovo.ideafriend.contacts;

/**
 * Proximity sensor manager will check whether the phone is in call and ask to enable proximity
 * sensor. After that, when proximity sensor detect an object nearby, it will notify the activity to
 * turning off screen. Once the object is no longer near, it will notify activity to create the
 * screen on. The activity has to implement this interface in order to know when to show or not
 * show the dialpad.
 */
public interface ProximitySensorAware {

    /**
     * Called to inform the activity to disable the proximity sensor. The activity should not show
     * the dialpad.
     *
     * @param waitForFarState Whether to wait until the proximity sensor goes far.
     */
    void disableProximitySensor(boolean waitForFarState);

    /**
     * Called to inform the activity that it may enable the proximity sensor.
     */
    void enableProximitySensor();
}
