package com.lenovo.imsdk.work;

/**
 * 申请认证返回码
 */

public class RequestCode {
	/**
	 * The same value that startWork returns when the service package is missing.
	 */
	public static final int NOT_FOUND_SERVICE_APK = -1;//未找到com.lenovo.cloud.service包
    public static final int OK = 0;//成功返回码
}
