/*
 * File helpers working on plain paths. They cover an existence check that treats a null or empty
 * path as absent, the name after the last slash, writing a byte array after creating the parent
 * folders, and the external storage root.
 */
package com.lenovo.imsdk.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

    public static boolean fileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The last path segment. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        // "/a/b.txt" gives "b.txt", a path without a slash is returned whole, and a path ending in
        // a slash gives an empty name.
        return i < 0 ? path : path.substring(i + 1);
    }

    /** Writes data to path, making its folder; false when it fails. */
    public static boolean saveFile(byte[] data, String path) {
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream os = new FileOutputStream(file);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            return true;
        } catch (Exception e) {
            LogUtil.error(FileUtil.class, "saveFile", e);
            return false;
        }
    }

    public static String getExternalSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
