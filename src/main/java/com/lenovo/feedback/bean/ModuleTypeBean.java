/*
 * Holds one defect module type entry as plain public string fields: a version, a catalog, a
 * package name, a component, and a name in several language variants.
 */
package com.lenovo.feedback.bean;

/**
 * 缺陷模块类型bean
 *
 */
public class ModuleTypeBean {
	public String version;
	public String catalog;
	public String name;
	public String name_zh;
	public String name_tw;
	public String name_en;
	public String packageName;
	public String component;

	/**
	 * The printed form leaves out name_zh, name_tw and name_en.
	 */
	@Override
	public String toString() {
		return "ModuleTypeBean [version=" + version + ", catalog=" + catalog
				+ ", name=" + name + ", packageName=" + packageName
				+ ", component=" + component + "]";
	}
}
