/*
 * Declares an interface with no methods, which AdapterLayout implements.
 */
package com.lenovo.ideafriend.discovery.ui;

public interface AdapterScrollView {

}
