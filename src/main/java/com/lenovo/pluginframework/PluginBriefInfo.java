/*
 * Carries a plugin's summary strings (SUS key, package name, app name, description) plus an
 * isServer flag, and merges incoming values into itself. Both fill methods copy a string field
 * only when the incoming value is non-empty and differs from the current one, and they report
 * whether anything changed, so empty input never erases known data.
 */
package com.lenovo.pluginframework;

import android.text.TextUtils;

import com.lenovo.ideafriend.utils.network.PluginItem;

public class PluginBriefInfo {

	public boolean isServer;
	public String susKey;
	public String pkgName;
	public String appName;
	public String description;
	
	/**
	 * A no-argument instance starts with isServer true and all strings null.
	 */
	public PluginBriefInfo() {
		isServer = true;
	}
	
	public PluginBriefInfo(boolean bServer, String suskey, String pkgname,
			String appname, String description) {
		this.isServer = bServer;
		this.susKey = suskey;
		this.pkgName = pkgname;
		this.appName = appname;
		this.description = description;
	}
	
	/**
	 * Takes its strings from a PluginItem and leaves isServer alone; for example, with pkgName "a"
	 * and item.PackgeName null, pkgName stays "a" and that field adds no change.
	 */
	public boolean fill(PluginItem item) {
		boolean bChange = false;
		if(!TextUtils.equals(susKey, item.SUSKey) && !TextUtils.isEmpty(item.SUSKey)) {
			bChange = true;
			this.susKey = item.SUSKey;
		}
		if(!TextUtils.equals(pkgName, item.PackgeName) && !TextUtils.isEmpty(item.PackgeName)) {
			bChange = true;
			this.pkgName = item.PackgeName;
		}
		if(!TextUtils.equals(appName, item.App_Name) && !TextUtils.isEmpty(item.App_Name)) {
			bChange = true;
			this.appName = item.App_Name;
		}
		if(!TextUtils.equals(description, item.Description) && !TextUtils.isEmpty(item.Description)) {
			bChange = true;
			this.description = item.Description;
		}
		return bChange;
	}
	
	/**
	 * Unlike the PluginItem overload, this also copies isServer, and does so whenever it differs,
	 * since a boolean has no empty value to skip.
	 */
	public boolean fill(PluginBriefInfo item) {
		boolean bChange = false;
		if(isServer != item.isServer) {
			bChange = true;
			this.isServer = item.isServer;
		}
		if(!TextUtils.equals(susKey, item.susKey) && !TextUtils.isEmpty(item.susKey)) {
			bChange = true;
			this.susKey = item.susKey;
		}
		if(!TextUtils.equals(pkgName, item.pkgName) && !TextUtils.isEmpty(item.pkgName)) {
			bChange = true;
			this.pkgName = item.pkgName;
		}
		if(!TextUtils.equals(appName, item.appName) && !TextUtils.isEmpty(item.appName)) {
			bChange = true;
			this.appName = item.appName;
		}
		if(!TextUtils.equals(description, item.description) && !TextUtils.isEmpty(item.description)) {
			bChange = true;
			this.description = item.description;
		}
		return bChange;
	}
	
	@Override
	public String toString() {
		StringBuilder stbBief = new StringBuilder();
		stbBief.append("【包名：" + pkgName);
		stbBief.append("、应用名：" + appName);
		stbBief.append("、SUSKey：" + susKey);
		stbBief.append("、描述：" + description);
		// The last entry prints !isServer, so an instance created with isServer false prints true
		// there.
		stbBief.append("、安装：" + !isServer + "】");
		return stbBief.toString();
	}
}
