/*
 * Hooks that BaseActivity.onCreate calls in order: initBeforeSetView, newFormInstance, and
 * prepareComplete once the content view is set.
 */
package com.lenovo.lenovoim.component;

import android.os.Bundle;

public interface BaseController<F extends BaseForm<?>> {
	/**
	 * 初始化之前额外的动作
	 */
	void initBeforeSetView(Bundle savedInstanceState);

	/**
	 * 创建内容窗口类
	 */
	F newFormInstance();

	/**
	 * 设置内容窗口完成后的动作
	 */
	void prepareComplete(Bundle savedInstanceState);
}
