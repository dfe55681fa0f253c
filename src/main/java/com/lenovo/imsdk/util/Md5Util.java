/*
 * Both md5 overloads digest their input with MessageDigest and share hex for the output. A null
 * input, a path that is not a regular file, or any exception gives null.
 */
package com.lenovo.imsdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 as lower-case hex, of a string's UTF-8 bytes or of a file's content; null when it fails.
 */
public class Md5Util {

    public static String md5(String source) {
        if (source == null) {
            return null;
        }
        try {
            return hex(MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.error(Md5Util.class, "md5", e);
            return null;
        }
    }

    public static String md5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // Reads in 8 KB chunks, so a large file is never held in memory at once.
                while ((n = is.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                is.close();
            }
            return hex(md.digest());
        } catch (Exception e) {
            LogUtil.error(Md5Util.class, "md5", e);
            return null;
        }
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps negative bytes positive, so byte -1 gives "ff" and 10 gives
            // "0a". A 16-byte MD5 digest becomes 32 lower-case characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
