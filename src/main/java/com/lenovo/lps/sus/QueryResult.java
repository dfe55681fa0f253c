/*
 * Mutable holder for the result of an update query, read and written through its public fields.
 * resultType starts as "LATESTVERSION", the same string as SUSConstant.QUERYRESULT_LATESTVERSION.
 */
package com.lenovo.lps.sus;

import java.util.Date;

public class QueryResult implements Cloneable {
    public String appKey = null;
    public String channelKey = null;
    public String custKey = null;
    public long downloadPKGRealSize = 0;
    public String forceUpdate = null;
    public String newFullPKGDownloadURL = null;
    public String newFullPKGFileName = null;
    public String newFullPKGID = null;
    public String newFullPKGMD5 = null;
    public String newFullPKGSignalFileMD5 = null;
    public long newFullPKGSize = 0;
    public String newVerCode = null;
    public String newVerName = null;
    public String packageName = null;
    public Date releaseDate = null;
    public String resultType = "LATESTVERSION";
    public float updatedUserRate = 0.0F;
    public String verDescribe = null;
    public boolean bPatchUpdateEnableFlag = false;

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
