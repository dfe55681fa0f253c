/*
 * Holds one named group of discovery items with a layout type number that defaults to 2;
 * setDataCatlog replaces all three fields and stores the given list itself, not a copy.
 */
package com.lenovo.ideafriend.discovery.data;

import java.util.ArrayList;

public class DiscoveryCatlog {
	public String name = null;
	public int layoutType = 2;
	public ArrayList<DiscoveryItem> items = new ArrayList<DiscoveryItem>();
	
	public void setDataCatlog(String CatlogName, int layout, ArrayList<DiscoveryItem> itemlist){
		name = CatlogName;
		layoutType = layout;
		items = itemlist;
	}
}
