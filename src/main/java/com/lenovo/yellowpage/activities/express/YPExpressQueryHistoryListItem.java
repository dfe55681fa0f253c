/*
 * A history list entry that adds a tracking number to the fields inherited from YPExpressListItem.
 */
package com.lenovo.yellowpage.activities.express;

public class YPExpressQueryHistoryListItem extends YPExpressListItem {
    //快递单号
    public String mExpressNumber = null;
}
