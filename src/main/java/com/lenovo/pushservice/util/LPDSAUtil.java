/*
 * Signs bytes with a DSA private key and checks a signature with the matching public key. Keys and
 * signatures travel as Base64 text, and each call decodes its key afresh through KeyFactory, with
 * no key cached between calls.
 */
package com.lenovo.pushservice.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSA signatures; keys are Base64 of their PKCS#8 (private) or X.509 (public) encoding, the
 * signature is Base64.
 */
public class LPDSAUtil {
	private static final String ALGORITHM = "DSA";

	public static String sign(byte[] data, String privateKey) throws Exception {
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(spec);
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initSign(key);
		signature.update(data);
		// NO_WRAP keeps the signature on one line, and verify's DEFAULT decode accepts it.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	public static boolean verify(byte[] data, String publicKey, String sign) throws Exception {
		X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
		PublicKey key = KeyFactory.getInstance(ALGORITHM).generatePublic(spec);
		Signature signature = Signature.getInstance(ALGORITHM);
		signature.initVerify(key);
		signature.update(data);
		// A signature that does not match returns false. Malformed Base64 or key bytes throw
		// instead.
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
