package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the emoji images of the emoji panel off the UI thread and keeps them by resource id;
 * the bitmaps of a page can be released (recycled) when the page goes away.
 */
public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";

    private static AsyncImageLoader sInstance;

    public interface ImageCallback {
        void imageLoaded(Bitmap imageDrawable, int imageID);
    }

    private final HashMap<Integer, SoftReference<Bitmap>> mImageCache =
            new HashMap<Integer, SoftReference<Bitmap>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "AsyncImageLoader");
            t.setDaemon(true);
            return t;
        }
    });
    private Context mContext;
    private List<Map<String, ?>> mRecycleDatas;

    public static synchronized AsyncImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncImageLoader();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The items (maps with an "icon" resource id) whose bitmaps recycleDrawableCaches releases. */
    public void setRecycleDatas(List<Map<String, ?>> datas) {
        mRecycleDatas = datas;
    }

    public void recycleDrawableCaches() {
        if (mRecycleDatas == null) {
            return;
        }
        synchronized (mImageCache) {
            for (Map<String, ?> item : mRecycleDatas) {
                Object icon = item.get("icon");
                if (icon instanceof Integer) {
                    SoftReference<Bitmap> ref = mImageCache.remove(icon);
                    Bitmap b = ref == null ? null : ref.get();
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                    }
                }
            }
        }
        mRecycleDatas = null;
    }

    /**
     * The image at once when it is cached; otherwise null, and the callback gets it on the UI
     * thread once loaded.
     */
    public Bitmap loadDrawable(final int imageID, final ImageCallback callback) {
        synchronized (mImageCache) {
            SoftReference<Bitmap> ref = mImageCache.get(imageID);
            Bitmap cached = ref == null ? null : ref.get();
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        mLoader.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = loadImage(imageID);
                if (bitmap == null) {
                    return;
                }
                synchronized (mImageCache) {
                    mImageCache.put(imageID, new SoftReference<Bitmap>(bitmap));
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        callback.imageLoaded(bitmap, imageID);
                    }
                });
            }
        });
        return null;
    }

    private Bitmap loadImage(int imageID) {
        try {
            Drawable d = mContext.getResources().getDrawable(imageID);
            if (d instanceof BitmapDrawable) {
                Bitmap src = ((BitmapDrawable) d).getBitmap();
                return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, false);
            }
            int w = Math.max(1, d.getIntrinsicWidth());
            int h = Math.max(1, d.getIntrinsicHeight());
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
            return b;
        } catch (RuntimeException e) {
            Log.e(TAG, "loadImage " + imageID + ": " + e);
            return null;
        }
    }
}
