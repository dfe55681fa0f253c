/*
 * Holds a raw contact's id and version, written as "id_version" by toString and read back by
 * parse.
 */
package com.lenovo.imsdk.api;

import android.text.TextUtils;

public class ContactVersion {
    public long id;
    public long version;

    @Override
    public String toString() {
        return id  + "_" + version;
    }

    /**
     * Needs exactly two underscore-separated longs, otherwise it returns null: "12_3" gives id 12
     * and version 3, while "12_3_4" or "12_x" gives null.
     */
    public static ContactVersion parse(String str) {
        ContactVersion cv = null;
        if (!TextUtils.isEmpty(str)) {
            String[] strs = str.split("_");
            if (strs != null && strs.length == 2) {
                cv = new ContactVersion();
                try {
                    cv.id = Long.valueOf(strs[0]);
                    cv.version = Long.valueOf(strs[1]);
                } catch (Exception e) {
                    cv = null;
                }
            }
        }
        return cv;
    }
}
