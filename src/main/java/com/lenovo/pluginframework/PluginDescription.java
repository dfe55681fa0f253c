package com.lenovo.pluginframework;

import java.lang.reflect.Method;

import android.content.Context;

import com.lenovo.pluginframework.beans.Plugin;

/**
 * Reads a plugin's description ids (icon, subtitle, description) from the class named by its
 * feature's resconfigclass. That class is loaded through the plugin's own class loader, so it is
 * not the host's GenDescript class: the three ids are copied by reflection into a new T.
 */
public class PluginDescription<T extends GenDescript> {

	/**
	 * Must be a subclass with a public no-argument constructor, or getDescription returns null.
	 */
	private final Class<T> mClass;

	public PluginDescription(Class<T> clazz) {
		mClass = clazz;
	}

	/** Returns null when the plugin names no class or the class cannot be read. */
	public T getDescription(Context context, Plugin plugin) {
		if (plugin == null || plugin.getFeature() == null) {
			return null;
		}
		String className = plugin.getFeature().getResConfigClassName();
		Context target = plugin.getTargetContext();
		if (className == null || className.length() == 0 || target == null) {
			return null;
		}
		try {
			// The class comes from the plugin's own class loader, so it is read only by reflection
			// and never cast to GenDescript.
			Object src = target.getClassLoader().loadClass(className).newInstance();
			T des = mClass.newInstance();
			des.setIconResId(readId(src, "getIconResId"));
			des.setSubTitleId(readId(src, "getSubTitleId"));
			des.setDescriptionId(readId(src, "getDescriptionId"));
			return des;
		} catch (Exception e) {
			LogUtil.error(getClass(), "getDescription " + className, e);
			return null;
		}
	}

	private static int readId(Object src, String getter) throws Exception {
		Method m = src.getClass().getMethod(getter);
		// Each getter must be public and return an int or Integer. Anything else throws, and
		// getDescription returns null.
		return ((Integer) m.invoke(src)).intValue();
	}
}
