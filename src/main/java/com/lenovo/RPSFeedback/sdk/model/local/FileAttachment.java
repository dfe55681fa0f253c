/*
 * Describes a file to attach, a path plus a coarse type, and checks it on disk: whether it exists
 * and whether it is under a 30 MB size cap. setFilePath refuses null or empty paths. Because new
 * File(null) throws NullPointerException, exists and isLengthLimit throw if called before a path
 * is set.
 */
package com.lenovo.RPSFeedback.sdk.model.local;

import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FileAttachment {

    public enum FileType {
        UNKNOWN, PIC, LOG, OTHER
    }

    private String filePath;
    private FileType type;

    public boolean exists() {
        final String TAG = "FileAttachment";
        TLog.d(TAG,String.valueOf(filePath));
        File file = new File(filePath);
        return file.exists();
        
    }

    /**
     * Lists a directory and returns a map with a "path" and a "name" key, both lowercased. Each
     * non-directory entry overwrites the previous one, so the last file listed wins. Returns null
     * when listFiles fails, e.g. when the path is not a directory.
     */
    private HashMap<String, String> findFileName(String path) {
        final String TAG = "FileAttachment";
        TLog.d(TAG,"findFileName");
        HashMap<String, String> filelist = new HashMap<String, String>();
        String fileName = "";
        File file = new File(path);
        // Locale.US keeps lowercasing the same whatever the device language is.
        Locale locale = Locale.US;
        File[] files = file.listFiles();
        if (files == null) {
            TLog.e(TAG, "files is null");
            return null;
        } else {
            TLog.d(TAG,"length:"+String.valueOf(files.length));
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    findFileName(files[i].getAbsolutePath());
                } else {
                    String filePath = files[i].getAbsolutePath().toLowerCase(locale);
                    fileName = files[i].getName().toLowerCase(locale);
                    filelist.put("path", filePath);
                    filelist.put("name", fileName);
                }
                TLog.d(TAG,"path:"+this.filePath+"name:"+fileName);
            }
        }
        return filelist;
    }

    public String getFilePath() {
        return filePath;
    }

    public FileType getType() {
        return type;
    }

    public boolean isLengthLimit() {
        File file = new File(filePath);
        // 30 × 1024 × 1024 = 31,457,280 bytes.
        long logFileLimit = 30 * 1024 * 1024;
        // True means the file is within the limit. File.length returns 0 for a missing file, so a
        // missing file also passes.
        return file.length() < logFileLimit;
    }

    public boolean setFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            this.filePath = filePath;
            return true;
        }
    }

    public boolean setType(FileType type) {
        this.type = type;
        return true;
    }
}
