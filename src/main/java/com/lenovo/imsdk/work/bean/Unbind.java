package com.lenovo.imsdk.work.bean;

/**
 * The Class Unbind.
 */
public class Unbind {
	
	/** The ret. */
	public int ret;
	
	/** The reason. */
	public String reason;

}
