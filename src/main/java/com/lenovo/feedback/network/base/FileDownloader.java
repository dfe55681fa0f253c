/*
 * Downloads one URL into a local file using several threads and resumes from progress saved for
 * each thread. The constructor reads the file size, loads any saved per-thread counts and fixes
 * the block size. download() then preallocates the file, starts a DownloadThread for each
 * incomplete block and polls the threads every 50 ms, restarting failed ones. Workers report bytes
 * through appendHasDownloadSize and save their counts through update, which writes the whole map
 * through FileService; the shared exit flag stops every worker.
 */
package com.lenovo.feedback.network.base;

import android.content.Context;
import android.util.Log;

import com.lenovo.feedback.util.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloader {

    private static final String TAG = "FileDownloader";

    private int mOriginFileSize;

    private DownloadThread[] mThreadsList;

    private FileService fileService;

    /**
     * Bytes held by each thread, keyed by thread id from 1 up to the thread count; concurrent
     * because workers write to it through update.
     */
    private Map<Integer, Integer> mThreadHasDownloadDataCache = new ConcurrentHashMap<Integer, Integer>();

    private String mSaveFilePath;

    private String mDownloadUrl;

    private int mThreadNeedDownloadSize;

    private Context mContext;

    private boolean isExitDownload;

    /**
     * Running total of bytes written by all threads, compared with mOriginFileSize to detect
     * completion.
     */
    private int mHasDownloadSize = 0;

    /**
     * Failures are caught and logged rather than thrown, so the object is built even when the size
     * or block fields were never set.
     */
    public FileDownloader(Context context, String downloadUrl, String filePath, int threadNum) {
        HttpURLConnection conn = null;
        try {
            mContext = context;
            mDownloadUrl = downloadUrl;
            fileService = new FileService(mContext);
            URL url = new URL(mDownloadUrl);
            mSaveFilePath = filePath;
            mThreadsList = new DownloadThread[threadNum];
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();
            // Only a 200 response with a positive Content-Length is accepted; anything else throws
            // and ends the constructor early.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mOriginFileSize = conn.getContentLength();
                Log.i(TAG, "fileSize is " + mOriginFileSize);
                if (mOriginFileSize <= 0) {
                    throw new RuntimeException("Unkown file size ");
                }
            } else {
                throw new RuntimeException("server no response ");
            }
            Map<Integer, Integer> hasDwnData = fileService.getThreadHasDownloadData(downloadUrl);
            // Saved counts are dropped when the output file is gone, since they would describe
            // bytes that no longer exist.
            if (hasDwnData.size() > 0) {
                File file = new File(filePath);
                if (!file.exists()) {
                    fileService.delete(mDownloadUrl);
                } else {
                    for (Map.Entry<Integer, Integer> entry : hasDwnData.entrySet()) {
                        mThreadHasDownloadDataCache.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // The saved total is summed only when every thread has a record; otherwise download()
            // restarts all threads from zero.
            if (mThreadHasDownloadDataCache.size() == mThreadsList.length) {
                for (int i = 0; i < mThreadsList.length; i++) {
                    mHasDownloadSize += mThreadHasDownloadDataCache.get(i + 1);
                }
            }
            // Rounds up so the blocks cover the whole file: 10001 bytes over 4 threads gives 2501
            // bytes per thread.
            int remainderByThread = mOriginFileSize % mThreadsList.length;
            int quotientByThread = mOriginFileSize / mThreadsList.length;
            if (remainderByThread == 0)
                mThreadNeedDownloadSize = quotientByThread;
            else
                mThreadNeedDownloadSize = quotientByThread + 1;

        } catch (Exception e) {
            LogUtil.error(getClass(), "download", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int getThreadSize() {
        return mThreadsList.length;
    }

    public int getFileSize() {
        return mOriginFileSize;
    }

    public void exitDownload() {
        isExitDownload = true;
    }

    public boolean getIsExitDownload() {
        return isExitDownload;
    }

    /**
     * Synchronized because every worker thread adds to the same total.
     */
    protected synchronized void appendHasDownloadSize(int size) {
        mHasDownloadSize += size;
    }

    /**
     * Stores one thread's count, then rewrites the stored records for this URL from the whole map.
     */
    protected synchronized void update(int threadId, int posLastDownload) {
        mThreadHasDownloadDataCache.put(threadId, posLastDownload);
        fileService.update(mDownloadUrl, mThreadHasDownloadDataCache);
    }

    public int download(NetConnection.DownloadProgessListener listener) throws Exception {
        try {
            // Preallocates the file at full size so each thread can seek straight to its own
            // offset.
            RandomAccessFile randOut = new RandomAccessFile(mSaveFilePath, "rw");
            if (mOriginFileSize > 0)
                randOut.setLength(mOriginFileSize);
            randOut.close();
            URL url = new URL(mDownloadUrl);
            if (mThreadHasDownloadDataCache.size() != mThreadsList.length) {
                mThreadHasDownloadDataCache.clear();
                for (int i = 0; i < mThreadsList.length; i++) {
                    mThreadHasDownloadDataCache.put(i + 1, 0);
                }
                mHasDownloadSize = 0;
            }
            // Example: 3000 of 12000 bytes already held gives a starting progress of 25.
            int progress = mHasDownloadSize * 100 / mOriginFileSize;
            int temp = 0;
            int downloadSizeTemp = 0;
            for (int i = 0; i < mThreadsList.length; i++) {
                int thDownedLength = mThreadHasDownloadDataCache.get(i + 1);
                if (thDownedLength < mThreadNeedDownloadSize && mHasDownloadSize < mOriginFileSize) {
                    mThreadsList[i] = new DownloadThread(this, url, mSaveFilePath, mThreadNeedDownloadSize,
                            mThreadHasDownloadDataCache.get(i + 1), i + 1);
                    mThreadsList[i].setPriority(7);
                    mThreadsList[i].start();
                } else {
                    mThreadsList[i] = null;
                }
            }
            // Replaces the stored records for this URL with the map as it stands when the threads
            // start.
            fileService.delete(mDownloadUrl);
            fileService.save(mDownloadUrl, mThreadHasDownloadDataCache);
            boolean notFinished = true;
            boolean reFail = false;
            int thReStCount;
            while (notFinished) {
                Thread.sleep(50);
                notFinished = false;
                thReStCount = 0;
                for (int i = 0; i < mThreadsList.length; i++) {
                    if (mThreadsList[i] != null) {
                        if (!mThreadsList[i].isFinish()) {
                            notFinished = true;
                            // A thread that died with neither flag set, for example after a status
                            // other than 200 or 206, ends the whole download with 1.
                            if (!mThreadsList[i].isAlive() && !mThreadsList[i].isFinish()
                                    && !mThreadsList[i].isDownloadError()) {
                                Log.i(TAG, "the ThreadId is : " + (i + 1) + " ended without finishing");
                                return 1;
                            }
                            if (mThreadsList[i].isDownloadError()) {
                                thReStCount++;
                                int halfThreadNum;
                                // Half the thread count, rounded up: 4 threads give 2, 5 give 3.
                                if (mThreadsList.length % 2 == 0) {
                                    halfThreadNum = mThreadsList.length / 2;
                                } else {
                                    halfThreadNum = (mThreadsList.length + 1) / 2;
                                }
                                // More than half of the threads failed: allow one more round, then give up
                                if (thReStCount > halfThreadNum) {
                                    // The count restarts at zero on each pass while reFail
                                    // persists, so the second time the count exceeds half, in the
                                    // same pass or a later one, the download returns 1.
                                    if (!reFail) {
                                        reFail = true;

                                        thReStCount = 0;
                                    } else {
                                        Log.i(TAG, "thReStCount = " + thReStCount);
                                        return 1;
                                    }
                                }

                                Log.i("DownloadThread", "the ThreadId is : " + (i + 1) + "is error ,now reset");
                                // The restart resumes from the count the failed thread saved
                                // through update before it set its error flag.
                                mThreadsList[i] = new DownloadThread(this, url, mSaveFilePath, mThreadNeedDownloadSize,
                                        mThreadHasDownloadDataCache.get(i + 1), i + 1);
                                mThreadsList[i].setPriority(7);
                                mThreadsList[i].start();
                            }
                        }
                    }
                }

                // Completion is judged by the byte total, not by the threads' flags; setting the
                // exit flag stops any worker still reading.
                if (mHasDownloadSize >= mOriginFileSize) {
                    exitDownload();
                    fileService.delete(mDownloadUrl);
                    if (listener != null) {
                        listener.onDownloadProgess(100, temp, mOriginFileSize);
                    }
                    return 2;
                }

                downloadSizeTemp = mHasDownloadSize;
                if (listener != null) {
                    temp = progress;
                    // temp keeps the previous percentage for the listener; the reported percentage
                    // and size are capped at the file size.
                    progress = (downloadSizeTemp * 100) / mOriginFileSize;
                    if (progress >= 100) {
                        progress = 100;
                        downloadSizeTemp = mOriginFileSize;
                    }
                    // A true return sets the exit flag, so this pass returns 3 and the workers
                    // leave their loops and save their counts.
                    boolean shutDown = listener.onDownloadProgess(progress, temp, downloadSizeTemp);
                    if (shutDown) {
                        exitDownload();
                    }
                }
                if (getIsExitDownload()) {
                    return 3;
                }
                // Checked again because workers keep adding bytes while the listener runs.
                if (mHasDownloadSize >= mOriginFileSize) {
                    exitDownload();
                    fileService.delete(mDownloadUrl);
                    if (listener != null) {
                        listener.onDownloadProgess(100, temp, mOriginFileSize);
                    }
                    return 2;
                }
            }
        } catch (Exception e) {
            LogUtil.error(getClass(), "download", e);
        }

        // Reached when an exception ends the download, for example a zero file size in the
        // progress division.
        return 1;
    }

}
