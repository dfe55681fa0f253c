package com.lenovo.imclientlib.app;

import com.lenovo.imsdk.work.ServerEvent;

/**
 * Tells which server events a listener wants.
 */
public interface ServerMessageInterest {
	/**
	 * Returns true for each event this listener wants to be handed.
	 */
	boolean interestServerMessage(ServerEvent serverEvent);
}
