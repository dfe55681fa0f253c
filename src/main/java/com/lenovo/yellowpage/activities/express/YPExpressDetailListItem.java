/*
 * Holds one tracking step: its description text and its time string.
 */
package com.lenovo.yellowpage.activities.express;

public class YPExpressDetailListItem {
    public String mExpressContext = null;
    public String mTime = null;
}
