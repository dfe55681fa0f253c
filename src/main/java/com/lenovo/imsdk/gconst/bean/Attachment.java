/*
 * Describes a media file attached to a message and converts it to and from JSON with Gson, so the
 * JSON keys are the public field names. The file constructor reads the size and MD5 from the file
 * on disk and picks a MIME type from the file kind when none is given.
 */
package com.lenovo.imsdk.gconst.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.imsdk.util.Md5Util;

import java.io.File;

/**
 * 消息附件信息
 */
public class Attachment {
    public long duration; //多媒体时长
    public String url;
    public long fileSize;
    public String md5;
    public String mimeType;
    public long expireTime;//过期时间

    public Attachment() {
    }

    public Attachment(String filePath, String url, int fileType, String mimeType, long expireTime) {
        this.url = url;
        File file = new File(filePath);
        fileSize = file.length();
        md5 = Md5Util.md5(file);

        // fileType: 1图片 2音频 3视频
        if (TextUtils.isEmpty(mimeType)) {
            // Only kinds 1, 2 and 3 get a fallback type; any other kind leaves mimeType null.
            if (fileType == 1)
                this.mimeType = "image/jpeg";
            else if (fileType == 2)
                this.mimeType = "audio/mpeg";
            else if (fileType == 3)
                this.mimeType = "video/mpeg";
        } else {
            this.mimeType = mimeType;
        }

        this.expireTime = expireTime;
    }

    public static Attachment from(String jsonStr) {
        return new Gson().fromJson(jsonStr, Attachment.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
