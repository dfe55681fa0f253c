package com.lenovo.ideafriend.base.activity;

import android.content.Intent;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.MmsApp;
import com.lenovo.ideafriend.utils.contactscache.ContactsCacheSyncService;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;
import com.lenovo.lenovoim.LenovoimController;

import java.io.File;

/**
 * The program's Application: one instance per process, reached through getInstance() by the
 * adapters, caches and screens that have no Context of their own.
 */
public class ContactsApplication extends MmsApp {
    private static final String TAG = "ContactsApplication";

    /** Size of the block held from start until the first screen pauses. */
    private static final int DUMMY_HEAP_SIZE = 4 * 1024 * 1024;

    private static ContactsApplication sInstance;

    /**
     * Held while the first screen starts, so the heap is already grown when its views load; the
     * base activity frees it on pause.
     */
    private static byte[] sDummyHeap;

    public static ContactsApplication getInstance() {
        return sInstance;
    }

    public static void freeDummyHeap() {
        // Dropping the only reference lets the collector reclaim the block; later calls change
        // nothing.
        sDummyHeap = null;
    }

    @Override
    public void onCreate() {
        // Set before the messaging part's start, whose caches may already ask for the instance.
        sInstance = this;
        super.onCreate();
        try {
            // 4 * 1024 * 1024 = 4,194,304 bytes. If the heap can't grant that, start without the
            // block rather than fail.
            sDummyHeap = new byte[DUMMY_HEAP_SIZE];
        } catch (OutOfMemoryError e) {
            sDummyHeap = null;
        }
        // What the program expects to exist once the process runs: the SIM info cache (usable
        // only after init), the contact cache (its lookups read the context set by init), the
        // service that fills that cache and the dialer search index, and the IM controller.
        SIMInfoWrapper.getDefault().init(this);
        ContactsInfoCache.init(this);
        startService(new Intent(this, ContactsCacheSyncService.class));
        LenovoimController.getInstance().init(this);
    }

    /**
     * Deletes everything under the application's data directory (databases, preferences, files,
     * caches) except the native library folder.
     */
    public void clearApplicationData() {
        // The cache directory's parent is the application's data directory.
        File appDir = getCacheDir().getParentFile();
        if (appDir == null || !appDir.exists()) {
            return;
        }
        String[] children = appDir.list();
        if (children == null) {
            return;
        }
        for (String child : children) {
            if (!child.equals("lib")) {
                deleteDir(new File(appDir, child));
                // Logged whether or not the deletion succeeded, since deleteDir's result is
                // ignored.
                Log.i(TAG, "File /data/data/APP_PACKAGE/" + child + " DELETED");
            }
        }
    }

    /**
     * Depth first, because a directory can be removed only once it is empty. Stops at the first
     * failure and returns false, leaving the rest in place.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteDir(new File(dir, child))) {
                        return false;
                    }
                }
            }
        }
        return dir != null && dir.delete();
    }
}
