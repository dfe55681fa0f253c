/*
 * String constants "in", "out" and "tip" for a message's type.
 */
package com.lenovo.lenovoim.model.bean;

public class IMType {
	public static final String IN = "in";
	public static final String OUT = "out";
    public static final String TIP = "tip";
   
}
