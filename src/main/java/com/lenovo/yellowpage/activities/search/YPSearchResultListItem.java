package com.lenovo.yellowpage.activities.search;

import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;

/**
 * Search result row; mItemType chooses the layout and the click behavior.
 */
public class YPSearchResultListItem extends YPBaseListItem{
	/////////////////////////////////////////////////////////////////////////////
	//define item type.

	public static final int ITEM_TYPE_NORMAL = 0;
	/**
	 * Load-more is a trailing row that requests the next page when clicked.
	 */
	public static final int ITEM_TYPE_LOAD_MORE = 1;
	public static final int ITEM_TYPE_DOWNLOAD_APP = 2;

	/**
	 * item type define, the value is ITEM_TYPE_XXX which defined above.
	 */
	public int mItemType = ITEM_TYPE_NORMAL;
	
}
