/*
 * Turns a string into a 750×750 QR code bitmap: ZXing encodes it as UTF-8 into a bit matrix, which
 * is copied pixel by pixel into an ARGB_8888 bitmap. Null or empty input, or any exception while
 * encoding, yields null.
 */
package com.lenovo.ideafriend.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZxingUtils {
	
	public static Bitmap createQRImage(String content) {
		
		Bitmap bitmap = null;
		
		try {
			// Null or empty content takes the empty branch, so bitmap stays null.
			if (!(((content == null ? false : !"".equals(content)) && (content
					.length() >= 1) ? 1 : 0) != 0)) {
				
			} else {
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				
				QRCodeWriter writer = new QRCodeWriter();
				int QR_WIDTH = 750;
				int QR_HEIGHT = 750;
				BitMatrix martix = writer.encode(content,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

				// Pixels are row-major with stride 750: for example (x=2, y=1) lands at index 752,
				// which matches the stride passed to setPixels.
				int[] pixels = new int[(QR_WIDTH * QR_HEIGHT)];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (martix.get(x, y)) {
							// Set modules become opaque black (Color.BLACK) and unset ones opaque
							// white (-1, Color.WHITE).
							pixels[(y * QR_WIDTH) + x] = -16777216;
						} else {
							pixels[(y * QR_WIDTH) + x] = -1;
						}
					}
				}
				bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
}
