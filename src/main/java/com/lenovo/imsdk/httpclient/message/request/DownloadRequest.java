/*
 * Downloads bytes from a fixed URL and writes them to a file path, reporting a success flag on the
 * main thread. Because getOpt returns OPT_DOWNLOAD, HttpRequest hands the raw stream to
 * onDownloaded instead of parsing JSON.
 */
package com.lenovo.imsdk.httpclient.message.request;

import com.lenovo.imsdk.httpclient.message.bean.in.BaseReply;
import com.lenovo.imsdk.util.FileUtil;

public abstract class DownloadRequest extends HttpRequest<BaseReply> {

    private String mUrl;
    private String mPath;

    public DownloadRequest(String url, String path) {
        mUrl = url;
        mPath = path;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected BaseReply newReplyPacketInstance() {
        // Returning null is never used: in download mode the base class reaches neither its JSON
        // path nor replyError.
        return null;
    }

    @Override
    protected void onResponse(HttpRequest<BaseReply> request, BaseReply replyPacket) {
    }

    @Override
    protected void onDownloaded(byte[] data) {
        // Null arrives when the HTTP client threw and result stayed null; both null and empty data
        // report false.
        if (data == null || data.length == 0) {
            runOnUi(new Runnable() {

                @Override
                public void run() {
                    onResponse(DownloadRequest.this, false);
                }
            });
            return;
        }
        // True is reported once saveFile returns; its outcome is not checked here.
        FileUtil.saveFile(data, mPath);
        runOnUi(new Runnable() {

            @Override
            public void run() {
                onResponse(DownloadRequest.this, true);
            }
        });
    }

    @Override
    protected int getOpt() {
        return OPT_DOWNLOAD;
    }

    /**
     * <b>此回调在UI线程中执行</b>
     * 
     * @param request
     * @param success
     */
    protected abstract void onResponse(HttpRequest<BaseReply> request, boolean success);
}
