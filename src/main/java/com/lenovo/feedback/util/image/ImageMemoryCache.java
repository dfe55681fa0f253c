package com.lenovo.feedback.util.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The bitmaps shown by the feedback screens, by file path, within an eighth of the heap.
 */
public class ImageMemoryCache {

	private static ImageMemoryCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private ImageMemoryCache() {
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageMemoryCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageMemoryCache();
		}
		return sInstance;
	}

	public Bitmap get(String id) {
		return mCache.get(id);
	}

	public void put(String id, Bitmap bitmap) {
		mCache.put(id, bitmap);
	}

	public void remove(String id) {
		mCache.remove(id);
	}
}
