/*
 * Holds what the host knows about one installed plugin package (title, description, icon, package
 * info, parsed feature and brief info) and turns it into actions on that package. The title and
 * description getters fall back to brief info or the package version when their own fields are
 * empty. getTargetContext builds a context for the plugin package from the host context, and
 * getTargetIntent, uninstall and the startActivity variants each rebuild it before use. Launching
 * prefers the feature's action; without one it loads the feature name as an activity class through
 * the plugin's class loader.
 */
package com.lenovo.pluginframework.beans;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.pluginframework.LogUtil;
import com.lenovo.pluginframework.PluginBriefInfo;

/**
 * 插件档案：提供一个插件框架内部使用的插件描述信息。
 */
public class Plugin {
	
	private PluginBriefInfo briefInfo;
	private String subTitle = null;		// 插件标题
	private String description;	// 插件描述
	private Drawable icon = null;	// 插件图标
	private PackageInfo pkgInfo = null;		// 插件安装信息
	private PluginFeature feature = null; // 插件实现的feature
	
	/**
	 * hostContext is the context every package lookup and activity start goes through;
	 * targetContext caches the last plugin package context built from it.
	 */
	private Context hostContext = null;
	private Context targetContext = null;
	
	/**
	 * 构造。
	 * @param context 管理本plugin的Context
	 */
	public Plugin(Context context) {
		hostContext = context;
	}
	
	
	/**
	 * 构造。
	 * @param context 管理本plugin的Context
	 * @param pkgInfo 本plugin对应的pkgInfo
	 */
	public Plugin(Context context, PackageInfo pkgInfo) {
		this.hostContext = context;
		this.pkgInfo = pkgInfo;
		// Label and icon are read eagerly here, so pkgInfo and its applicationInfo must be
		// non-null.
		PackageManager pkgManager = context.getPackageManager();
		this.subTitle = pkgManager.getApplicationLabel(pkgInfo.applicationInfo).toString();
		this.icon = pkgManager.getApplicationIcon(pkgInfo.applicationInfo);
	}

	public void setBriefInfo(PluginBriefInfo item) {
		this.briefInfo = item;
	}
	
	public PluginBriefInfo getBriefInfo() {
		return briefInfo;
	}
	
	/**
	 * Copies every field from the other plugin except brief info, which is merged; both plugins
	 * must already have brief info set, since both are dereferenced.
	 */
	public void fill(Plugin plugin) {
		this.subTitle = plugin.subTitle;
		this.icon = plugin.icon;
		this.pkgInfo = plugin.pkgInfo;
		this.feature = plugin.feature;
		this.hostContext = plugin.hostContext;
		this.targetContext = plugin.targetContext;
		this.description = plugin.description;
		// A server entry being overwritten by a non-server one only loses its server flag, keeping
		// its other brief info; any other pairing merges brief info through PluginBriefInfo.fill.
		if (!plugin.briefInfo.isServer && this.briefInfo.isServer) {
			this.briefInfo.isServer = false;
		} else {
			this.briefInfo.fill(plugin.briefInfo);
		}
	}
	
	/**
	 * Keeps briefInfo and hostContext, so getSubTitle and getDescription then fall back to brief
	 * info.
	 */
	public void clearExceptBriefInfo() {
    	this.subTitle = null;		// 插件标题
    	this.icon = null;	// 插件图标
    	this.pkgInfo = null;		// 插件安装信息
    	this.feature = null; // 插件实现的feature
    	this.targetContext = null;
    	this.description = null;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public Drawable getIcon() {
		return icon;
	}

	public String getSubTitle() {
		// An empty or null title falls back to the brief info's app name.
		return !TextUtils.isEmpty(subTitle)?subTitle:briefInfo.appName;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDescription() {
		// Falls back in order: own description, then the package's version name, then brief info;
		// for example, with no description and a package whose versionName is "1.2", this returns
		// "1.2".
		return !TextUtils.isEmpty(description)?description:
			pkgInfo!=null?pkgInfo.versionName:briefInfo.description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("-------------------------------------------------------------------\n");
		sb.append("  【标题：" + subTitle);
		sb.append("、描述：" + description);
		sb.append("】");
		sb.append("\n  ");
		sb.append(briefInfo.toString());
		if (feature != null) {
			sb.append("\n  ");
			sb.append(feature.toString());
		}
		sb.append("\n-------------------------------------------------------------------");
		
		return sb.toString();
	}


	public PackageInfo getPkgInfo() {
		return pkgInfo;
	}


	public void setPkgInfo(PackageInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
	}


	public PluginFeature getFeature() {
		return feature;
	}


	public void setFeature(PluginFeature feature) {
		this.feature = feature;
	}
	
	public void setTargetContext(Context context) {
		this.targetContext = context;
	}
	
	public Context getTargetContext() {
		Context context = null;
		// A new package context is built on every call, with code included so its class loader can
		// load plugin classes.
		try {
			context = hostContext.createPackageContext(this.getPkgInfo().packageName,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			this.targetContext = context;
		} catch (Exception e) {
			LogUtil.error(getClass(), "getTargetContext", e);
		}
		
		return context;
	}
	
	/*
	 * 卸载插件方法。
	 */
	public void uninstall() {
		// Rebuilt here rather than read from the cache, so a failed lookup sets the field to null
		// and skips the uninstall.
		this.targetContext = getTargetContext();
		if (this.targetContext != null) {
			try {
				Uri packageURI = Uri.parse("package:" + this.targetContext.getPackageName());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				// FLAG_ACTIVITY_NEW_TASK is required because hostContext need not be an Activity.
				uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				hostContext.startActivity(uninstallIntent);
			} catch (Exception e) {
				LogUtil.error(getClass(), "uninstall", e);
			}
		}
	}
	
	/**
	 * 获取要启动插件主界面activity的intent。
	 * @return 如果成功返回Intent，否则返回null。
	 */
	public Intent getTargetIntent() {
		Intent intent = null;
		// A non-empty feature action gives an implicit intent, and no plugin context is needed.
		if (getFeature() != null && !TextUtils.isEmpty(getFeature().getAction())) {
			intent = new Intent(getFeature().getAction());
		} else {
			this.targetContext = getTargetContext();
			if (this.targetContext == null) {
				return null;
			}
			
			try {
				intent = new Intent();
				// Without an action the feature name is taken as an activity class name; loading
				// it first confirms the class exists in the plugin before the explicit component
				// is built, and a null feature or a missing class both return null.
				String activityName = getFeature().getFeatureName();
				Class<?> targetClass = this.targetContext.getClassLoader().loadClass(activityName);
				intent.setComponent(new ComponentName(this.targetContext, targetClass.getName()));
			} catch (Exception e) {
				LogUtil.error(getClass(), "getTargetIntent", e);
				intent = null;
			}
		}
		
		return intent;
	}
	
	/**
	 * 启动插件主界面。
	 * @param activity 启动插件主界面的activity。
	 * @return 如果启动插件成功返回true，否则返回false。
	 */
	public boolean startActivity(Activity activity) {
		return startActivity(activity, false, 0);
	}
	
	/**
	 * 启动插件主界面。
	 * @param activity 启动插件主界面的activity。
	 * @param requestCode 标识码。
	 * @return 如果启动插件成功返回true，否则返回false。
	 */
	public boolean startActivityForResult(Activity activity, int requestCode) {
		return startActivity(activity, true, requestCode);
	}
	
	/**
	 * Returns true only when an intent was built and starting it did not throw; the tracking event
	 * is sent only after a successful start.
	 */
	private boolean startActivity(Activity activity, boolean req, int requestCode) {
		try {
			Intent intent = getTargetIntent();
			if (intent != null) {
				if (req) {
					activity.startActivityForResult(intent, requestCode);
				} else {
					activity.startActivity(intent);
				}
				if (LenovoReaperApi.SUPPORT_CALL_USE) {
					LenovoReaperApi.trackEvent("Plugins", intent.toString(), null, 0);
				}
				return true;
			}
		} catch (Exception e) {
			LogUtil.error(getClass(), "startActivity", e);
		}
		
		return false;
	}
}
