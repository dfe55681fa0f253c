/*
 * Gate and dispatcher for analytics tracker calls. Every call is checked against the
 * "persist.sys.backgrounddata" system property, which defaults to true. Allowed work is submitted
 * to a single-thread executor, so tracker initialisation and events run off the caller's thread,
 * one at a time. unInitialize is the one call made directly, with no check.
 */
package com.lenovo.ideafriend;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;


public  final class LenovoReaperApi {
    public  static boolean SUPPORT_CALL_USE = false;
    /**
     * The pool has one core thread and one maximum thread, and a queue of capacity 1, so at most
     * one task runs and one waits. When a further task arrives, DiscardOldestPolicy drops the
     * waiting task to make room. For example, three events submitted while one is running leave
     * only the last one queued. The 2-microsecond keep-alive does not apply to the core thread.
     */
    public final static ThreadPoolExecutor tpeForAnalytices = new ThreadPoolExecutor(1, 1, 2,
            TimeUnit.MICROSECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
    public static void initialize(final Context context) {

        boolean bUseAnalyticsc = LenovoReaperApi.getCanUseAnalyticsc();
        if (bUseAnalyticsc) {
            tpeForAnalytices.submit(new Runnable() {
                @Override
                public void run() {
                com.lenovo.lps.reaper.sdk.AnalyticsTracker.getInstance().initialize(context);
                }
            });
        }
    }

    public static void unInitialize() {
        com.lenovo.lps.reaper.sdk.AnalyticsTracker.getInstance().unInitialize(false);
    }
    /**
     * Only evaluates the property check, which writes a log line; nothing is sent to the tracker.
     */
    public static void trackResume(final Context context){
        LenovoReaperApi.getCanUseAnalyticsc();
    }

    public static void trackPause(final Context context){
        LenovoReaperApi.getCanUseAnalyticsc();
    }

    public static void trackEvent(final String category, final String action, final String label,
            final int   extra,  final ParamMap params){
        boolean bUseAnalyticsc = LenovoReaperApi.getCanUseAnalyticsc();
        if(bUseAnalyticsc){
        tpeForAnalytices.submit(new Runnable() {
            @Override
            public void run() {           
                com.lenovo.lps.reaper.sdk.AnalyticsTracker.getInstance().trackEvent(category, action, label, extra, params);
                // When "persist.sys.avatartestmode" is true, each tracked event is followed by
                // sendType(0) on the same worker thread.
                if (SystemProperties.getBoolean("persist.sys.avatartestmode", false)) {
                    com.lenovo.lps.reaper.sdk.AnalyticsTracker.getInstance().sendType(0);
                }
             }
         });
        }
    }
    /**
     * Returns the background-data setting unchanged and logs it on every call.
     */
    public  static boolean getCanUseAnalyticsc() {
        boolean bSystem = LenovoReaperApi.isBGDataEnableFromSystemProperties();
        Log.d("LenovoReaperApi", "getCanUseAnalyticsc is "+bSystem);
        return bSystem;
    }
    
    public static boolean isBGDataEnableFromSystemProperties() {
        // Defaults to true, so both a missing property and an exception while reading it leave
        // analytics enabled.
        boolean bBGEnable = true;
        try {
            bBGEnable = SystemProperties.getBoolean("persist.sys.backgrounddata", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bBGEnable;
    } 
}
