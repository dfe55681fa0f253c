package com.lenovo.imclientlib.common.protocol;

/**
 * 结果
 * 
 */
public interface Result {

	/**
	 * 结果
	 * 
	 * @param code
	 *            状态
	 * @param obj
	 *            结果对象
	 */
	public void onResult(int code, Object obj);

}
