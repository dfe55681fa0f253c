/*
 * Entry of the sub list: a catalog header of type 1 or a clickable summary of type 2; the default
 * 0 is neither.
 */
package com.lenovo.yellowpage.activities.sublist;

import com.lenovo.yellowpage.activities.commonui.YPBaseListItem;

public class YPSubListItem extends YPBaseListItem{
    public static final int YP_SUB_LIST_ITEM_TYPE_CATALOG = 1;
    public static final int YP_SUB_LIST_ITEM_TYPE_SUMMARY = 2;

    public int mItemType = 0;   // catalog or summary item
    public String mCatalogName = null;
    public String mPicName = null;
}
