/*
 * Every operation builds its result bundle with newResult and its inputs, wraps its work in an Op
 * and hands it to run. run calls onPreUI, checks connectivity, runs the Op on the pool and turns
 * IOException into ERROR_GENERAL_NETERROR and RuntimeException into ERROR_DB_OP_FAILED before
 * posting onPostUI. Home, categories, cities and expresses go through updateContentValues, which
 * sends the stored version and keeps the row on a 304. Details, express tracking and pictures are
 * stored with an update, then an insert when no row matched, while searches return the body
 * unstored. Every URL starts with serverUrl, which is read afresh on each request.
 */
package com.lenovo.yellowpage.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.yellowpage.provider.YellowPageProviderContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The yellow-page network operations. Each calls cb.onPreUI on the caller's thread, does its work
 * on YellowPageUtils' thread pool, writes what it got into the yellow-page provider and calls
 * cb.onPostUI on the main thread with a bundle: NET_OP_KIND, the operation's NET_OP_PARA_*
 * inputs, NET_OP_RESULT and, on failure, NET_OP_ERROR_CODE.
 * The server's address is the preference PREF_SERVER_URL, else the application's meta-data
 * META_SERVER_URL.
 */
public class YellowPageNetwork {
    private static final String TAG = "YellowPageNetwork";

    public static final String PREF_SERVER_URL = "yp_server_url";
    public static final String META_SERVER_URL = "com.lenovo.yellowpage.SERVER_URL";

    /**
     * Used as both the connect and the read timeout of every request, in milliseconds.
     */
    private static final int TIME_OUT = 15000;

    /**
     * Bound to the main looper when the class loads; every onPostUI is posted through it.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Instances hold no state because every field is static, so any instance behaves the same.
     */
    public YellowPageNetwork() {
    }

    public void getHome(YPUICallback cb) {
        Bundle result = newResult(YPUICallback.NET_OP_KIND_GET_HOME);
        updateContentValues(cb, result, YellowPageProviderContract.YPContentValues.HOME, "home", null);
    }

    public void getCategoryList(String categoryId, YPUICallback cb) {
        Bundle result = newResult(YPUICallback.NET_OP_KIND_GET_CATEGORY_LIST);
        result.putString(YPUICallback.NET_OP_PARA_CATEGORY_ID, categoryId);
        // Each category gets its own content_values row. For example, categoryId "12" gives key
        // CATEGORY_HEAD + "12" and the request category?id=12 with the version appended, and a
        // null id is sent as "null".
        updateContentValues(cb, result, YellowPageProviderContract.YPContentValues.CATEGORY_HEAD + categoryId,
                "category", "id=" + Uri.encode(String.valueOf(categoryId)));
    }

    public void getSupportCitys(YPUICallback cb) {
        Bundle result = newResult(YPUICallback.NET_OP_KIND_GET_SUPPORT_CITY_LIST);
        updateContentValues(cb, result, YellowPageProviderContract.YPContentValues.CITIES, "cities", null);
    }

    public void getSupportExpressesComp(YPUICallback cb) {
        Bundle result = newResult(YPUICallback.NET_OP_KIND_GET_SUPPORT_EXPRESSES);
        updateContentValues(cb, result, YellowPageProviderContract.YPContentValues.EXPRESSES, "expresses", null);
    }

    public void getSearchResultWithPage(String city, String key, int limit, int page, YPUICallback cb) {
        Bundle result = newResult(YPUICallback.NET_OP_KIND_QUERY);
        result.putString(YPUICallback.NET_OP_PARA_QUERY_CITY, city);
        result.putString(YPUICallback.NET_OP_PARA_QUERY_FILTER, key);
        result.putInt(YPUICallback.NET_OP_PARA_PAGE_LIMIT, limit);
        result.putInt(YPUICallback.NET_OP_PARA_PAGE_INDEX, page);
        // For example, city "A B", key "x", limit 20 and page 1 give
        // city=A%20B&q=x&limit=20&page=1, because Uri.encode turns the space into %20.
        query(cb, result, "search", "city=" + Uri.encode(String.valueOf(city)) + "&q=" + Uri.encode(String.valueOf(key))
                + "&limit=" + limit + "&page=" + page);
    }

    public void getNearBySourceWithPage(String key, String longitude, String latitude, int limit, int page,
            YPUICallback cb) {
        Bundle result = newResult(YPUICallback.NET_OP_KIND_GET_NEAR_BY_SOURCE);
        result.putString(YPUICallback.NET_OP_PARA_QUERY_FILTER, key);
        result.putString(YPUICallback.NET_OP_PARA_LONGITUDE, longitude);
        result.putString(YPUICallback.NET_OP_PARA_LATITUDE, latitude);
        result.putInt(YPUICallback.NET_OP_PARA_PAGE_LIMIT, limit);
        result.putInt(YPUICallback.NET_OP_PARA_PAGE_INDEX, page);
        query(cb, result, "nearby", "q=" + Uri.encode(String.valueOf(key)) + "&lng=" + Uri.encode(longitude)
                + "&lat=" + Uri.encode(latitude) + "&limit=" + limit + "&page=" + page);
    }

    /**
     * The entry's detail (id, source, name, branch_name, desc, icon, numbers) is stored as the
     * content of its entry row, which keeps its starred and viewed state.
     */
    public void getDetail(final String sourceId, final String systemId, final YPUICallback cb) {
        final Bundle result = newResult(YPUICallback.NET_OP_KIND_GET_DETAIL);
        result.putString(YPUICallback.NET_OP_PARA_SOURCE_ID, sourceId);
        result.putString(YPUICallback.NET_OP_PARA_SYSTEM_ID, systemId);
        run(cb, result, new Op() {
            @Override
            public void work(Context context) throws IOException {
                String content = new String(get(context, "detail", "source=" + Uri.encode(String.valueOf(sourceId))
                        + "&id=" + Uri.encode(String.valueOf(systemId))), "UTF-8");
                ContentValues values = new ContentValues();
                values.put("source_id", sourceId);
                values.put("system_id", systemId);
                values.put("content", content);
                Uri uri = YellowPageProviderContract.YPEntry.CONTENT_URI;
                String where = "source_id=? AND system_id=?";
                String[] args = new String[] { String.valueOf(sourceId), String.valueOf(systemId) };
                // Updates first and inserts only if no row matched. The operation fails only when
                // the update changed no row and the insert returned no uri.
                if (context.getContentResolver().update(uri, values, where, args) == 0
                        && context.getContentResolver().insert(uri, values) == null) {
                    fail(result, YPUICallback.ERROR_DB_OP_FAILED);
                    return;
                }
                result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_SUCCESS_UPDATE);
            }
        });
    }

    /** The parcel's tracking record is stored in the express table (one row per company and number). */
    public void queryExpress(final String company, final String number, final YPUICallback cb) {
        final Bundle result = newResult(YPUICallback.NET_OP_KIND_EXPRESS_QUERY);
        result.putString(YPUICallback.NET_OP_PARA_EXPRESS_COMPANY, company);
        result.putString(YPUICallback.NET_OP_PARA_EXPRESS_TRACK_NO, number);
        run(cb, result, new Op() {
            @Override
            public void work(Context context) throws IOException {
                String content = new String(get(context, "express", "com=" + Uri.encode(String.valueOf(company))
                        + "&nu=" + Uri.encode(String.valueOf(number))), "UTF-8");
                ContentValues values = new ContentValues();
                values.put("company", company);
                values.put("track_no", number);
                values.put("content", content);
                // The time is stamped on every fetch, so a repeated query overwrites both the
                // record and its time.
                values.put("time", System.currentTimeMillis());
                Uri uri = YellowPageProviderContract.YPExpress.CONTENT_URI;
                String where = "company=? AND track_no=?";
                String[] args = new String[] { String.valueOf(company), String.valueOf(number) };
                if (context.getContentResolver().update(uri, values, where, args) == 0
                        && context.getContentResolver().insert(uri, values) == null) {
                    fail(result, YPUICallback.ERROR_DB_OP_FAILED);
                    return;
                }
                result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_SUCCESS_UPDATE);
            }
        });
    }

    /**
     * Loads the picture unless the smart picture mode is on and the device is on mobile data.
     */
    public void getImg(String picName, YPUICallback cb) {
        loadImg(picName, cb, false);
    }

    public void getImgForceLoad(String picName, YPUICallback cb) {
        loadImg(picName, cb, true);
    }

    private void loadImg(final String picName, final YPUICallback cb, final boolean force) {
        final Bundle result = newResult(YPUICallback.NET_OP_KIND_GET_PIC);
        result.putString(YPUICallback.NET_OP_PARA_PIC_NAME, picName);
        run(cb, result, new Op() {
            @Override
            public void work(Context context) throws IOException {
                // An empty name fails before any request is made.
                if (TextUtils.isEmpty(picName)) {
                    fail(result, YPUICallback.ERROR_NO_VERSION_FOUND);
                    return;
                }
                if (!force && isSmartPicSkip(context)) {
                    Log.i(TAG, "smart pic mode on mobile network, skip " + picName);
                    // A skipped picture is reported as success without update, and nothing is
                    // stored.
                    result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_SUCCESS_NO_UPDATE);
                    return;
                }
                // Pictures are fetched from /yp/img/ plus the encoded name through readUrl
                // directly, so no version or other query is added.
                String url = serverUrl(context) + "/yp/img/" + Uri.encode(picName);
                byte[] data = readUrl(url);
                ContentValues values = new ContentValues();
                values.put("file_name", picName);
                values.put("url", url);
                // small pictures stay in the database, larger ones go to a file
                String dir = (data.length < YellowPageUtils.PIC_SIZE_GATE) ? null
                        : YellowPageUtils.getYellowPagePicPath(context);
                if (dir == null) {
                    values.put("thumbnil", data);
                    // Nulling the other column keeps a row from holding both forms when a picture
                    // moves between the database and a file.
                    values.putNull("path");
                } else {
                    // The file takes picName as its name inside dir, and FileOutputStream replaces
                    // any existing content.
                    File file = new File(dir, picName);
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                    values.putNull("thumbnil");
                    values.put("path", file.getPath());
                }
                Uri uri = YellowPageProviderContract.YPPhoto.CONTENT_URI;
                String where = "file_name=?";
                // The row is keyed by file_name and written with the same update-then-insert as
                // getDetail.
                if (context.getContentResolver().update(uri, values, where, new String[] { picName }) == 0
                        && context.getContentResolver().insert(uri, values) == null) {
                    fail(result, YPUICallback.ERROR_DB_OP_FAILED);
                    return;
                }
                result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_SUCCESS_UPDATE);
            }
        });
    }

    /**
     * True only when smart mode is on and the active network is mobile. With no active network it
     * is false, and the load goes ahead.
     */
    private static boolean isSmartPicSkip(Context context) {
        boolean smart = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                YellowPageUtils.PREF_SMART_PIC_MODE, YellowPageUtils.PREF_SMART_PIC_MODE_DEFAULT);
        if (!smart) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Fetches the JSON of path when the server's version differs from the stored one and stores it
     * as the content_values row of key.
     */
    private void updateContentValues(YPUICallback cb, final Bundle result, final String key, final String path,
            final String params) {
        run(cb, result, new Op() {
            @Override
            public void work(Context context) throws IOException {
                Uri uri = YellowPageProviderContract.YPContentValues.CONTENT_URI;
                String where = "key=?";
                String[] args = new String[] { key };
                String version = null;
                // A missing row or a null cursor leaves version null, and the request then carries
                // no version.
                Cursor c = context.getContentResolver().query(uri, new String[] { "version" }, where, args, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        version = c.getString(0);
                    }
                    c.close();
                }
                // For example, params "id=12" with version "3" give "id=12&version=3", no params
                // with version "3" give "version=3", and "id=12" with no version gives "id=12&".
                // With neither, the query is "" and get adds no "?".
                String query = (params == null ? "" : params + "&")
                        + (version == null ? "" : "version=" + Uri.encode(version));
                byte[] body = get(context, path, query);
                // A null body is the server's 304. The stored row is kept, and the result is
                // success without update.
                if (body == null) {
                    result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_SUCCESS_NO_UPDATE);
                    return;
                }
                String content = new String(body, "UTF-8");
                String newVersion;
                try {
                    // The body must be a JSON object with a version. Otherwise nothing is stored
                    // and the error is ERROR_NO_VERSION_FOUND.
                    newVersion = new org.json.JSONObject(content).getString("version");
                } catch (org.json.JSONException e) {
                    fail(result, YPUICallback.ERROR_NO_VERSION_FOUND);
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("content", content);
                values.put("version", newVersion);
                // Key, content and version are written together, so the next call sends this
                // version.
                if (context.getContentResolver().update(uri, values, where, args) == 0
                        && context.getContentResolver().insert(uri, values) == null) {
                    fail(result, YPUICallback.ERROR_DB_OP_FAILED);
                    return;
                }
                result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_SUCCESS_UPDATE);
            }
        });
    }

    /** A query's answer is handed back as NET_OP_QUERY_RESULT, not stored. */
    private void query(YPUICallback cb, final Bundle result, final String path, final String query) {
        run(cb, result, new Op() {
            @Override
            public void work(Context context) throws IOException {
                // The body is decoded as UTF-8 and returned under NET_OP_QUERY_RESULT, and no
                // provider table is written.
                result.putString(YPUICallback.NET_OP_QUERY_RESULT, new String(get(context, path, query), "UTF-8"));
                result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_SUCCESS_UPDATE);
            }
        });
    }

    /**
     * Runs on a pool thread with the application context and records success or failure in the
     * result itself. Any IOException it throws is turned into a network error by run.
     */
    private interface Op {
        void work(Context context) throws IOException;
    }

    private static Bundle newResult(String kind) {
        Bundle result = new Bundle();
        result.putString(YPUICallback.NET_OP_KIND, kind);
        return result;
    }

    /**
     * Sets both keys. The result stays failed unless the Op later puts another NET_OP_RESULT.
     */
    private static void fail(Bundle result, String errorCode) {
        result.putInt(YPUICallback.NET_OP_RESULT, YPUICallback.NET_OP_RESULT_FAILED);
        result.putString(YPUICallback.NET_OP_ERROR_CODE, errorCode);
    }

    private void run(final YPUICallback cb, final Bundle result, final Op op) {
        // Called synchronously on the caller's thread, before the work is queued.
        cb.onPreUI();
        // Only the application context is passed to the Op.
        final Context context = cb.getContext().getApplicationContext();
        YellowPageUtils.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no connection the Op never runs, and the result is a network error.
                    if (!YellowPageUtils.isNetworkConnected(context)) {
                        fail(result, YPUICallback.ERROR_GENERAL_NETERROR);
                    } else {
                        op.work(context);
                    }
                } catch (IOException e) {
                    Log.w(TAG, result.getString(YPUICallback.NET_OP_KIND) + " failed: " + e);
                    fail(result, YPUICallback.ERROR_GENERAL_NETERROR);
                } catch (RuntimeException e) {
                    Log.e(TAG, result.getString(YPUICallback.NET_OP_KIND) + " failed", e);
                    fail(result, YPUICallback.ERROR_DB_OP_FAILED);
                }
                // Reached after the Op returns or after any IOException or RuntimeException, so
                // each call gets one onPostUI on the main thread.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onPostUI(result);
                    }
                });
            }
        });
    }

    /** The server's base URL, without a trailing slash. */
    static String serverUrl(Context context) throws IOException {
        // The preference wins, and a missing or empty value falls back to the meta-data.
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER_URL, null);
        if (TextUtils.isEmpty(url)) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    url = info.metaData.getString(META_SERVER_URL);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "no application info", e);
            }
        }
        if (TextUtils.isEmpty(url)) {
            // Thrown as an IOException, so run reports a missing server as ERROR_GENERAL_NETERROR.
            throw new IOException("no yellow-page server set");
        }
        // Only one trailing slash is trimmed: "base/" becomes "base", while "base//" becomes
        // "base/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** GET /yp/path?query; null when the server answers 304 (not modified). */
    private static byte[] get(Context context, String path, String query) throws IOException {
        // For example, path "home" with query "" requests base + "/yp/home", and with query
        // "version=3" it requests base + "/yp/home?version=3".
        return readUrl(serverUrl(context) + "/yp/" + path + (TextUtils.isEmpty(query) ? "" : "?" + query));
    }

    private static byte[] readUrl(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        try {
            int code = conn.getResponseCode();
            // A 304 gives null, and every code other than 200 throws an IOException naming the
            // code and the URL.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // The whole body is held in memory before it is returned.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            // Disconnects after success, 304 or failure alike.
            conn.disconnect();
        }
    }
}
