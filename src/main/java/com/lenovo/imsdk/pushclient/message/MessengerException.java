/*
 * Checked exception that carries only a message string.
 */
package com.lenovo.imsdk.pushclient.message;

public class MessengerException extends Exception
{
	private static final long serialVersionUID = -4144941818886310303L;

	public MessengerException(String msg)
	{
		super(msg);
	}
}
