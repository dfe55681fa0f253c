/*
 * Checked exception for plugin framework failures; PluginXml throws it when plugin.xml yields no
 * usable feature, and each constructor passes its message and cause straight to Exception.
 */
package com.lenovo.pluginframework.PluginException;

/**
 * 插件异常类。
 */
public class PluginException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginException() {
	    super();
	}
	
	public PluginException(String detailMessage, Throwable throwable) {
	    super(detailMessage, throwable);
	}

	public PluginException(String detailMessage) {
	    super(detailMessage);
	}

	public PluginException(Throwable throwable) {
	    super(throwable);
	}
}
