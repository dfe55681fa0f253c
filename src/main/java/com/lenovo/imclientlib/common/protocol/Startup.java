package com.lenovo.imclientlib.common.protocol;

/**
 * 启动
 * 
 * 
 */
public interface Startup {
	/**
	 * 启动
	 */
	public void startup();
}
