/*
 * startInit lets one seeding run at a time. On the caller's thread it marks the run and calls
 * onPreUI. On YellowPageUtils' thread pool it reads and parses the asset and writes the rows
 * through seed. On the main thread it clears the mark and calls onPostUI with the result. The
 * preference is written only after seed returns without an exception, so needInit stays true after
 * a failed run and a later startInit seeds again. Because seed replaces rows per key or per table
 * instead of adding to them, a repeated run leaves one set of rows.
 */
package com.lenovo.yellowpage.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.lenovo.yellowpage.provider.YellowPageProviderContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Seeds the yellow-page provider on first run from the bundled data (asset INIT_ASSET): the
 * content values (home, categories, cities, expresses), the sources, and the entries' dialer-search
 * and number-lookup rows. Success is remembered in the preference
 * YellowPageUtils.SHARED_PREF_KEY_INIT_STATUS.
 */
public class YellowPageInit {
    private static final String TAG = "YellowPageInit";
    private static final String INIT_ASSET = "yellowpage/init.json";

    private static YellowPageInit sInstance = null;

    private final Context mContext;
    /**
     * Set on the caller's thread and cleared on the main thread, so it is volatile for reads
     * across threads.
     */
    private volatile boolean mIniting = false;

    private YellowPageInit(Context context) {
        mContext = context;
    }

    public static synchronized YellowPageInit getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new YellowPageInit(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean needInit() {
        // Defaults to false, so needInit is true until a run has succeeded.
        return !PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                YellowPageUtils.SHARED_PREF_KEY_INIT_STATUS, false);
    }

    public boolean isIniting() {
        return mIniting;
    }

    public void startInit(final YPUICallback cb) {
        // A call made while a run is going returns at once, and this cb gets neither onPreUI nor
        // onPostUI.
        if (mIniting) {
            return;
        }
        mIniting = true;
        cb.onPreUI();
        YellowPageUtils.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    seed(new JSONObject(readAsset()));
                    // Reached only when seed returns. An IOException or JSONException skips it,
                    // and the result is INIT_FAILED.
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                            .putBoolean(YellowPageUtils.SHARED_PREF_KEY_INIT_STATUS, true).apply();
                    ok = true;
                } catch (IOException e) {
                    Log.e(TAG, "init data unreadable", e);
                } catch (JSONException e) {
                    Log.e(TAG, "init data malformed", e);
                }
                final Bundle result = new Bundle();
                result.putString(YPUICallback.NET_OP_KIND, YPUICallback.OP_KIND_INIT);
                result.putInt(YPUICallback.INIT_RESULT, ok ? YPUICallback.INIT_SUCCESS : YPUICallback.INIT_FAILED);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared just before onPostUI, so a callback can start a new run from
                        // inside onPostUI.
                        mIniting = false;
                        cb.onPostUI(result);
                    }
                });
            }
        });
    }

    /**
     * Reads the whole asset into memory in 4096-byte chunks and decodes it as UTF-8.
     */
    private String readAsset() throws IOException {
        InputStream in = mContext.getAssets().open(INIT_ASSET);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void seed(JSONObject data) throws JSONException {
        ContentResolver resolver = mContext.getContentResolver();

        JSONObject contents = data.getJSONObject("content_values");
        Iterator<String> keys = contents.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject content = contents.getJSONObject(key);
            // Deleting the key first keeps one row per key. Keys absent from the asset keep their
            // existing rows.
            resolver.delete(YellowPageProviderContract.YPContentValues.CONTENT_URI, "key=?", new String[] { key });
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("content", content.toString());
            // version is "0" when the content has no version field.
            values.put("version", content.optString("version", "0"));
            resolver.insert(YellowPageProviderContract.YPContentValues.CONTENT_URI, values);
        }

        JSONArray sources = data.getJSONArray("sources");
        // All sources are replaced. A source without id or name makes getString throw
        // JSONException, and the run ends as INIT_FAILED with the preference unset.
        resolver.delete(YellowPageProviderContract.YPSource.CONTENT_URI, null, null);
        ContentValues[] sourceRows = new ContentValues[sources.length()];
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            sourceRows[i] = new ContentValues();
            sourceRows[i].put("provider_id", source.getString("id"));
            sourceRows[i].put("provider_name", source.getString("name"));
        }
        resolver.bulkInsert(YellowPageProviderContract.YPSource.CONTENT_URI, sourceRows);

        JSONArray entries = data.getJSONArray("entries");
        ArrayList<ContentValues> searchRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> lookupRows = new ArrayList<ContentValues>();
        // Each entry gives one dialer-search row and one lookup row per number. An entry with
        // numbers [A, B] gives lookup rows for A and for B, and a search row whose numbers is A,
        // NUM_SEPARATOR, B.
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONArray numbers = entry.getJSONArray("numbers");
            StringBuilder joined = new StringBuilder();
            for (int j = 0; j < numbers.length(); j++) {
                String number = numbers.getString(j);
                // The separator goes only between numbers. An empty numbers array gives "" and no
                // lookup rows.
                if (j > 0) {
                    joined.append(YellowPageUtils.NUM_SEPARATOR);
                }
                joined.append(number);

                ContentValues lookup = new ContentValues();
                lookup.put("system_id", entry.getString("id"));
                lookup.put("source_id", entry.getString("source"));
                lookup.put("name", entry.getString("name"));
                lookup.put("number", number);
                // optString gives "" when the entry has no icon; pinyin below works the same way.
                lookup.put("photo", entry.optString("icon"));
                // Stores PhoneNumberUtils' normalized form and caller-ID min-match key next to the
                // raw number.
                lookup.put("normalized_num", PhoneNumberUtils.normalizeNumber(number));
                lookup.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(number));
                lookupRows.add(lookup);
            }
            ContentValues search = new ContentValues();
            search.put("system_id", entry.getString("id"));
            search.put("source_id", entry.getString("source"));
            search.put("name", entry.getString("name"));
            search.put("numbers", joined.toString());
            search.put("icon", entry.optString("icon"));
            search.put("pinyin", entry.optString("pinyin"));
            searchRows.add(search);
        }
        // These two tables are cleared only after every entry has parsed, so a malformed entry
        // throws before either table is touched.
        resolver.delete(YellowPageProviderContract.YPNumberLookup.CONTENT_URI, null, null);
        resolver.bulkInsert(YellowPageProviderContract.YPNumberLookup.CONTENT_URI,
                lookupRows.toArray(new ContentValues[lookupRows.size()]));
        // the dialer_search change tells the dialer's search cache to sync
        resolver.delete(YellowPageProviderContract.YPDialerSearch.CONTENT_URI, null, null);
        resolver.bulkInsert(YellowPageProviderContract.YPDialerSearch.CONTENT_URI,
                searchRows.toArray(new ContentValues[searchRows.size()]));
    }
}
