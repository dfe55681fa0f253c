/*
 * Downloads one URL on an AsyncTask background thread, optionally saves the bytes to a file, and
 * reports the outcome with the URL to a listener on the UI thread.
 */
package com.lenovo.feedback.network.feedback;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lenovo.feedback.network.base.NetConnection;
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.LogUtil;

public class DownloadRequest extends AsyncTask<Void, Void, Boolean> {

    private String mUrl;
    private String mFilePath;
    private DownloadFileListener mListener;

    public interface DownloadFileListener {
        void onDownload(boolean success, String url);
    }

    public DownloadRequest(String url, String path, DownloadFileListener listener) {
        this.mUrl = url;
        this.mFilePath = path;
        this.mListener = listener;
    }

    long mBeginTime = 0;
    long mEndTime = 0;

    @Override
    protected Boolean doInBackground(Void... params) {
        mBeginTime = System.currentTimeMillis();
        byte[] result = NetConnection.Instance().download(mUrl);
        mEndTime = System.currentTimeMillis();
        long takesTime = mEndTime - mBeginTime;
        LogUtil.log(DownloadRequest.class, "img download takes time：" + takesTime + "ms");
        // Any non-empty response counts as success whether or not a file path was given; with an
        // empty path the bytes are fetched but not stored.
        if (result != null && result.length != 0) {
            if (!TextUtils.isEmpty(mFilePath)) {
                FileUtils.saveFile(result, mFilePath);
                LogUtil.log(getClass(), "download--mFilePath:" + mFilePath);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mListener != null) {
            mListener.onDownload(result, mUrl);
        }
    }

    /**
     * Starts the task with an empty parameter array, since doInBackground takes no input.
     */
    public void execute() {
        super.execute(new Void[0]);
    }
}
