/*
 * Finds the other installed packages that share this app's shared user id, wraps each as a Plugin
 * with a PluginBriefInfo, and keeps the parsed results in mPlugins. The constructor runs the scan
 * once and refreshPluginList clears the list and reruns it; getPlugins hands out the live list
 * itself. The find methods then filter that list by feature type, subtype and method name.
 */
package com.lenovo.pluginframework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.pluginframework.beans.Plugin;
import com.lenovo.pluginframework.beans.PluginFeature;
import com.lenovo.pluginframework.beans.PluginFeatureMethod;

import java.util.ArrayList;
import java.util.List;

public class PluginSearch {
	
	private Context mContext;
	private ArrayList<Plugin> mPlugins = new ArrayList<Plugin>();

	public PluginSearch(Context context) {
		mContext = context;
		searchPlugins();
	}
	
	public List<Plugin> getPlugins() {
		return mPlugins;
	}
	
	public void refreshPluginList() {
		mPlugins.clear();
		searchPlugins();
	}
	
	private void searchPlugins() {
		PackageManager pkgManager = mContext.getPackageManager();
		String pkgName = mContext.getPackageName();
		ArrayList<Plugin> pluginList = new ArrayList<Plugin>();
		try {
			String sharedUID = pkgManager.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES).sharedUserId;
			// With no shared user id there is nothing to match, so the method returns and mPlugins
			// is left unchanged.
			if (TextUtils.isEmpty(sharedUID)) {
				return;
			}
			List<PackageInfo> pkgs = pkgManager.getInstalledPackages(PackageManager.GET_META_DATA);
			for (PackageInfo pkg : pkgs) {
				if (TextUtils.isEmpty(pkg.sharedUserId) || !sharedUID.equals(pkg.sharedUserId)) {
					continue;
				}
				// Skips this app's own package, which always matches its own shared user id.
				if(pkgName.equals(pkg.packageName)) {
					continue;
				}
				Plugin plugin = new Plugin(mContext, pkg);

				String suskey = null;
				if(pkg.applicationInfo.metaData != null) {
					suskey = pkg.applicationInfo.metaData.getString("SUS_APPKEY");
				}
				String appname = pkgManager.getApplicationLabel(pkg.applicationInfo).toString();
				// The package's versionName is stored as the description, and isServer is false
				// for every package found here.
				PluginBriefInfo item = new PluginBriefInfo(false, suskey, pkg.packageName, appname, pkg.versionName);
				plugin.setBriefInfo(item);
				pluginList.add(plugin);
			}
		} catch (Exception e) {
			LogUtil.error(getClass(), "searchPlugins", e);
		}
		if (!pluginList.isEmpty()) {
			pluginList = (ArrayList<Plugin>) PluginBuilder.buildPlugins(mContext, pluginList);
			if (pluginList != null) {
				mPlugins.addAll(pluginList);
			}
		}
	}

	public List<Plugin> findPluginByType(String type) {
		return findPluginByType(type, null);
	}
	
	/**
	 * Returns null, not an empty list, when no plugins are loaded. A plugin matches when its type
	 * equals type and subType is empty or equal; when type is empty but subType isn't, the subtype
	 * alone decides. For example, type "a" with subType null keeps every plugin of type "a".
	 */
	public List<Plugin> findPluginByType(String type, String subType) {
		LogUtil.log(getClass(), "findPluginByType");
		List<Plugin> lp = null;
		if ((mPlugins != null) && !mPlugins.isEmpty()) {
			lp = new ArrayList<Plugin>();
			for(Plugin plug:mPlugins){
				PluginFeature features = plug.getFeature();
				if(features.getFeatureType().equals(type)) {
					if(TextUtils.isEmpty(subType)) {
						lp.add(plug);
					} else if(subType.equals(features.getFeatureSubType())){
						lp.add(plug);
					}
				} else if(TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)) {
					if(subType.equals(features.getFeatureSubType())){
						lp.add(plug);
					}
				}
			}
			LogUtil.log(getClass(), "find:" + lp.toString());
		} else {
			LogUtil.log(getClass(), "no plugin");
		}
		return lp;
	}
	
	public List<Plugin> findFunction(String funcName) {
		return findFunction(null, null, funcName);
	}
	
	public List<Plugin> findFunction(String Type, String funcName) {
		return findFunction(Type,null, funcName);		
	}
	
	/**
	 * Returns null when funcName is empty or no plugins are loaded, and an empty type or subType
	 * matches anything. A plugin is added once per method with that name, so a plugin that
	 * declares the name twice appears twice.
	 */
	public List<Plugin> findFunction(String type, String subType, String funcName) {
		List<Plugin> lp = null;
		if(!TextUtils.isEmpty(funcName) && (mPlugins != null) && !mPlugins.isEmpty()) {
			lp = new ArrayList<Plugin>();
			for(Plugin plug:mPlugins){
				List<PluginFeatureMethod> ls = plug.getFeature().getMethods();
				if ((ls != null) && !ls.isEmpty()) {
					if(TextUtils.isEmpty(type) || type.equals(plug.getFeature().getFeatureType())) {
						if(TextUtils.isEmpty(subType) || subType.equals(plug.getFeature().getFeatureSubType())) {
							for(PluginFeatureMethod func:ls){
								if(func.getMethodName().equals(funcName)) {
									lp.add(plug);
								}
							}
						}
					}
				}
			}
		}
		return lp;
	}
}
