/*
 * Asks an update server whether a newer version of a local app exists. execute builds a GET URL
 * from the package name, app key, version code, channel and a locale string, fetches it through
 * HttpHelper and parses the JSON reply into an UpdateInfo. setLocalAppInfo must be called before
 * execute, because execute reads the mLocalAppInfo fields directly.
 */
package com.lenovo.lenovoabout.update.http;

import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.base.HttpHandler;
import com.lenovo.lenovoabout.update.base.HttpHelper;
import com.lenovo.lenovoabout.utils.UpdateInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

@Deprecated
public class UpdateQueryHttpHandler implements HttpHandler<UpdateInfo> {
    public static final String URL_QUERY_UPDATE ="http://update-api.example/adpserver/GetVIByPNFNorUser?SDKVer=0&ReqType=normal&PackageName=%s&AppKey=%s&AppVerCode=%s&ChannelKey=%s&Lang=%s";

    HttpHelper mHttpHelper = new HttpHelper();
    LocalAppInfo mLocalAppInfo;

    String mLocal;

    /**
     * Returns only the language code, except for Chinese, where the country is appended: "en"
     * stays "en", while zh with country CN gives "zh_CN". The value is cached on the first call,
     * so later changes to the default locale are not picked up.
     */
    String getLocal(){
        if (mLocal == null){
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            mLocal = language;
            if (language != null && language.equalsIgnoreCase("zh")){
                mLocal = language + "_" + country;
            }
        }
        return mLocal;
    }

    public void setLocalAppInfo(LocalAppInfo local_app) {
        mLocalAppInfo = local_app;
    }

    @Override
    public UpdateInfo execute() throws Exception {
        String url = createQueryUpdateUrl(mLocalAppInfo.package_name,
                                          mLocalAppInfo.app_key,
                                          mLocalAppInfo.version_code,
                                          mLocalAppInfo.app_channel,
                                          getLocal());

        String result = mHttpHelper.get(url);

        return toUpdateInfo(result);
    }

    String createQueryUpdateUrl(String package_name,
                                String app_key,
                                int version_code,
                                String channel, String local) throws UnsupportedEncodingException {

        // Only the channel is URL-encoded, as UTF-8. The other values go into the URL as they are.
        // The version code is turned into a string so it can fill a %s slot.
        return String.format(URL_QUERY_UPDATE, package_name,
                app_key,
                "" + version_code,
                URLEncoder.encode(channel, "utf-8")
                , local);
    }

    public UpdateInfo toUpdateInfo(String json) throws Exception{
        return UpdateInfo.fromJSON(json);
    }
}
