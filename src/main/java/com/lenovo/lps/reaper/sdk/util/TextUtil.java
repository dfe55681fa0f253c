package com.lenovo.lps.reaper.sdk.util;

import java.text.Normalizer;

/**
 * Text helpers of the reaper SDK's push messages.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/** The text in Unicode composed form (NFC) without surrounding white space; null stays null. */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		// NFC comes before trim, so "e" plus a combining acute becomes one "é". trim removes only
		// characters up to U+0020.
		return Normalizer.normalize(text, Normalizer.Form.NFC).trim();
	}
}
