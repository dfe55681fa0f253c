/*
 * Declares three no-argument callbacks named after activity lifecycle steps.
 */
package com.lenovo.lenovoabout.ui;

public interface ActivityCallback
{
    void onCreate();

    void onResume();

    void onPause();
}
