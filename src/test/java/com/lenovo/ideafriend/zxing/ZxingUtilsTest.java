package com.lenovo.ideafriend.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZxingUtilsTest {

	@Test
	public void encodesTheContactCardSoAReaderGetsItBack() throws Exception {
		String card = "BEGIN:VCARD\nFN:张三\nTEL:13800138000\nEND:VCARD";
		Bitmap qr = ZxingUtils.createQRImage(card);
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));

		assertEquals(750, qr.getWidth());
		assertEquals(card, new QRCodeReader().decode(image).getText());
		assertNull(ZxingUtils.createQRImage(""));
	}
}
