package com.lenovo.pluginframework.beans;

/**
 * One &lt;method&gt; of a plugin feature in assets/plugin.xml: its name, description and whether
 * the plugin's Context is passed as the first argument.
 */
public class PluginFeatureMethod {
	private String methodName;
	private String description;
	/**
	 * When true, the plugin's Context is passed as the first argument of the call.
	 */
	private boolean needContext;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean needContext() {
		return needContext;
	}

	public void setNeedContext(boolean needContext) {
		this.needContext = needContext;
	}

	@Override
	public String toString() {
		// Null name or description prints as "null".
		return "method:" + methodName + "," + description + "," + needContext;
	}
}
