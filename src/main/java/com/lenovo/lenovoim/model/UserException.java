/*
 * Checked exception that carries only a message string.
 */
package com.lenovo.lenovoim.model;

public class UserException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserException(String msg) {
		super(msg);
	}

}
