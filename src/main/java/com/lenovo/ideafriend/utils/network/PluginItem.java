/*
 * Data holder for one plugin entry from the server (package name, key, display name and
 * description), gathered in QueryPluginsResponce.
 */
package com.lenovo.ideafriend.utils.network;

/**
 * 插件信息
 */
public class PluginItem {
	public String PackgeName;
	public String SUSKey;
	public String App_Name;
	public String Description;

	public PluginItem(){}
	public PluginItem(String packgeName,String key,String name, String desc){
		this.PackgeName = packgeName;
		this.SUSKey = key;
		this.App_Name = name;
		this.Description = desc;
	}
}
