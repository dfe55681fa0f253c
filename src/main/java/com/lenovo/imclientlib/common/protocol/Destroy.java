package com.lenovo.imclientlib.common.protocol;

/**
 * 销毁。做一些清理操作
 *
 */
public interface Destroy {

	/**
	 * 销毁。做一些清理操作
	 */
	public void destroy();
}
