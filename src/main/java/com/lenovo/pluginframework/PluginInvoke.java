/*
 * Calls a named method on a class loaded from another installed package, through a package context
 * created with code included and security checks ignored. The instance method only forwards to the
 * static one with the context it stored. The static method makes a new instance of the feature
 * class with its no-argument constructor on every call, then looks the method up by name and
 * parameter types, putting Context first when the method asks for it.
 */
package com.lenovo.pluginframework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.pluginframework.beans.Plugin;
import com.lenovo.pluginframework.beans.PluginFeature;
import com.lenovo.pluginframework.beans.PluginFeatureMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginInvoke {
	private static final String TAG = PluginInvoke.class.getSimpleName();
	private Context context = null;

	public PluginInvoke(Context context) {
		Log.e(TAG, "context--" + context.toString());
		this.context = context;
	}

	public Object invoke(Plugin plugin, PluginFeature feature,
			PluginFeatureMethod method, Class<?>[] paramType, Object... args)
			throws ClassNotFoundException, IllegalAccessException,
			InstantiationException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, InvocationTargetException,
			PackageManager.NameNotFoundException {
		return invoke(this.context, plugin, feature, method, paramType, args);

	}

	public static Object invoke(Context context, Plugin plugin,
			PluginFeature feature, PluginFeatureMethod method,
			Class<?>[] paramType, Object... args) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, SecurityException,
			NoSuchMethodException, IllegalArgumentException,
			InvocationTargetException, PackageManager.NameNotFoundException {
		Context targetContext = context.createPackageContext(plugin
				.getPkgInfo().packageName, Context.CONTEXT_INCLUDE_CODE
				| Context.CONTEXT_IGNORE_SECURITY);
		Class<?> c = targetContext.getClassLoader().loadClass(
				feature.getFeatureName());
		Log.w(TAG, "Class<?> c=" + c.toString());
		Object pluginActivity = c.newInstance();
		// A null or empty args gives zero parameters; paramType must hold at least as many entries
		// as args, or the copy loops fail.
		int paramNum = args != null && args.length > 0 ? args.length : 0;
		Object target;
		// With two args, for example, the lookup uses (Context, paramType[0], paramType[1]) and
		// the call passes (context, args[0], args[1]); the caller's context is passed, not
		// targetContext.
		if (method.needContext()) {
			Class<?>[] param = new Class<?>[paramNum + 1];
			param[0] = Context.class;
			if (paramNum > 0) {
				for (int i = 0; i < paramNum; i++) {
					param[i + 1] = paramType[i];
				}
			}
			Method m = c.getMethod(method.getMethodName(), param);
			Log.w(TAG, "target=" + m.toString());
			// the context goes first, followed by the caller's arguments
			Object[] fullArgs = new Object[paramNum + 1];
			fullArgs[0] = context;
			for (int i = 0; i < paramNum; i++) {
				fullArgs[i + 1] = args[i];
			}
			target = m.invoke(pluginActivity, fullArgs);
		} else {
			Class<?>[] param = new Class<?>[paramNum];
			if (paramNum > 0) {
				for (int i = 0; i < paramNum; i++) {
					param[i] = paramType[i];
				}
			}
			Method m = c.getMethod(method.getMethodName(), param);
			Log.w(TAG, "target=" + m.toString());
			// args goes through unchanged, and Method.invoke treats a null array as no arguments.
			target = m.invoke(pluginActivity, args);
		}
		return target;
	}
}
