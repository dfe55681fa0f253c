/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode and PKCS5 padding. Both directions build
 * the same key from the passphrase, so a string from encrypt decrypts only with the same
 * passphrase.
 */
package com.lenovo.pushservice.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of text with a passphrase (its SHA-256 is the 128-bit key's source); the cipher text is
 * Base64.
 */
public class LPAESUtil {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encrypt(String source, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		return Base64.encodeToString(cipher.doFinal(source.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decrypt(String source, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
		// Base64.DEFAULT also accepts wrapped input, so text with line breaks decodes as well as
		// encrypt's NO_WRAP output.
		return new String(cipher.doFinal(Base64.decode(source, Base64.DEFAULT)), "UTF-8");
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// Only the first 16 of SHA-256's 32 bytes are kept, so any passphrase, of any length,
		// gives an AES-128 key.
		byte[] raw = new byte[16];
		System.arraycopy(hash, 0, raw, 0, raw.length);
		return new SecretKeySpec(raw, "AES");
	}
}
