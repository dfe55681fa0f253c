/*
 * Helpers for the yellow page feature. They pick and cache a storage folder for pictures and init
 * data, check network state, and record or delete search and express query history through the
 * yellow page content provider. They also load an icon as a Drawable from a stored file or
 * thumbnail blob, and hand out one shared thread pool. The folder and pool getters create their
 * value lazily on first call and keep it in a static field. The provider helpers build their
 * selection strings from escaped values rather than selection arguments.
 */
package com.lenovo.yellowpage.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.utils.MountPointManager;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YellowPageUtils {
    private static final String TAG = "YellowPageUtils";    
    
    /**
     * Relative folders appended under "/.IdeaFriend/" on whichever storage root
     * getIdeaFriendSubPath picks.
     */
    public static final String YELLOWPAGE_PIC_PATH = "YellowPage/Pic/"; 
    public static final String YELLOWPAGE_INIT_PATH = "YellowPage/Init/"; 
    /**
     * Cached result of getYellowPagePicPath; it stays null while no storage fits, so each later
     * call tries again.
     */
    private static String sYPPicPath = null;
    public static final int NET_TRANSFER_ENABLE_ALL = 0x01;
    public static final int NET_TRANSFER_NO_MOBILE = 0x02;
    public static final int NET_TRANSFER_FORBIDEN = 0x03;
    public static final String LAST_CLEAR_EXTERNAL_PIC_TIME = "last_clear_external_pic_time";
    public static final String IMG_DOMAIN_URL = "http://images.example/static/yellowpages/";
    /**
     * 20 * 1024 = 20480 bytes.
     */
    public static final int PIC_SIZE_GATE = 20 * 1024;
    public static final boolean PREF_SMART_PIC_MODE_ON = true;
    public static final boolean PREF_SMART_PIC_MODE_OFF = false;
    public static final String PREF_SMART_PIC_MODE = "smart_pic_mode";
    public static final boolean PREF_SMART_PIC_MODE_DEFAULT = PREF_SMART_PIC_MODE_ON;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public static final long CLEAR_EXTERNAL_PIC_TIME = 24 * 60 * 60 * 1000;

    public static final String NUM_SEPARATOR = "&";

    /**
     * Created lazily by getThreadPoolExecutor and shared by all its callers; volatile so a thread
     * sees a pool that another thread stored.
     */
    private static volatile ThreadPoolExecutor sThreadPool = null;
    
    public static final String SHARED_PREF_KEY_INIT_STATUS = "yp_init_state";
    
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; a missing folder is only created on storage whose free
     * space exceeds this.
     */
    private static final long STORAGE_MIN = 5 * 1024 * 1024l;
    
    public static final String YellowPageDialerSearchUpdate ="com.lenovo.yellowpage.dialersearchupdated";

    public static final long LAZY_NETWORK_PROTECT_TIME = 24 * 60 * 60 * 1000;

    private YellowPageUtils() {

    }
    
    /**
     * Returns the picture folder, resolving it once and reusing the cached path. It may return
     * null when no storage root is usable, e.g. no card is mounted and the default storage has too
     * little free space.
     */
    public static String getYellowPagePicPath(Context context) {
        if (TextUtils.isEmpty(sYPPicPath)) {
            sYPPicPath = getIdeaFriendSubPath(context, YELLOWPAGE_PIC_PATH);
        }
        
        return sYPPicPath;
    }

    private static String sYPInitPath = null;
    public static String getYellowPageInitPath(Context context) {
        if (TextUtils.isEmpty(sYPInitPath)) {
            sYPInitPath = getIdeaFriendSubPath(context, YELLOWPAGE_INIT_PATH);
        }
        
        return sYPInitPath;
    }

    /**
     * Tries three storage roots in order: the default external storage, the native SD card, then
     * the external SD card. It returns the first where <root>/.IdeaFriend/<path> already exists,
     * or where the root has more than STORAGE_MIN free bytes so the folder can be created; it
     * returns null if none qualifies. A card path equal to the default storage path is skipped
     * because it was already tried. For example, with default storage /sdcard and path
     * "YellowPage/Pic/", the result is /sdcard/.IdeaFriend/YellowPage/Pic, since File drops the
     * trailing slash.
     */
    private static String getIdeaFriendSubPath(Context context, String path) {
        StringBuilder sbPath = new StringBuilder();
        File defaultStorage = Environment.getExternalStorageDirectory();
        
        if (defaultStorage != null) { //check default external storage path first
            sbPath.append(defaultStorage.getPath());
            sbPath.append("/.IdeaFriend/" + path);

            File fileFolder = new File(sbPath.toString());
            if (fileFolder.exists()) {
                return fileFolder.getPath();
            } else {
                // Free space is read on the storage root because the folder does not exist yet.
                if (defaultStorage.getFreeSpace() > STORAGE_MIN) {
                    fileFolder.mkdirs();
                    return fileFolder.getPath();
                }
            }
        }
        
        //path un-accessable, find path others way
        MountPointManager mountPointManager = MountPointManager.getInstance(context);
        String nativePath = mountPointManager.getNativeSdCardPath();
        String externalPath = mountPointManager.getExternelSdCardPath();
        
        // Empty string when there is no default storage, so the equals checks below never match
        // and both cards are tried.
        String defaultStoragePath = (defaultStorage != null) ? defaultStorage.getPath() : "";
        
        //Use native storage path if default external storage un-accessable;
        if (!TextUtils.isEmpty(nativePath) && !nativePath.equals(defaultStoragePath)) {
            if (mountPointManager.checkExternelCardMount(context, nativePath)) {
                // Clears the default-storage path built above before building the card path.
                sbPath.delete(0, sbPath.length());
                sbPath.append(nativePath + "/.IdeaFriend/" + path);
    
                File fileFolder = new File(sbPath.toString());
                if (fileFolder.exists()) {
                    return fileFolder.getPath();
                } else {
                    // getFreeSpace on a folder that does not exist yet reports 0, so the free space
                    // is read from the card root instead.
                    if (new File(nativePath).getFreeSpace() > STORAGE_MIN) {
                        fileFolder.mkdirs();
                        return fileFolder.getPath();
                    }
                }
            }
        }
        
        //Use external storage path if no native storage or it is un-accessable
        if (!TextUtils.isEmpty(externalPath) && !externalPath.equals(defaultStoragePath)) {
            if (mountPointManager.checkExternelCardMount(context, externalPath)) {
                sbPath.delete(0, sbPath.length());
                sbPath.append(externalPath + "/.IdeaFriend/" + path);
    
                File fileFolder = new File(sbPath.toString());
                if (fileFolder.exists()) {
                    return fileFolder.getPath();
                } else {
                    if (new File(externalPath).getFreeSpace() > STORAGE_MIN) {
                        fileFolder.mkdirs();
                        return fileFolder.getPath();
                    }
                }
            }
        }

        return null;
    }
    
    /**
     * Returns true only for a non-null context with an active network that reports itself
     * available; no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
    /**
     * Upserts a search history row. It first updates the row with the same key and content,
     * setting version to the current time in milliseconds, and inserts a new row only if no row
     * matched. The content is quoted with sqlEscapeString, so a keyword such as it's becomes
     * 'it''s' in the selection; a null keyword becomes the text "null" through String.valueOf.
     */
    public static void addorUpdateSearchHistory(Context context, String keyString){
         ContentValues values = new ContentValues();
         values.put("key", "search_history");
         values.put("content", keyString);
         values.put("version", System.currentTimeMillis());
         int count = context.getContentResolver().update(YellowPageProviderContract.YPContentValues.CONTENT_URI,
                 values, "key='search_history' AND content="
                         + DatabaseUtils.sqlEscapeString(String.valueOf(keyString)), null);
         if(count == 0){ //no existing entry, insert a new one
             context.getContentResolver().insert(YellowPageProviderContract.YPContentValues.CONTENT_URI, values);
             Log.i(TAG, "insert new searche history =" + keyString);
         }else{ //existing entry updated
             Log.i(TAG, "update searche history =" + keyString);
         }
     }
    
    /**
     * Deletes every row whose key is search_history and whose content equals the escaped keyword;
     * the returned count only chooses the log message.
     */
    public static void deleteSearchHistory(Context context, String keyString){
        int count = context.getContentResolver().delete(
                YellowPageProviderContract.YPContentValues.CONTENT_URI,
                "key='search_history' AND content="
                        + DatabaseUtils.sqlEscapeString(String.valueOf(keyString)), null);
        if (count > 0) {
            Log.i(TAG, "delete success search history =" + keyString);
        } else {
            Log.i(TAG, "delete fail search history =" + keyString);
        }
    }

    /**
     * Builds a selection such as company='sf' AND track_no='123' from escaped values and deletes
     * the matching express rows; null arguments become the text "null".
     */
    public static void deleteExpressQueryHistory(Context context, String companyCode, String number) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("company");
        stringBuilder.append("=");
        stringBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(companyCode)));
        stringBuilder.append(" AND ");
        stringBuilder.append("track_no");
        stringBuilder.append("=");
        stringBuilder.append(DatabaseUtils.sqlEscapeString(String.valueOf(number)));
        
        int count = context.getContentResolver().delete(
                YellowPageProviderContract.YPExpress.CONTENT_URI, 
                stringBuilder.toString(),
                null);
        
        if (count > 0) {
            Log.i(TAG, "delete success express query history =" + stringBuilder.toString());
        } else {
            Log.i(TAG, "delete fail express query history =" + stringBuilder.toString());
        }
    }
    
    /**
     * Looks up the photo row whose file_name equals iconName and builds a drawable from it. A
     * non-empty path wins over the thumbnail blob: the file at that path is decoded, and if that
     * file is missing the method returns null without trying the thumbnail. The blob is used only
     * when the path is empty and the blob holds more than one byte. A null or empty iconName
     * returns null without a query.
     */
    public static Drawable getIconDrawableFromDB(
            Context context, String iconName) {
        BitmapDrawable iconDrawable = null;

        byte[] thumbnil = null;
        String picPath = null;
        Bitmap bitmap = null;
        File iconPic = null;

        if ((iconName != null) && !iconName.isEmpty()) {
            String[] projection = new String[] {
                    "thumbnil",
                    "path"
            };

            String where = "file_name=" + DatabaseUtils.sqlEscapeString(iconName);
            Cursor cursor = context.getContentResolver().query(
                    YellowPageProviderContract.YPPhoto.CONTENT_URI,
                    projection, where, null, null);

            if (cursor != null) {
                int thumbnilIndex = 0;
                int pathIndex = 0;

                // Only the first matching row is read; with no rows, both values stay null and the
                // result is null.
                if (cursor.moveToFirst()) {
                    thumbnilIndex = cursor
                            .getColumnIndex("thumbnil");
                    pathIndex = cursor.getColumnIndex("path");

                    thumbnil = cursor.getBlob(thumbnilIndex);
                    picPath = cursor.getString(pathIndex);
                }

                cursor.close();
            }

            if ((picPath != null) && !picPath.isEmpty()) {
                Log.i(TAG, "picPath=" + picPath);

                iconPic = new File(picPath);

                if (!iconPic.exists()) {
                    Log.e(TAG, "file not exit!, file:" + picPath);
                } else {
                    bitmap = BitmapFactory.decodeFile(picPath);
                    iconDrawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            } else if ((thumbnil != null) && (thumbnil.length > 1)) {
                bitmap = BitmapFactory.decodeByteArray(thumbnil, 0, thumbnil.length);
                iconDrawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }

        return iconDrawable;
    }

    /**
     * Lazily builds a pool with 3 core threads, at most 128 threads and a queue of 6. Once 3
     * threads are busy, tasks queue; when the queue is full, extra threads are started up to 128.
     * Past that, the oldest queued task is dropped to make room for the new one.
     */
    public static ThreadPoolExecutor getThreadPoolExecutor() {
        if (sThreadPool == null) {
            sThreadPool = new ThreadPoolExecutor(3, 128, 100, TimeUnit.MICROSECONDS,
                    new ArrayBlockingQueue<Runnable>(6),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }

        return sThreadPool;
    }
    
    /**
     * Always reports NET_TRANSFER_ENABLE_ALL.
     */
    public static int isEnableNetTransfer(){        
        return NET_TRANSFER_ENABLE_ALL;
    }
}
