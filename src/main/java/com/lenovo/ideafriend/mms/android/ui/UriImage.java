package com.lenovo.ideafriend.mms.android.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Picture helpers for images picked by uri.
 */
public class UriImage {
    /** The bitmap turned clockwise by the given degrees; the same bitmap for 0. */
    public static Bitmap rotate(Bitmap b, int degrees) {
        // A null bitmap comes back as null.
        if (degrees == 0 || b == null) {
            return b;
        }
        Matrix m = new Matrix();
        // Turning about the center keeps the picture in frame; createBitmap sizes the result to
        // the turned bounds.
        m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
        Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        // createBitmap may return the same bitmap; only a replaced one is recycled, so the caller
        // must not use b after a new bitmap comes back.
        if (b != b2) {
            b.recycle();
        }
        return b2;
    }
}
