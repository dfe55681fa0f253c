/*
 * One lazily created LruCache of bitmaps by key, shared by the whole process. get, put and remove
 * pass straight to it, and the least recently used bitmaps are evicted once their total byte count
 * passes the limit.
 */
package com.lenovo.imclientlib.common.api.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of bitmaps by key, bounded to an eighth of the heap.
 */
public class ImageMemoryCache {
	private static ImageMemoryCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private ImageMemoryCache() {
		// A heap of 512 MB gives a limit of 64 MB, counted in bytes and capped at
		// Integer.MAX_VALUE.
		int max = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageMemoryCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageMemoryCache();
		}
		return sInstance;
	}

	public Bitmap get(String key) {
		return mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		mCache.put(key, bitmap);
	}

	public void remove(String key) {
		mCache.remove(key);
	}
}
