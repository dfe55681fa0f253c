package com.lenovo.lenovoabout.update.base;

/**
 * Reads system properties through the framework's hidden android.os.SystemProperties; on any
 * failure the default is returned.
 */
public class SystemProperties {

	public static String get(String key, String def) {
		try {
			return android.os.SystemProperties.get(key, def);
		} catch (Throwable e) {
			return def;
		}
	}
}
