/*
 * Checked exception that carries a message and is declared by both login methods.
 */
package com.lenovo.imsdk.work;

/**
 * 登录异常
 *
 */
public class LoginedException extends Exception {

	private static final long serialVersionUID = -7367841164932917754L;

	public LoginedException(String string) {
		super(string);
	}

}
