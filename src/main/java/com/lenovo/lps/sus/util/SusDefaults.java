package com.lenovo.lps.sus.util;

/**
 * SUS's default values.
 */
public final class SusDefaults {
	/** Bytes a download leaves free on its storage (10 MB). */
	public static final long minReservedSize = 10L * 1024 * 1024;

	private SusDefaults() {
	}
}
