/*
 * Checked exception without arguments; NetworkModel maps it to result -3.
 */
package com.lenovo.feedback.network;

public class ColseRequestException extends Exception {

    private static final long serialVersionUID = 1L;

	public ColseRequestException() {
		super();
	}
}
