/*
 * Holds one catalog: its name, its services and the grid adapter built for them on first display.
 */
package com.lenovo.yellowpage.activities.mainactivity;

import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;

import java.util.ArrayList;

public class YPMainListItem {
	public String mName = null;
	
	ArrayList<YPBaseListItem> mYPMainSubListItems = null;
	YPMainSubListAdapter mYPMainSubListAdapter = null;
}
