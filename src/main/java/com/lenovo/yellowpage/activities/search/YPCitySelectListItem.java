package com.lenovo.yellowpage.activities.search;

/**
 * Plain data row for the city selection list; mItemType takes a YP_LIST_ITEM_TYPE_* value and
 * mAutoLocateStatus a YP_AUTO_LOCATE_* value.
 */
public class YPCitySelectListItem {

	/**
	 * The default of 0 for mAutoLocateStatus equals this value, so a new item starts as not
	 * started.
	 */
	public static final int YP_AUTO_LOCATE_NOT_START = 0;
	public static final int YP_AUTO_LOCATE_SUCCESS = 1;
	public static final int YP_AUTO_LOCATE_FAIL = 2;
	public static final int YP_AUTO_LOCATEING = 3;


	/**
	 * Type values start at 1, so the default mItemType of 0 matches no defined type.
	 */
	public static final int YP_LIST_ITEM_TYPE_CATALOG = 1;
	public static final int YP_LIST_ITEM_TYPE_NORMAL = 2;
	public static final int YP_LIST_ITEM_TYPE_AUTO_LOCATE = 3;

	/**
	 * list item type define.
	 */
	public int mItemType = 0;
	/**
	 * if item mItemType == YP_LIST_ITEM_TYPE_CATALOG, this is the catalog name.
	 */
	public String mCatalogName = null;
	/**
	 * the city name of this line.
	 */
	public String mCityName = null;
	/**
	 * the initial word of the city name.
	 */
	public String mInitial = null;
	/**
	 * the auto locate city.
	 */
	public String mAutoLocateCity = null;
	/**
	 * 0 not start, 1 get success, 2 get fail, 3 locating.
	 */
	public int mAutoLocateStatus = 0;
}
