/*
 * Checks a list of installed plugins for newer versions on an update server, with one HTTP GET per
 * plugin. checkUpdate skips entries that lack brief or package info, fills the query template with
 * each plugin's package name, key and installed version code, and runs each request in its own
 * AsyncTask. The background step parses the JSON reply into a PluginUpdateItem. onPostExecute then
 * hands its result code and info to the listener, or two nulls when the request failed.
 */
package com.lenovo.ideafriend.utils.pluginmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.pluginframework.LogUtil;
import com.lenovo.pluginframework.beans.Plugin;
import com.lenovo.pluginframework.util.StringUtil;

import java.net.URLDecoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PluginSUS {
    
    /**
     * Result codes read from the reply's RES field; only RES_SUCCESS leads to a filled
     * PluginUpdateInfo.
     */
    public static final String RES_SUCCESS = "SUCCESS";
    public static final String RES_LATESTVERSION = "LATESTVERSION";
    
    /**
     * Placeholders in order: package name, key, version code.
     */
    private final String mQueryUpdateUrl = "http://update.example/adpserver/GetVIByPNFNorUser?SDKVer=0&ReqType=normal&PackageName=%s&AppKey=%s&AppVerCode=%s";
    
    private Context mContext;
    
    public PluginSUS(Context context) {
        mContext = context;
    }
    
    /**
     * Check update
     * @param plugins
     * @param listener
     */
    public void checkUpdate(List<Plugin> plugins, final PluginCheckUpdateListener listener) {
        // When the list is null or empty, or the listener is null, nothing is checked and the
        // listener is never called.
        if(plugins == null || plugins.isEmpty() || listener == null)
            return;
        
        for(Plugin plugin : plugins){
            if(plugin == null || plugin.getBriefInfo() == null || plugin.getPkgInfo() == null)
                continue;

            // Each plugin gets its own task, so the listener is called once per queried plugin
            // rather than once per checkUpdate call.
            new AsyncTask<String, Void, PluginUpdateItem>() {
                
                @Override
                protected PluginUpdateItem doInBackground(String... params) {

                    PluginUpdateItem item = null;
                    
                    try {
                        String url = params[0];
                        
                        LogUtil.log("PluginSUS", "check update url:" + url);
                        // 1、构建请求对象
                        HttpGet httpRequest = new HttpGet(url);
                        // 2、创建网络连接对象
                        HttpClient httpclient = new DefaultHttpClient();
                        // 3、执行请求，拿到请求结果
                        HttpResponse httpResponse = httpclient.execute(httpRequest);
                        // 4、根据请求结果判断是否请求成功
                        int status = httpResponse.getStatusLine().getStatusCode();
                        // A non-200 status, an empty body or any exception leaves item null, which
                        // reaches the listener as two nulls.
                        if (status == HttpStatus.SC_OK) {
                            String strResult = EntityUtils.toString(httpResponse.getEntity());
                            LogUtil.log("PluginSUS", "checkUpdate:" + strResult);
                            if(!TextUtils.isEmpty(strResult)){
                                JSONObject jsonObject = new JSONObject(strResult);
                                // getString throws when RES is absent; the exception is caught
                                // below and also yields null.
                                String resultion = jsonObject.getString("RES");
                                
                                // Any other result, such as RES_LATESTVERSION, is passed on with
                                // null info.
                                if(RES_SUCCESS.equals(resultion)) {
                                    
                                    PluginUpdateInfo updateInfo = new PluginUpdateInfo();
                                    updateInfo.FORMATTYPE = decode(jsonObject, "FORMATTYPE");
                                    updateInfo.ChannelKey = decode(jsonObject, "ChannelKey");
                                    updateInfo.VerCode = StringUtil.toInt(decode(jsonObject, "VerCode"));
                                    updateInfo.VerName = decode(jsonObject, "VerName");
                                    updateInfo.DownloadURL = decode(jsonObject, "DownloadURL");
                                    updateInfo.Size = StringUtil.toLong(decode(jsonObject, "Size"));
                                    updateInfo.UpdateDesc = decode(jsonObject, "UpdateDesc");
                                    updateInfo.FileName = decode(jsonObject, "FileName");
                                    updateInfo.CustKey = decode(jsonObject, "CustKey");
                                    updateInfo.ForceUpdate = StringUtil.toBollean(decode(jsonObject, "ForceUpdate"), "Yes");
                                    
                                    updateInfo.PackageId = decode(jsonObject, "PackageId");
                                    
                                    item = new PluginUpdateItem(resultion, updateInfo);
                                } else {
                                    item = new PluginUpdateItem(resultion, null);
                                }
                            }
                        } else {
                            LogUtil.log("PluginSUS", "checkUpdate error:" + status);
                        }
                    } catch(Exception e) {
                        LogUtil.error("PluginSUS", "checkUpdate", e);
                    }
                    
                    return item;
                } //end doInBackground
                
                @Override
                protected void onPostExecute(PluginUpdateItem result) {
                    if(result == null){
                        listener.onPluginCheckedUpdate(null, null);
                    } else {
                        listener.onPluginCheckedUpdate(result.res, result.info);
                    }
                }
            }.execute(String.format(mQueryUpdateUrl,
                    plugin.getBriefInfo().pkgName, plugin.getBriefInfo().susKey,
                    plugin.getPkgInfo().versionCode));
        }
    }
    
    /**
     * Each field is URL-decoded as UTF-8. A missing field decodes from the empty string that
     * optString returns, and a decoding error gives null.
     */
    private String decode(JSONObject jsonObject, String field){
        String s = null;
        try {
            s = URLDecoder.decode(jsonObject.optString(field), "UTF-8");
        } catch (Exception e) {
        }
        
        return s;
    }
    
    public interface PluginCheckUpdateListener {
        /**
         * res is null when the request failed
         * @param res RES_SUCCESS, RES_LATESTVERSION, others
         * @param info when <code>res</code> state is RES_SUCCESS, info not null
         */
        public void onPluginCheckedUpdate(String res, PluginUpdateInfo info);
    }
    
    /**
     * Filled from the reply fields of the same names when RES is SUCCESS.
     */
    public static class PluginUpdateInfo{
        public String FORMATTYPE;
        public String ChannelKey;
        public int VerCode;
        public String VerName;
        public String DownloadURL;
        public long Size;
        public String UpdateDesc;
        public String FileName;
        public String CustKey;
        public boolean ForceUpdate;
        public String PackageId;
        public boolean bShowUpdateNew;
    }
    
    /**
     * Carries the RES code and the parsed info from the background step to onPostExecute.
     */
    private class PluginUpdateItem {
        String res;
        PluginUpdateInfo info;

        public PluginUpdateItem(String res, PluginUpdateInfo info) {
            super();
            this.res = res;
            this.info = info;
        }
    }
}
