/*
 * Plain mutable holder pairing a result code with its message text.
 */
package com.lenovo.imsdk.pushclient.message;

/**
 * push业务返回结构体
 * 
 */
public class PushResult
{
	public PushResult(int ret,String msg)
	{
		this.ret = ret;
		this.msg = msg;
	}
	
	public int ret;
	public String msg;
}
