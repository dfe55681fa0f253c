/*
 * Shared string constants: an account type, a relative image directory path and an IM profile MIME
 * type.
 */
package com.lenovo.lenovoim;

public class ImConstants {
	public static final String ACCOUNT_TYPE = "com.lenovo";
    public static final String USERINFO_IMAGE_FILE_PATH = "/lenovoim/image";
    public static final String IM_MIMETYPE = "vnd.android.cursor.item/vnd.com.lenovo.im.profile";
}
