package com.lenovo.imsdk.pushclient.message;

/**
 * 返回的结果代码
 * 
 */
public class RequestCode
{
	/**
	 * 处理成功
	 */
	public static final int OK = 0;
	
	/**
	 * 找不到push的服务包
	 */
	public static final int NOT_FOUND_SERVICE_APK = -1;
}
