/*
 * Declares an interface with no methods, used as the type of ItemViewRes.itemcallback.
 */
package com.lenovo.ideafriend.ideaUI;

public interface ItemCallback {

}
