/*
 * Holds a courier's short name, full name and company code.
 */
package com.lenovo.yellowpage.activities.express;

public class YPExpressListItem {
    public String mExpressShortName = null;
    public String mExpressFullName = null;
    public String mExpressCompanyCode = null;
}
