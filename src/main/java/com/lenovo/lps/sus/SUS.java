/*
 * Each query runs on its own thread. startQuery checks the SDK switch, the package name and the
 * network, then builds the URL, fetches it with httpGet, parses the JSON into a QueryResult and
 * reports SUS_QUERY_RESP. downloadAppExt checks the result, the network, the folder and the free
 * space before starting a DownloadTask, whose callback turns progress and the end of the download
 * into listener events. Both paths register an AffairDispatcher.Affair whose finish interrupts the
 * query thread or cancels the download. notifyListener reads the shared listener under the class
 * lock and calls it outside that lock.
 */
package com.lenovo.lps.sus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.lenovo.lps.sus.affair.NetworkPolicy;
import com.lenovo.lps.sus.core.AffairDispatcher;
import com.lenovo.lps.sus.core.UpdateManager;
import com.lenovo.lps.sus.download.DownloadCallback;
import com.lenovo.lps.sus.download.DownloadTask;
import com.lenovo.lps.sus.util.NetUtil;
import com.lenovo.lps.sus.util.SusLog;
import com.lenovo.lps.sus.util.SusUtil;

/**
 * The SUS (software update service) client: asks the update server for the latest version of a
 * package (GET /adpserver/GetVIByPNFNorUser), downloads the offered file into SUSdownload on the
 * external storage with resume (DownloadTask) and hands it to the installer. Results go to the one
 * SUSListener. The server's address is a setting: the preference SUS_SERVER_URL of the
 * preferences "SUS_SETTING", else the application meta-data SUS_SERVER_URL. SUS shows no prompts
 * of its own: callers show theirs, which the prompt flags record.
 */
public final class SUS {
    public static final String SETTING_PREFS = "SUS_SETTING";
    public static final String SETTING_SERVER_URL = "SUS_SERVER_URL";
    public static final String DOWNLOAD_DIR = "SUSdownload";
    static final String QUERY_PATH = "/adpserver/GetVIByPNFNorUser";

    /**
     * Written and read only under the SUS class lock, in setSUSListener and notifyListener. While
     * it is null, events are only logged.
     */
    private static SUSListener sListener;
    private static boolean sAllPromptDisableFlag;
    private static boolean sSDKPromptDisableFlag;
    private static boolean sNotificationProgressDisableFlag;
    /**
     * volatile, so a value written on the query thread or in a download callback is seen by
     * isVersionUpdateStarted on other threads. It is a plain flag with no count.
     */
    private static volatile boolean sVersionUpdateStarted;

    private SUS() {
    }

    public static synchronized void setSUSListener(SUSListener listener) {
        sListener = listener;
    }

    public static void setAllPromptDisableFlag(boolean disable) {
        sAllPromptDisableFlag = disable;
    }

    public static void setSDKPromptDisableFlag(boolean disable) {
        sSDKPromptDisableFlag = disable;
    }

    public static void setNotificationProgressDisableFlag(boolean disable) {
        sNotificationProgressDisableFlag = disable;
    }

    public static void setDebugModeFlag(boolean debug) {
        UpdateManager.setDebugModeFlag(debug);
    }

    /** True while a version update (a query by app key, or a download) is running. */
    public static boolean isVersionUpdateStarted() {
        return sVersionUpdateStarted;
    }

    /** Queries the latest version of packageName; the answer comes as SUS_QUERY_RESP. */
    public static void AsyncQueryLatestVersionByPackageName(Context context, String packageName,
            int versionCode, String channelKey) {
        // The application context is passed on because the worker thread outlives this call. The
        // app key is null, so SUS_APPKEY meta-data is used, and versionUpdate is false, so the
        // running flag is left alone.
        startQuery(context.getApplicationContext(), packageName, null, versionCode, channelKey, false);
    }

    /** Queries the latest version of this app under the given app key. */
    public static void AsyncStartVersionUpdateByAppKey(Context context, String appKey, int versionCode,
            String channelKey) {
        startQuery(context.getApplicationContext(), context.getPackageName(), appKey, versionCode,
                channelKey, true);
    }

    private static void startQuery(final Context context, final String packageName, final String appKey,
            final int versionCode, final String channelKey, final boolean versionUpdate) {
        // These checks run on the caller's thread, in this order. Each failure returns before any
        // thread starts; the disabled case reports no event at all.
        if (UpdateManager.isSDKDisabled()) {
            SusLog.debug("query: SDK disabled");
            return;
        }
        if (packageName == null || packageName.length() == 0) {
            notifyListener(EventType.SUS_FAIL_INVALIDPARAM, packageName, null, 0);
            return;
        }
        if (!isNetworkAllowed(context)) {
            notifyListener(EventType.SUS_FAIL_NETWORKUNAVAILABLE, packageName, null, 0);
            return;
        }
        final Thread worker = new Thread("SUSQuery") {
            @Override
            public void run() {
                // If addAffair throws, id is still -1 and the finally passes that -1 to
                // removeAffair.
                long id = -1;
                try {
                    id = AffairDispatcher.addAffair(new AffairDispatcher.Affair() {
                        @Override
                        public void finish() {
                            // Inside the worker thread's body, interrupt() refers to that thread,
                            // so finishing this affair marks the query thread as interrupted,
                            // which the check after the request reads.
                            interrupt();
                        }
                    });
                    if (versionUpdate) {
                        sVersionUpdateStarted = true;
                    }
                    // An explicit app key wins. Otherwise the SUS_APPKEY meta-data is used; when
                    // that is null, it is sent as an empty AppKey parameter.
                    String key = appKey != null ? appKey : metaData(context, "SUS_APPKEY");
                    String json = null;
                    QueryResult result;
                    try {
                        json = httpGet(queryUrl(context, packageName, key, versionCode, channelKey));
                        // Any failure in building the URL, fetching it (a non-200 status included)
                        // or parsing lands in the catch. json stays null if the fetch failed, and
                        // the listener still gets a QueryResult whose resultType is
                        // QUERYRESULT_EXCEPTION.
                        result = parseQueryResult(json, packageName, key);
                    } catch (Exception e) {
                        SusLog.error("query failed", e);
                        result = new QueryResult();
                        result.packageName = packageName;
                        result.appKey = key;
                        result.resultType = SUSConstant.QUERYRESULT_EXCEPTION;
                    }
                    // A query whose affair was finished during the request drops its answer
                    // without any event.
                    if (!isInterrupted()) {
                        notifyListener(EventType.SUS_QUERY_RESP, json, result, System.currentTimeMillis());
                    }
                } finally {
                    AffairDispatcher.removeAffair(id);
                    // The flag is cleared only on the app-key path that set it, so a package-name
                    // query never touches it.
                    if (versionUpdate) {
                        sVersionUpdateStarted = false;
                    }
                }
            }
        };
        worker.start();
    }

    public static String queryUrl(Context context, String packageName, String appKey, int versionCode,
            String channelKey) throws Exception {
        String language = Locale.getDefault().getLanguage();
        // Only Chinese gets a region: language zh with country CN gives zh_CN, while en with US
        // gives just en.
        String lang = "zh".equalsIgnoreCase(language) ? language + "_" + Locale.getDefault().getCountry() : language;
        // If no server address is configured, this yields a path without a scheme. new URL rejects
        // that, so the query ends in the exception result.
        return serverUrl(context) + QUERY_PATH + "?SDKVer=0&ReqType=normal"
                + "&PackageName=" + URLEncoder.encode(packageName, "utf-8")
                + "&AppKey=" + URLEncoder.encode(appKey == null ? "" : appKey, "utf-8")
                + "&AppVerCode=" + versionCode
                + "&ChannelKey=" + URLEncoder.encode(channelKey == null ? "" : channelKey, "utf-8")
                + "&Lang=" + URLEncoder.encode(lang, "utf-8");
    }

    /** The server's base address, without a trailing '/'. */
    static String serverUrl(Context context) {
        String url = context.getSharedPreferences(SETTING_PREFS, Context.MODE_PRIVATE)
                .getString(SETTING_SERVER_URL, null);
        // An empty preference counts as unset and falls through to the meta-data.
        if (url == null || url.length() == 0) {
            url = metaData(context, SETTING_SERVER_URL);
        }
        if (url == null) {
            return "";
        }
        // Exactly one trailing slash is cut, so base/ becomes base and QUERY_PATH's leading slash
        // does not double.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (Exception e) {
            // A failed lookup, absent meta-data or a key that is not a string all come back as
            // null.
            return null;
        }
    }

    public static String httpGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits on connecting and on each read stop a stalled server from holding the
        // worker thread indefinitely.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 becomes an exception carrying the status and the URL.
                throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line breaks, so a multi-line body is joined into one string;
                // JSON parsing does not need them.
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } finally {
            // disconnect runs on both the normal path and the throwing one.
            conn.disconnect();
        }
    }

    /** The server's answer: RES plus, for SUCCESS, the offered version's fields, URL-encoded. */
    public static QueryResult parseQueryResult(String json, String packageName, String appKey) throws Exception {
        JSONObject jo = new JSONObject(json);
        QueryResult result = new QueryResult();
        result.packageName = packageName;
        result.appKey = appKey;
        result.bPatchUpdateEnableFlag = SusUtil.isPatchUpdateEnable();
        // getString throws when RES is missing, and the caller turns that into an exception
        // result. Any RES other than success leaves the version fields null and the sizes 0.
        result.resultType = jo.getString("RES");
        if (SUSConstant.QUERYRESULT_SUCCESS.equals(result.resultType)) {
            result.newVerCode = field(jo, "VerCode");
            result.newVerName = field(jo, "VerName");
            result.channelKey = field(jo, "ChannelKey");
            result.newFullPKGDownloadURL = field(jo, "DownloadURL");
            String size = field(jo, "Size");
            // Once decoded, Size must be a plain decimal number, or parseLong throws. A missing
            // Size becomes 0, which also lets downloadAppExt's space check pass.
            result.newFullPKGSize = size == null ? 0 : Long.parseLong(size);
            result.downloadPKGRealSize = result.newFullPKGSize;
            result.verDescribe = field(jo, "UpdateDesc");
            result.newFullPKGFileName = field(jo, "FileName");
            result.custKey = field(jo, "CustKey");
            result.forceUpdate = field(jo, "ForceUpdate");
            result.newFullPKGID = field(jo, "PackageId");
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private static String field(JSONObject jo, String key) {
        String value = jo.optString(key, "");
        // Missing keys and empty strings both become null. Other values are URL-decoded with the
        // platform charset: a%20b and a+b both give "a b".
        return value.length() > 0 ? URLDecoder.decode(value) : null;
    }

    /**
     * Downloads the full package that a query offered into SUSdownload/<file name>, resuming a
     * part downloaded before. Events: SUS_DOWNLOADSTART, SUS_DOWNLOADPROGRESS, then
     * SUS_DOWNLOADCOMPLETE or a SUS_FAIL_ event.
     */
    public static void downloadAppExt(Context context, QueryResult result) {
        final Context app = context.getApplicationContext();
        if (result == null || result.newFullPKGDownloadURL == null || result.newFullPKGFileName == null) {
            notifyListener(EventType.SUS_FAIL_INVALIDPARAM, null, null, 0);
            return;
        }
        final String fileName = result.newFullPKGFileName;
        if (!isNetworkAllowed(app)) {
            notifyListener(EventType.SUS_FAIL_NETWORKUNAVAILABLE, fileName, null, 0);
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            notifyListener(EventType.SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST, fileName, null, 0);
            return;
        }
        File part = new File(dir, fileName);
        // Only the bytes still to fetch are counted. A 10,000,000-byte package with 4,000,000
        // bytes already on disk needs 6,000,000 free.
        long needed = result.newFullPKGSize - (part.exists() ? part.length() : 0);
        if (dir.getUsableSpace() < needed) {
            notifyListener(EventType.SUS_FAIL_INSUFFICIENTSTORAGESPACE, fileName, null, 0);
            return;
        }
        // A one-element array, so the callback, built before the affair exists, can read the id
        // assigned to it afterwards.
        final long[] affairId = new long[] { -1 };
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void notifyProgress(long bytesSoFar, long fileSize) {
                Bundle bundle = new Bundle();
                // Percent as an int, computed in long arithmetic: 2,500,000 of 10,000,000 bytes
                // gives 25. A size of 0 or less reports 0 and avoids dividing by zero.
                bundle.putInt("rate", fileSize > 0 ? (int) (bytesSoFar * 100 / fileSize) : 0);
                // Both the "filesize" entry and the time argument carry the bytes received so far,
                // not the total.
                bundle.putLong("filesize", bytesSoFar);
                notifyListener(EventType.SUS_DOWNLOADPROGRESS, fileName, bundle, bytesSoFar);
            }

            @Override
            public void notifySuccess(String filePath) {
                end();
                notifyListener(EventType.SUS_DOWNLOADCOMPLETE, fileName, filePath, System.currentTimeMillis());
            }

            @Override
            public void notifyFinished(boolean cancelled) {
                end();
                // A cancel and a failure both arrive as SUS_FAIL_DOWNLOAD_EXCEPTION; only the
                // boolean data tells them apart.
                notifyListener(EventType.SUS_FAIL_DOWNLOAD_EXCEPTION, fileName, cancelled, System.currentTimeMillis());
            }

            private void end() {
                // Both endings unregister the affair and clear the running flag before the
                // listener is told.
                AffairDispatcher.removeAffair(affairId[0]);
                sVersionUpdateStarted = false;
            }
        };
        final DownloadTask task = new DownloadTask(app, 0, "SUS", result.newFullPKGDownloadURL,
                result.newFullPKGSize, dir, fileName, callback);
        // Registered before start, so a finish that comes at any point of the download reaches the
        // task.
        affairId[0] = AffairDispatcher.addAffair(new AffairDispatcher.Affair() {
            @Override
            public void finish() {
                task.cancel();
            }
        });
        // Set only after every check has passed; the early returns above leave the flag unchanged.
        sVersionUpdateStarted = true;
        notifyListener(EventType.SUS_DOWNLOADSTART, fileName, null, System.currentTimeMillis());
        task.start();
    }

    /**
     * Installs a downloaded package through the installer screen; this client has no silent
     * install. The silent-only types (1, 2) go ahead only for an app that holds the system's
     * INSTALL_PACKAGES permission, types 3 and 4 fall back to the screen. Returns whether an
     * install was started.
     */
    public static boolean installAppExt(Context context, String filePath, String packageName, int installType) {
        File file = new File(filePath);
        if (!file.isFile()) {
            SusLog.debug("installAppExt: no file " + filePath);
            return false;
        }
        boolean mayInstallSilently = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
        // Accepted: INSTALLTYPE_NORMAL, the two SILENCE2NORMAL fallbacks, or any type once
        // INSTALL_PACKAGES is granted. A silent-only type without that permission returns false
        // and opens nothing.
        if (installType != SUSConstant.INSTALLTYPE_NORMAL && !mayInstallSilently
                && installType != SUSConstant.INSTALLTYPE_SILENCE2NORMAL
                && installType != SUSConstant.INSTALLTYPE_SILENCE2NORMALBYPERMISSION) {
            SusLog.debug("installAppExt: silent install of " + packageName + " not permitted");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Every accepted type ends in this same ACTION_VIEW with the package-archive MIME type, so
        // no path installs without the installer screen.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may be the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean isNetworkAllowed(Context context) {
        // When NetworkPolicy.updateOnlyWlan is set, both queries and downloads require a Wi-Fi
        // connection; otherwise any connected network will do.
        return NetworkPolicy.updateOnlyWlan ? NetUtil.isWlanConnected(context) : NetUtil.isNetworkConnected(context);
    }

    static void notifyListener(EventType type, String param, Object data, long time) {
        SUSListener listener;
        // Only the read of the field is locked. The callback runs on whichever thread reported the
        // event (a query thread, a download callback or the caller), so it can be entered from
        // several threads at once.
        synchronized (SUS.class) {
            listener = sListener;
        }
        SusLog.debug("event " + type + " " + param);
        if (listener != null) {
            listener.onUpdateNotification(type, param, data, time);
        }
    }
}
