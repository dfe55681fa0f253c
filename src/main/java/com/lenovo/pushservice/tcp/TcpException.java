/*
 * Checked exception that carries only an error message, passed to Exception.
 */
package com.lenovo.pushservice.tcp;

public class TcpException extends Exception {

	private static final long serialVersionUID = 5480812382363055832L;

	public TcpException(String errMsg) {
		super(errMsg);
	}
}
