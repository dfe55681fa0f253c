package com.lenovo.pluginframework.beans;

/**
 * Action相关定义。
 */
public class Action {
	
	/**
	 * 请求图片的action。
	 */
	public static final String ACTION_REQUEST_IMAGE = "com.lenovo.pluginframework.action_request_image"; 

}
