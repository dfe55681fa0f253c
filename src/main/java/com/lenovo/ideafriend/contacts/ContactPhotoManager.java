package com.lenovo.ideafriend.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.ContactsApplication;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;
import com.lenovo.yellowpage.utils.YellowPageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads contact photos into image views off the screen's thread, keeping decoded photos in a
 * cache. A view with no photo gets the default picture; a {@link TextPhotoImageView} also gets
 * the name from the {@link DefaultImageRequest} so that it can draw the name's first letter.
 */
public class ContactPhotoManager {
    private static final String TAG = "ContactPhotoManager";

    private static ContactPhotoManager sInstance;
    /**
     * The limit is in bytes: 4 * 1024 * 1024 = 4194304. sizeOf counts each bitmap's bytes, so a
     * 96x96 ARGB_8888 photo uses 36864 bytes and about 113 fit. The cache is static and shared by
     * every user. Keys are Long ids or Uris.
     */
    private static final LruCache<Object, Bitmap> sBitmapCache =
            new LruCache<Object, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(Object key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mLoaderHandler;
    /** The photo (id or URI) each view waits for; the last request of a view wins. */
    private final Map<ImageView, Object> mPendingRequests = new HashMap<ImageView, Object>();
    private boolean mPaused;

    /** What to show for a contact without a photo: its name (for the first letter). */
    public static class DefaultImageRequest {
        public String displayName;
        public String identifier;

        public DefaultImageRequest(String displayName, String identifier) {
            this.displayName = displayName;
            this.identifier = identifier;
        }
    }

    /**
     * Keeps the application context, so the shared instance holds no activity.
     */
    public static synchronized ContactPhotoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactPhotoManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ContactPhotoManager(Context context) {
        mContext = context;
    }

    /** Drops every cached photo (e.g. after a theme change). */
    public static void clearPhoneCache() {
        sBitmapCache.evictAll();
    }

    /** The picture of a contact stored on the SIM card. */
    public static Drawable getSimDrawble(boolean darkTheme, boolean hires) {
        return getAppDrawable(R.drawable.ic_contact_picture_sim_contact);
    }

    /** The picture of a contact stored on the first SIM card. */
    public static Drawable getCard1Drawble(boolean darkTheme, boolean hires) {
        return getAppDrawable(R.drawable.ic_contact_picture_sim1_contact);
    }

    /** The picture of a contact stored on the second SIM card. */
    public static Drawable getCard2Drawble(boolean darkTheme, boolean hires) {
        return getAppDrawable(R.drawable.ic_contact_picture_sim2_contact);
    }

    /** The picture of a group: its name's first letter on a colour picked by the name. */
    public static Drawable getDeafaulGroupPhone(String name) {
        return new LetterDrawable(name);
    }

    private static Drawable getAppDrawable(int resId) {
        final Context context = ContactsApplication.getInstance();
        // Null when the application instance is not there yet.
        return context == null ? null : context.getResources().getDrawable(resId, null);
    }

    /**
     * Shows the small photo with the given id (0 for none) in the view. The callers mark a contact
     * stored on a SIM with a negative id: -3 the first slot, -4 another slot, -1 a SIM.
     */
    public void loadThumbnail(ImageView view, long photoId, Drawable defaultDrawable,
            boolean darkTheme, DefaultImageRequest defaultImageRequest) {
        // Once the SIM picture is chosen, the id becomes 0, so the no-photo path shows it.
        // Negative ids other than -3 and -4 get the generic SIM picture.
        if (photoId < 0) {
            defaultDrawable = photoId == -3 ? getCard1Drawble(darkTheme, false)
                    : photoId == -4 ? getCard2Drawble(darkTheme, false) : getSimDrawble(darkTheme, false);
            photoId = 0;
        }
        if (photoId == 0) {
            applyDefault(view, defaultDrawable, darkTheme, defaultImageRequest);
            synchronized (mPendingRequests) {
                // The view stops waiting, so an older load still running for it cannot replace the
                // default when it ends.
                mPendingRequests.remove(view);
            }
            return;
        }
        load(view, Long.valueOf(photoId), defaultDrawable, darkTheme, defaultImageRequest);
    }

    /** Shows the photo with the given id (0 for none) in the view. */
    public void loadPhoto(ImageView view, long photoId, boolean hires, boolean darkTheme) {
        // No default drawable or name is given, so a view without a photo gets the theme's default
        // picture.
        loadThumbnail(view, photoId, null, darkTheme, null);
    }

    /** Shows the photo at the URI (null for none) in the view. */
    public void loadPhoto(ImageView view, Uri photoUri, Drawable defaultDrawable,
            int requestedExtent, boolean darkTheme, DefaultImageRequest defaultImageRequest) {
        if (photoUri == null) {
            applyDefault(view, defaultDrawable, darkTheme, defaultImageRequest);
            synchronized (mPendingRequests) {
                mPendingRequests.remove(view);
            }
            return;
        }
        load(view, photoUri, defaultDrawable, darkTheme, defaultImageRequest);
    }

    /** Stops loading (e.g. while a list flings); what was asked for meanwhile waits. */
    public void pause() {
        mPaused = true;
    }

    /** Loads what was asked for while paused. */
    public void resume() {
        mPaused = false;
        synchronized (mPendingRequests) {
            // Entries stay in the map until their result is delivered or the view makes another
            // request.
            for (Map.Entry<ImageView, Object> entry : mPendingRequests.entrySet()) {
                requestLoad(entry.getKey(), entry.getValue());
            }
        }
    }

    private void load(ImageView view, Object key, Drawable defaultDrawable, boolean darkTheme,
            DefaultImageRequest defaultImageRequest) {
        if (view instanceof TextPhotoImageView && defaultImageRequest != null) {
            ((TextPhotoImageView) view).setConatctName(defaultImageRequest.displayName);
        }
        // A hit is shown at once. The view's pending entry is cleared so an older load cannot
        // overwrite it.
        final Bitmap cached = sBitmapCache.get(key);
        if (cached != null) {
            synchronized (mPendingRequests) {
                mPendingRequests.remove(view);
            }
            view.setImageBitmap(cached);
            return;
        }
        // The default shows while loading. The pending entry is set before the load is posted, so
        // deliver finds it.
        applyDefault(view, defaultDrawable, darkTheme, defaultImageRequest);
        synchronized (mPendingRequests) {
            mPendingRequests.put(view, key);
        }
        // While paused the request is only recorded; resume posts it.
        if (!mPaused) {
            requestLoad(view, key);
        }
    }

    private void applyDefault(ImageView view, Drawable defaultDrawable, boolean darkTheme,
            DefaultImageRequest defaultImageRequest) {
        if (view instanceof TextPhotoImageView && defaultImageRequest != null) {
            ((TextPhotoImageView) view).setConatctName(defaultImageRequest.displayName);
        }
        if (defaultDrawable != null) {
            view.setImageDrawable(defaultDrawable);
        } else {
            view.setImageResource(darkTheme ? R.drawable.ic_contact_picture_holo_dark
                    : R.drawable.ic_contact_picture_holo_light);
        }
    }

    /**
     * Synchronized so only one loader thread is created; loads then run one after another on it.
     */
    private synchronized void requestLoad(final ImageView view, final Object key) {
        if (mLoaderHandler == null) {
            final HandlerThread thread = new HandlerThread("ContactPhotoLoader");
            thread.start();
            mLoaderHandler = new Handler(thread.getLooper());
        }
        mLoaderHandler.post(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(key);
                if (bitmap != null) {
                    // Only successful decodes are cached, so a failed photo is tried again on its
                    // next request.
                    sBitmapCache.put(key, bitmap);
                }
                // The view is touched only on the main thread. A null bitmap leaves the default
                // but still clears the pending entry.
                deliver(view, key, new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public Bitmap decode(Object key) {
        byte[] bytes = null;
        // A Long key is a Data row id. Any other key is cast to Uri inside the try, so a wrong
        // type ends as a logged failure and null.
        if (key instanceof Long) {
            final Cursor c = mContext.getContentResolver().query(
                    ContentUris.withAppendedId(Data.CONTENT_URI, (Long) key),
                    new String[] { Photo.PHOTO }, null, null, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        bytes = c.getBlob(0);
                    }
                } finally {
                    c.close();
                }
            }
            // No row or no blob gives null, and so do bytes that BitmapFactory cannot decode.
            return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        InputStream is = null;
        try {
            is = mContext.getContentResolver().openInputStream((Uri) key);
            return is == null ? null : BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.w(TAG, "Cannot load photo " + key + ": " + e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /** A round tile with the first letter of a name, its colour chosen by the name. */
    private static class LetterDrawable extends Drawable {
        private static final int[] COLORS = { 0xff5c6bc0, 0xff26a69a, 0xffef6c00, 0xff8d6e63,
                0xffec407a, 0xff7e57c2 };
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String mLetter;
        private final int mColor;

        LetterDrawable(String name) {
            // A null or empty name gives no letter, so only the circle is drawn.
            mLetter = TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase();
            // hashCode % 6 lies in -5..5, so abs gives an index in 0..5. A hash of -7 gives -7 % 6
            // = -1, index 1. A null name always gets the first colour.
            mColor = COLORS[Math.abs((name == null ? 0 : name.hashCode()) % COLORS.length)];
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            mPaint.setColor(mColor);
            // The circle is centred, with a radius of half the shorter side.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
            mPaint.setColor(0xffffffff);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
            // Ascent is negative, so subtracting half of descent + ascent centres the glyph. With
            // ascent -20 and descent 5 the baseline goes 7.5 below the centre.
            canvas.drawText(mLetter, bounds.exactCenterX(),
                    bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the circle are left transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** On the main thread, runs apply if the view still waits for this key (its newest request). */
    private void deliver(final ImageView view, final Object key, final Runnable apply) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mPendingRequests) {
                    // A result is applied only if it matches the view's newest request; an older
                    // one is dropped. Keys compare by value.
                    if (!key.equals(mPendingRequests.get(view))) {
                        return;
                    }
                    // Removed before applying, so the same result is never applied twice.
                    mPendingRequests.remove(view);
                }
                apply.run();
            }
        });
    }

    /**
     * Shows the icon of a yellow-page entry (its source and system ids) in the view, read off the
     * screen's thread from the yellow pages' provider; the default picture until it is there.
     */
    public void loadYPPhoto(final ImageView view, final String sourceId, final String systemId,
            boolean hires, boolean darkTheme) {
        // The default shows first. Icons are not cached, so each call reads the provider again.
        applyDefault(view, null, darkTheme, null);
        // A string key, e.g. "yp:12,7", never matches a photo's Long or Uri key in the pending
        // map.
        final Object key = "yp:" + sourceId + "," + systemId;
        synchronized (mPendingRequests) {
            mPendingRequests.put(view, key);
        }
        // Creates the loader thread the same way requestLoad does. Both lock this object, so only
        // one thread is made.
        synchronized (this) {
            if (mLoaderHandler == null) {
                final HandlerThread thread = new HandlerThread("ContactPhotoLoader");
                thread.start();
                mLoaderHandler = new Handler(thread.getLooper());
            }
        }
        mLoaderHandler.post(new Runnable() {
            @Override
            public void run() {
                final Drawable icon = YellowPageUtils.getIconDrawableFromDB(mContext,
                        ypIconName(sourceId, systemId));
                deliver(view, key, new Runnable() {
                    @Override
                    public void run() {
                        // A missing icon leaves the default picture.
                        if (icon != null) {
                            view.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }

    /** The icon's file name of the yellow-page entry, null when it has none. */
    private String ypIconName(String sourceId, String systemId) {
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(
                    YellowPageProviderContract.YPDialerSearch.CONTENT_URI,
                    new String[] { "icon" }, "source_id=? AND system_id=?",
                    new String[] { sourceId, systemId }, null);
            // Only the first matching row is read.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot read the yellow-page icon: " + e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
