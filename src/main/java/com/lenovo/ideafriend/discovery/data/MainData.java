/*
 * Holds the list of discovery groups by reference; getMainList returns null until setMainList has
 * stored a list.
 */
package com.lenovo.ideafriend.discovery.data;

import java.util.ArrayList;

public class MainData {
	private ArrayList<DiscoveryCatlog> mDTMainListItems = null;
	
	public ArrayList<DiscoveryCatlog> getMainList(){
		return mDTMainListItems;
	}
	
	public void setMainList(ArrayList<DiscoveryCatlog> list){
		mDTMainListItems = list;
	}
}
