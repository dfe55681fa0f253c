/*
 * Request to fetch a media file from url into path, with an md5 string alongside. None of its
 * fields carry the token or body markers.
 */
package com.lenovo.imsdk.httpclient.message.bean.send;

import com.lenovo.imsdk.httpclient.message.HttpEventEnum;

/**
 * 请求包，下载多媒体信息
 */
@RequestConfig(url = "", okEvent = HttpEventEnum.DOWNLOAD_MEDIA_OK, failEvent = HttpEventEnum.DOWNLOAD_MEDIA_FAIL, description = "下载多媒体")
public class ReqDownloadMedia extends BaseReq {

    public String url;
    public String path;
    public String md5;

    /**
     * All three values are stored exactly as given. Only a null or empty msgid is replaced, and
     * that happens in BaseReq.
     */
    public ReqDownloadMedia(String msgid, String url, String path, String md5) {
        super(msgid);
        this.url = url;
        this.path = path;
        this.md5 = md5;
    }

}
