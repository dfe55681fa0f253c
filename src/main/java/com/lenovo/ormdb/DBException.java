/*
 * Checked exception carrying either a message or an underlying cause.
 */
package com.lenovo.ormdb;

public class DBException extends Exception {
	private static final long serialVersionUID = -8641872930024781670L;

	public DBException(String msg) {
		super(msg);
	}
	
	public DBException(Throwable t) {
		super(t);
	}
}
