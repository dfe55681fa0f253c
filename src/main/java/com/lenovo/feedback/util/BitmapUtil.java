package com.lenovo.feedback.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class BitmapUtil {

	public enum MergeOrientation {
		MERGE_HORIZONTAL, MERGE_VERTICAL
	}

	/**
	 * Scales the picture down to the screen's size and writes it as a temp JPEG next to the
	 * other feedback images; returns that path, or null when it can't be done.
	 */
	public static String compressBitmapWithScreenSize(Context context, String path) {
		int w = context.getResources().getDisplayMetrics().widthPixels;
		int h = context.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = getScaleBitmap(path, w, h);
		if (bitmap == null) {
			return null;
		}
		String dir = FileUtils.getImageDirectory();
		if (dir == null) {
			dir = context.getCacheDir().getAbsolutePath();
		}
		String tmp = dir + "/tmp_" + FileUtils.createFileName() + ".jpg";
		boolean ok = saveBitmapAsJpeg(bitmap, tmp);
		recycleBitmap(bitmap);
		return ok ? tmp : null;
	}

	/** The picture decoded at most width x height (keeping its proportions), for list rows. */
	public static Bitmap bitmapScaleForWindows(String path, int width, int height) {
		Bitmap src = getScaleBitmap(path, width, height);
		if (src == null || (src.getWidth() <= width && src.getHeight() <= height)) {
			return src;
		}
		float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
		Bitmap ret = Bitmap.createScaledBitmap(src, Math.max(1, (int) (src.getWidth() * scale)),
				Math.max(1, (int) (src.getHeight() * scale)), true);
		if (ret != src) {
			recycleBitmap(src);
		}
		return ret;
	}

	/** Decodes the file with the largest power-of-two sample size that keeps it >= width x height. */
	public static Bitmap getScaleBitmap(String path, int width, int height) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (width > 0 && height > 0) {
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** Draws the bitmaps side by side (or one under another); null entries are skipped. */
	public static Bitmap mergeBitmap(List<Bitmap> bitmaps, MergeOrientation orientation) {
		int w = 0, h = 0;
		for (Bitmap b : bitmaps) {
			if (b == null) {
				continue;
			}
			if (orientation == MergeOrientation.MERGE_HORIZONTAL) {
				w += b.getWidth();
				h = Math.max(h, b.getHeight());
			} else {
				w = Math.max(w, b.getWidth());
				h += b.getHeight();
			}
		}
		if (w == 0 || h == 0) {
			return null;
		}
		Bitmap merged = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		int pos = 0;
		for (Bitmap b : bitmaps) {
			if (b == null) {
				continue;
			}
			if (orientation == MergeOrientation.MERGE_HORIZONTAL) {
				canvas.drawBitmap(b, pos, 0, null);
				pos += b.getWidth();
			} else {
				canvas.drawBitmap(b, 0, pos, null);
				pos += b.getHeight();
			}
		}
		return merged;
	}

	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.error(BitmapUtil.class, "saveBitmapAsJpeg", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
