/*
 * Integer status codes for a message, numbered in sequence from PENDING at 101 to OFFLINE at 106.
 */
package com.lenovo.lenovoim.model.bean;

public class IMStatus {
	public static final int PENDING = 101;
	public static final int SENT = 102;
	public static final int FAIL = 103;
	public static final int RECEIVE = 104;
	public static final int READ = 105;
	public static final int OFFLINE = 106;

}
