/*
 * Loads bitmaps keyed by file path through the shared ImageMemoryCache singleton and records which
 * keys this instance added. removeBitmap and destory can then evict exactly those entries from the
 * shared cache, leaving entries that other users put there.
 */
package com.lenovo.feedback.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;

public class BitmapsCache {

    private HashSet<String> mBitmapSet;

    public BitmapsCache() {
        super();
        mBitmapSet = new HashSet<String>();
    }

    /**
     * A null or empty id returns null. The creator runs only when the cache misses and the path
     * exists on disk. A null result from the creator is neither cached nor tracked.
     */
    public Bitmap getBitmap(String id, CreateBitmapMethod method) {
        Bitmap result = null;
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        result = ImageMemoryCache.getInstance().get(id);
        if (result == null && new File(id).exists()) {
            result = method.createBitmap(id);
            if (result != null) {
                ImageMemoryCache.getInstance().put(id, result);
                mBitmapSet.add(id);
            }
        }
        return result;
    }

    public void removeBitmap(String id) {
        ImageMemoryCache.getInstance().remove(id);
        mBitmapSet.remove(id);
    }

    public void destory() {
        for (String imageId : mBitmapSet) {
            ImageMemoryCache.getInstance().remove(imageId);
        }
        mBitmapSet.clear();
        mBitmapSet = null;
    }

    public interface CreateBitmapMethod {
        public abstract Bitmap createBitmap(String arg);
    }
}
