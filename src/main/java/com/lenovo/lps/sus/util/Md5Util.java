package com.lenovo.lps.sus.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of files, for SUS's patch updates (the installed package's checksum).
 */
public final class Md5Util {
	private Md5Util() {
	}

	/** The file's MD5 in lower-case hex, or null when it cannot be read. */
	public static String fileMd5(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			// Read in 8 KB pieces, so a large package is never held whole in memory.
			byte[] buffer = new byte[8192];
			int r;
			while ((r = in.read(buffer)) != -1) {
				md.update(buffer, 0, r);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking gives 0..255, so each byte becomes two hex digits, e.g. 0x0f as "0f".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			SusLog.debug("fileMd5 " + path + ": " + e.getMessage());
			// A missing file, a read error and a missing digest all give null alike.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					// nothing to do
				}
			}
		}
	}
}
