/*
 * Downloads one numbered block of a file over HTTP into a shared output file, as one of several
 * workers run by FileDownloader. It requests only the part of its byte range that is still missing
 * and writes it at the matching offset. It adds each chunk to the downloader's running total and
 * saves its own count through update when it stops. FileDownloader polls isFinish and
 * isDownloadError to decide whether to wait, restart the thread or give up.
 */
package com.lenovo.feedback.network.base;

import android.util.Log;

import com.lenovo.feedback.util.LogUtil;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";

	private URL mDownUrl;

	private String mSaveFilePath;

	private int mThreadNeedDownloadSize;

	private int mThreadId = -1;

	private int mThreadHasDownloadSize;

	private boolean isFinish = false;

	private FileDownloader mFileDownloader;

	private boolean isDownloadError;

	private final static int BUFFER_SIZE = 1024 * 4;

	public DownloadThread(FileDownloader downloader, URL downUrl, String saveFile, int threadNeedDownloadSize,
			int threadHasDownloadSize, int threadId) {
		mDownUrl = downUrl;
		mSaveFilePath = saveFile;
		mThreadNeedDownloadSize = threadNeedDownloadSize;
		mFileDownloader = downloader;
		mThreadId = threadId;
		mThreadHasDownloadSize = threadHasDownloadSize;
		isDownloadError = false;
	}

	@Override
	public void run() {
		// If the block is already complete, run returns at once without setting isFinish.
		if (mThreadHasDownloadSize < mThreadNeedDownloadSize) {
			HttpURLConnection cnn = null;
			try {
				Log.i(TAG, "ThreadId is " + mThreadId + "is running");
				cnn = (HttpURLConnection) mDownUrl.openConnection();
				cnn.setConnectTimeout(15 * 1000);
				cnn.setReadTimeout(10 * 1000);
				cnn.setRequestMethod("GET");
				// Each thread owns one block; resume after the bytes it already has
				int startPos = mThreadNeedDownloadSize * (mThreadId - 1) + mThreadHasDownloadSize;
				int endPos = mThreadNeedDownloadSize * mThreadId - 1;
				// Example: block size 1000, thread 2 and 300 bytes already held give
				// bytes=1300-1999.
				cnn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				cnn.connect();
				int status = cnn.getResponseCode();
				// Any other status leaves both flags false and the thread ends, which
				// FileDownloader treats as a failed download.
				if (status == HttpURLConnection.HTTP_PARTIAL || status == HttpURLConnection.HTTP_OK) {
					InputStream inStream = cnn.getInputStream();
					if (status == HttpURLConnection.HTTP_OK) {
						// Whole file was sent; drop the bytes before this thread's block
						long toSkip = startPos;
						while (toSkip > 0) {
							long n = inStream.skip(toSkip);
							// skip may return 0 without being at the end of the stream, so one
							// byte is read to tell the two cases apart.
							if (n <= 0) {
								if (inStream.read() == -1) {
									break;
								}
								n = 1;
							}
							toSkip -= n;
						}
					}
					byte[] buffer = new byte[BUFFER_SIZE];
					// rwd writes each change to storage synchronously; seeking lets each thread
					// write its own part of the same file.
					RandomAccessFile ranFile = new RandomAccessFile(mSaveFilePath, "rwd");
					ranFile.seek(startPos);
					int offset = 0;
					// Stops on a full block, on the downloader's exit flag or at the end of the
					// stream; isFinish is set after any of these.
					while (mThreadHasDownloadSize < mThreadNeedDownloadSize && !mFileDownloader.getIsExitDownload()
							&& (offset = inStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
						ranFile.write(buffer, 0, offset);
						mThreadHasDownloadSize += offset;
						mFileDownloader.appendHasDownloadSize(offset);

					}
					ranFile.close();
					inStream.close();
					mFileDownloader.update(mThreadId, mThreadHasDownloadSize);
					isFinish = true;
					Log.i(TAG, "the threadId is " + mThreadId + "is finish");
				}
			} catch (Exception e) {
				LogUtil.error(getClass(), "download", e);
				// Progress is saved before the count is overwritten with -1, so a restart resumes
				// from the saved value and not from -1.
				mFileDownloader.update(mThreadId, mThreadHasDownloadSize);
				mThreadHasDownloadSize = -1;
				isDownloadError = true;
			} finally {
				if (cnn != null) {
					cnn.disconnect();
				}
			}
		}
	}

	public boolean isFinish() {
		return isFinish;
	}

	public boolean isDownloadError() {
		return isDownloadError;
	}

	public long getThreadhDownedLength() {
		return mThreadHasDownloadSize;
	}

}
