/*
 * Callback interface whose implementers receive an Observable through update.
 */
package com.lenovo.ideafriend.mms.android.transaction;

public interface Observer {
    void update(Observable observable);
}
