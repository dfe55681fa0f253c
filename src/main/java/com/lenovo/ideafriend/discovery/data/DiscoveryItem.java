/*
 * Holds one discovery entry, a tag string, a title and an integer icon id, which setDataItem sets
 * together.
 */
package com.lenovo.ideafriend.discovery.data;

public class DiscoveryItem {
	public String tag = null;
	public String title = null;
	public int icon = 0;
	public void setDataItem(String id, String name, int iconId){
		tag = id;
		title = name;
		icon = iconId;
	}
}
