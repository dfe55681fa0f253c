package com.lenovo.ideafriend.contacts.detail.gpuimage;

import android.graphics.Bitmap;

/**
 * The blur of the detail header's picture: a blur size (0 leaves the picture sharp) applied as a
 * repeated box blur, which comes close to a gaussian one.
 */
public class GPUImageGaussianBlurFilter {
    /** Box passes per blur; three come close to a gaussian. */
    private static final int PASSES = 3;

    private float mBlurSize;

    /**
     * The blur size, in pixels of the picture as drawn, and the number of passes (-1: the
     * filter's own).
     */
    public void setBlurSize(float blurSize, int passes) {
        // Negative sizes count as 0.
        mBlurSize = Math.max(0f, blurSize);
    }

    public float getBlurSize() {
        return mBlurSize;
    }

    /** The picture blurred by the current size (the picture itself at size 0). */
    public Bitmap apply(Bitmap source) {
        // The size rounds to a whole-pixel radius. Below 0.5 it is 0, and the source itself is
        // returned, not a copy.
        final int radius = Math.round(mBlurSize);
        if (source == null || radius <= 0) {
            return source;
        }
        final int w = source.getWidth();
        final int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        // Each pass blurs rows into buffer, then columns back into pixels, so the result always
        // ends in pixels.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** One box pass along the rows (horizontal) or the columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        final int lines = horizontal ? h : w;
        final int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels summed. With
                // radius 2, pixel 0 averages 3 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    final int p = src[horizontal ? line * w + k : k * w + line];
                    // >>> keeps alpha unsigned; the other channels are masked to 0..255.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Each channel is an integer average, truncated; its sum stays at most 255 ×
                // (2·radius + 1).
                dst[horizontal ? line * w + i : i * w + line] =
                        (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
