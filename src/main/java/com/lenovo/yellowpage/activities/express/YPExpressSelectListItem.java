/*
 * One row of the express selection list: either a catalog header or a normal company row, plus its
 * catalog name and initial letter.
 */
package com.lenovo.yellowpage.activities.express;

public class YPExpressSelectListItem extends YPExpressListItem {
    
    public static final int YP_LIST_ITEM_TYPE_CATALOG = 1; // catalog item
    public static final int YP_LIST_ITEM_TYPE_NORMAL = 2; // normal item
    
    public int mItemType = 0;
    public String mCatalogName = null;
    public String mInitial = null;

}
