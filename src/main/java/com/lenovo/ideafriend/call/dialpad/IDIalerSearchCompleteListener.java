/*
 * Callback with a single no-argument method that is invoked when a dialer search finishes.
 */
package com.lenovo.ideafriend.call.dialpad;

public interface IDIalerSearchCompleteListener {
    public void onSearchComplete();
}
