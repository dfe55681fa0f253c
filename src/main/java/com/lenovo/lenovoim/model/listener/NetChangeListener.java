/*
 * Single-method interface reporting whether the network is now connected.
 */
package com.lenovo.lenovoim.model.listener;

public interface NetChangeListener {
	void onChange(boolean isConnect);
	
}
