/*
 * Decodes image bytes into a bitmap and draws it into a new bitmap of the requested size with one
 * scaled drawBitmap call. The two helpers choose the rectangles that call maps between: CROP
 * narrows the source to the target's aspect ratio and fills the whole target, while FIT keeps the
 * whole source and shrinks the target area, centred. The decoded source is recycled after drawing,
 * so only the returned bitmap stays usable.
 */
package com.lenovo.ideafriend.entities.CombineContact.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales contact photos into small square thumbnails.
 */
public class ScalingUtilities {

    /**
     * FIT keeps the whole picture inside the square (letterboxed); CROP fills the square and cuts
     * off what sticks out.
     */
    public static enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes the image and draws it scaled into a dstWidth x dstHeight bitmap. Returns null when
     * the bytes are no image.
     */
    public static Bitmap createSquareScaledThumbnail(byte[] image, ScalingLogic scalingLogic,
            int dstWidth, int dstHeight) {
        // Null bytes give null before any decoding is tried.
        if (image == null) {
            return null;
        }
        Bitmap src = BitmapFactory.decodeByteArray(image, 0, image.length);
        // decodeByteArray returns null when the bytes cannot be decoded as an image.
        if (src == null) {
            return null;
        }
        Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        // A new ARGB_8888 bitmap starts fully transparent, so the margins FIT leaves around the
        // picture stay transparent.
        Bitmap scaled = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        // FILTER_BITMAP_FLAG smooths the pixels as the source is scaled down.
        canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        // src was decoded here and is never returned, so its pixel memory is released at once.
        src.recycle();
        return scaled;
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            // Example: a 400x200 source into 100x100 gives srcAspect 2 and dstAspect 1, so the
            // first branch takes a 200-wide slice starting at (400 - 200) / 2 = 100, giving
            // Rect(100, 0, 300, 200), the centred square.
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                final int srcRectWidth = (int) (srcHeight * dstAspect);
                final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                // Taller sources keep full width and cut rows instead: 200x400 into 100x100 gives
                // height 200 and top 100.
                final int srcRectHeight = (int) (srcWidth / dstAspect);
                final int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        // Without CROP the whole source is drawn.
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
            ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            final float srcAspect = (float) srcWidth / (float) srcHeight;
            final float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // Example: a 400x200 source into 100x100 gives h = 100 / 2 = 50 and top = 25, so
                // Rect(0, 25, 100, 75); the strips above and below stay empty.
                int h = (int) (dstWidth / srcAspect);
                int top = (dstHeight - h) / 2;
                return new Rect(0, top, dstWidth, top + h);
            } else {
                int w = (int) (dstHeight * srcAspect);
                int left = (dstWidth - w) / 2;
                return new Rect(left, 0, left + w, dstHeight);
            }
        }
        // Without FIT the picture fills the whole destination.
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
