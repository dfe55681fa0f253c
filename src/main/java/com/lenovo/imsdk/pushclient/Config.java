/*
 * Holds one mutable static flag, true by default, read as a process-wide setting.
 */
package com.lenovo.imsdk.pushclient;

public class Config
{
	//是否是服务的jar
	public static boolean isServiceJar = true;
}
