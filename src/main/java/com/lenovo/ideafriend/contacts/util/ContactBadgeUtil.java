package com.lenovo.ideafriend.contacts.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lenovo.ideafriend.R;

/**
 * Pictures for contact badges where a view cannot take a drawable (e.g. widgets' RemoteViews).
 */
public final class ContactBadgeUtil {
    /** Edge in pixels of the high-resolution default picture. */
    private static final int HIRES_SIZE = 180;

    private ContactBadgeUtil() {
    }

    /**
     * The default contact picture as a bitmap: the dark or light one, at its own size or, hires,
     * at 180 pixels.
     */
    public static Bitmap loadDefaultAvatarPhoto(Context context, boolean hires, boolean darkTheme) {
        final Drawable drawable = context.getResources().getDrawable(
                darkTheme ? R.drawable.ic_contact_picture_holo_dark
                        : R.drawable.ic_contact_picture_holo_light);
        // With hires the picture is drawn scaled to 180 by 180 pixels whatever its own size.
        // Otherwise the bitmap takes the drawable's intrinsic size.
        final int width = hires ? HIRES_SIZE : drawable.getIntrinsicWidth();
        final int height = hires ? HIRES_SIZE : drawable.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // A drawable draws only within its bounds, and they start empty, so they must be set
        // before draw.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
