/*
 * Single no-argument action, held by ItemViewRes as itemcallback.
 */
package com.lenovo.ideafriend.ideaUI.view;

public interface ItemCallback {
    void run();
}
