/*
 * Produces a request signature. signByDSA turns the map into a sorted query string through
 * generateStringToSign, then signs its UTF-8 bytes with a DSA key read from Base64 PKCS#8 text.
 * The signature is returned as unwrapped Base64, and any failure is logged and yields an empty
 * string instead of an exception.
 */
package com.lenovo.imsdk.sign;

import android.text.TextUtils;
import android.util.Base64;

import com.lenovo.imsdk.util.LogUtil;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名: 参数按键排序拼成 k=v&k=v (值URL编码, 空格为%20), 再用DSA私钥签名, 结果为Base64
 */
public class SignUtil {
    private static final String ENCODING = "UTF-8";

    public static String signByDSA(Map<String, Object> map, String privateKey) {
        String stringToSign = generateStringToSign(map);
        String sign = "";
        // A null or empty map leaves nothing to sign, so the result is an empty signature.
        if (!TextUtils.isEmpty(stringToSign)) {
            try {
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
                PrivateKey key = KeyFactory.getInstance("DSA").generatePrivate(spec);
                Signature signature = Signature.getInstance("DSA");
                signature.initSign(key);
                signature.update(stringToSign.getBytes(ENCODING));
                sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            } catch (Exception e) {
                LogUtil.error(SignUtil.class, "signByDSA", e);
            }
        }
        return sign;
    }

    private static String generateStringToSign(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            // A TreeMap copy sorts the keys in natural String order, so {b=2, a="x y"} gives
            // a=x%20y&b=2.
            for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), ENCODING));
            }
        } catch (Exception e) {
            LogUtil.error(SignUtil.class, "generateStringToSign", e);
        }
        // URLEncoder writes a space as +, which becomes %20 here. A plus inside a value is already
        // encoded as %2B, so the spaces in values are what change.
        return sb.toString().replaceAll("\\+", "%20");
    }
}
