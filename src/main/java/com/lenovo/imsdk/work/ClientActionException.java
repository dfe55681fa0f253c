/*
 * Checked exception that carries only a message and is thrown by ClientAction operations.
 */
package com.lenovo.imsdk.work;

/**
 * 外部功能异常时抛出此异常
 *
 */

public class ClientActionException extends Exception {

	private static final long serialVersionUID = -511358355097513886L;

	public ClientActionException(String string) {
		super(string);
	}

}
