/*
 * Carries the result of an update check in public string fields, filled either from an SDK
 * QueryResult or from a JSON reply. The RES_* constants are the result codes that resultion is
 * compared against. fromJSON fills the version fields only when the result is SUCCESS.
 * getVersionCode and getVersionName turn the raw strings into a number and a display name.
 */
package com.lenovo.lenovoabout.utils;

import com.lenovo.lps.sus.QueryResult;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    public static final String RES_SUCCESS = "SUCCESS";
    public static final String RES_LATES_VERSION = "LATESTVERSION";
    public static final String RES_NOT_FOUND = "NOTFOUND";
    public static final String RES_EXCEPTION = "EXCEPTION";

    public String resultion;

    public String VerCode;
    public String ChannelKey;
    public String VerName;
    public String DownloadURL;
    public String Size;
    public String DownloadSize;
    public String UpdateDesc;
    public String FileName;
    public String CustKey;

    public String ForceUpdate;
    public String PackageId;

    public QueryResult query_result;

    public UpdateInfo(){
    }

    /**
     * qr must not be null, because its fields are read straight away. The numeric sizes become
     * strings by concatenation, so a size of 0 is stored as "0" rather than null.
     */
    public UpdateInfo(QueryResult qr){
        query_result = qr;
        resultion = query_result.resultType;
        ChannelKey = query_result.channelKey;
        VerCode = query_result.newVerCode;
        VerName = query_result.newVerName;
        DownloadURL = query_result.newFullPKGDownloadURL;
        Size = "" + query_result.newFullPKGSize;
        DownloadSize = "" + query_result.downloadPKGRealSize;
        UpdateDesc = query_result.verDescribe;
        FileName = query_result.newFullPKGFileName;
        CustKey = query_result.custKey;
        ForceUpdate = query_result.forceUpdate;
        PackageId = query_result.packageName;
    }

    /**
     * Any parse failure yields 0, including a null or non-numeric VerCode. For example, "12" gives
     * 12, while "1.2" or null gives 0.
     */
    public int getVersionCode(){
        int version = 0;
        try{
            version = Integer.parseInt(VerCode);
        }catch(Exception e){
        }

        return version;
    }

    /**
     * Cuts the name at the first "(" only when it is not the first character, so "3.1.0(build 5)"
     * becomes "3.1.0". A name that starts with "(" or has none is returned unchanged; null stays
     * null.
     */
    public String getVersionName(){
        String version_name = VerName;
        if (version_name != null && version_name.indexOf("(") > 0){
            version_name = version_name.substring(0, version_name.indexOf("("));
        }
        return version_name;
    }

    @Deprecated
    public static UpdateInfo fromJSON(String json) throws Exception{
        UpdateInfo result = new UpdateInfo();
        JSONObject jo = new JSONObject(json);
        // org.json getString throws when a key is missing, so a reply without RES fails the whole
        // parse. On SUCCESS, each of the ten keys read below must also be present. DownloadSize is
        // never set on this path.
        result.resultion = jo.getString("RES");
        if (RES_SUCCESS.equals(result.resultion)) {
            result.VerCode = getString(jo, "VerCode");
            result.ChannelKey = getString(jo, "ChannelKey");
            result.VerName = getString(jo, "VerName");
            result.DownloadURL = getString(jo, "DownloadURL");
            result.Size = getString(jo, "Size");
            result.UpdateDesc = getString(jo, "UpdateDesc");
            result.FileName = getString(jo, "FileName");
            result.CustKey = getString(jo, "CustKey");
            result.ForceUpdate = getString(jo, "ForceUpdate");
            result.PackageId = getString(jo, "PackageId");
        }
        return result;
    }

    @Deprecated
    private static String getString(JSONObject jo, String key) throws JSONException {
        String jsonObjectStr = jo.getString(key);
        // Empty values become null; any other value is URL-decoded with the platform default
        // charset.
        return jsonObjectStr != null && jsonObjectStr.length() > 0 ? URLDecoder.decode(jsonObjectStr) : null;
    }
}
