/*
 * Forwards app usage events to AnalyticsTracker and keeps a per-number dial count in the app's
 * frequent_number provider. Every call runs on one shared background executor, so callers never
 * block on tracker or database work. The lifecycle and page methods return early for one operator.
 * All tracker methods also check a system-property switch through getCanUseAnalyticsc before
 * queueing. trackDialer has neither check and always queues a query-then-update-or-insert against
 * CONTENT_URI. With a single worker, tasks run in submission order, so an initialize submitted
 * first runs before later tracker calls.
 */
package com.lenovo.ideafriend.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.telephony.PhoneNumberUtils;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LenovoReaperApi {
    static final String USE_ANALYTICSC_SWITCH = "use_analyticsc_switch";
    static final String USE_ANALYTICSC_CONFIG = "use_analyticsc_config";
    public static boolean SUPPORT_CALL_USE = true;
    /**
     * One worker and an unbounded queue: when calls come faster than they run, tasks wait and run
     * in order, so dialer counts are not dropped. The keep-alive has no effect on the single core
     * thread.
     */
    public static final ThreadPoolExecutor tpeForAnalytices = new ThreadPoolExecutor(1, 1, 2, TimeUnit.MICROSECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * The switch is read on the calling thread at submit time, not when the task runs, so a
     * property change only affects calls made after it; the same holds for every tracker method
     * below.
     */
    public static void initialize(final Context context) {
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
            return;//no analytics on CMCC builds
        }

        boolean bUseAnalyticsc = getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {

                @Override
                public void run() {
                    AnalyticsTracker.getInstance().initialize(context);
                }

            });
        }
    }   

    /**
     * Provider table for dial counts; trackDialer relies on its number, _id and times_contacted
     * columns.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.ideafriend.ideafriendprovider/frequent_number");

    public static void trackResume(final Context context) {
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
            return;//no analytics on CMCC builds
        }

        boolean bUseAnalyticsc = getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {

                @Override
                public void run() {
                    AnalyticsTracker.getInstance().trackResume(context);
                }

            });
        }
    }   

    public static void trackPause(final Context context) {
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
            return;//no analytics on CMCC builds
        }

        boolean bUseAnalyticsc = getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {

                @Override
                public void run() {
                    AnalyticsTracker.getInstance().trackPause(context);
                }

            });
        }
    }

    /**
     * Reports under the caller's package name plus pageName; trackPagePause sends the same pair,
     * so a page's resume and pause should use the same pageName.
     */
    public static void trackPageResume(final Context context, final String pageName) {
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
            return;//no analytics on CMCC builds
        }

        boolean bUseAnalyticsc = getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {

                @Override
                public void run() {

                    AnalyticsTracker.getInstance().trackPageResume(context.getPackageName(), pageName);
                }

            });
        }
    }

    public static void trackPagePause(final Context context, final String pageName) {
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
            return;//no analytics on CMCC builds
        }

        boolean bUseAnalyticsc = getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {

                @Override
                public void run() {                    
                    AnalyticsTracker.getInstance().trackPagePause(context.getPackageName(), pageName);
                }

            });
        }
    }

    /**
     * No operator check here; only the property switch gates events and user actions.
     */
    public static void trackEvent(final String category, final String action, final String label, final int value) {
        boolean bUseAnalyticsc = getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {

                @Override
                public void run() {
                    AnalyticsTracker.getInstance().trackEvent(category, action, label, value);
                }

            });
        }
    }

    public static void trackUserAction(final String userActionButton, final String pageName) {
        boolean bUseAnalyticsc = getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {

                @Override
                public void run() {
                    AnalyticsTracker.getInstance().trackUserAction(userActionButton, pageName);
                }

            });
        }
    }

    public static void trackDialer(final Context context,final  String number) {

        // Null or empty numbers are dropped before anything is queued; otherwise the count is kept
        // whatever the analytics switch says.
        if (number == null || number.length() == 0) {
            return;
        }

        tpeForAnalytices.submit(new Runnable() {

            @Override
            public void run() {
                String insertNumber = number;
                // Separators are stripped so "123-456" and "123456" count against the same row.
                insertNumber = PhoneNumberUtils.stripSeparators(insertNumber);
                ContentResolver resolver = context.getContentResolver();

                String selection = null;
                String[] selectionArgs = null;
                // Numbers longer than MIN_MATCH match on their last MIN_MATCH digits so variants
                // with different leading digits share a row: if MIN_MATCH were 7, "12345678901"
                // queries LIKE "%5678901". Numbers of MIN_MATCH digits or fewer need an exact
                // match.
                if (insertNumber.length() > IdeafriendAdapter.MIN_MATCH) {
                    String number11=insertNumber.substring(insertNumber.length() - IdeafriendAdapter.MIN_MATCH, insertNumber.length());
                    selection = "number LIKE ?";
                    selectionArgs = new String[] { "%" + number11 };
                } else {
                    selection = "number=?";
                    selectionArgs = new String[] { insertNumber };
                }

                Cursor cursor = resolver.query(CONTENT_URI, new String[] {
                    "_id", "times_contacted"
                }, selection, selectionArgs, null);
                try {
                    // Only the first matching row is counted, and its times_contacted goes from n
                    // to n+1 by _id. With no match, a row holding only the stripped number is
                    // inserted without setting times_contacted.
                    if (cursor != null && cursor.moveToFirst()) {
                        long freqentId = cursor.getLong(0);
                        int timesContacted = cursor.getInt(1);
                        selection = "_id=" + freqentId;
                        ContentValues values = new ContentValues(1);
                        values.put("times_contacted", timesContacted + 1);
                        resolver.update(CONTENT_URI, values, selection, null);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("number", insertNumber);
                        resolver.insert(CONTENT_URI, values);
                    }
                } finally {
                    // The cursor is closed even when update or insert throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        });
    }

    /**
     * Uses the system property switch.
     * */
    public static boolean getCanUseAnalyticsc() {

        return isBGDataEnableFromSystemProperties();

    }

    /**
     * Reads the same property through reflection and returns false when it is absent, unreadable
     * or anything other than "true", ignoring case. The context is passed as the invoke target,
     * which reflection ignores for the static get.
     */
    public static boolean isBGDataEnable(Context context) {
        String ret = null;
        boolean bNeedBGData = false;
        try {
            // If get(String, String) is not found, ret stays null and the result is false.
            boolean isSystemPropertiesGet = LoadMethod.isMethodExisted("android.os.SystemProperties", 
                    "get", String.class, String.class);
            if (isSystemPropertiesGet){
                ret = (String) LoadMethod.Load(context, "android.os.SystemProperties", 
                        "get", new String[] {"String", "String"}, new String[] {"persist.backgrounddata.enable", "false"});
            }
            if (null != ret && ret.equalsIgnoreCase("true")) {
                bNeedBGData = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bNeedBGData;
    }

    /**
     * Defaults to true both when the property is unset and when reading it throws, so analytics
     * run unless the property is explicitly set to false.
     */
    public static boolean isBGDataEnableFromSystemProperties() {
        boolean ret = true;
        try {
            ret = SystemProperties.getBoolean("persist.backgrounddata.enable", true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
