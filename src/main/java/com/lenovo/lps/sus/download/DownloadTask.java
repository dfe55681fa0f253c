/*
 * Downloads one file over HTTP on its own background thread into dir/fileName, and can resume a
 * partial file by sending a Range request from its current length. Before any network work, run()
 * compares the URL with one stored in SharedPreferences. A different URL deletes the old file. A
 * matching URL either reports success at once because the file is complete, deletes the file
 * because it is oversized or has had more than six earlier attempts, or increments a saved attempt
 * counter. Chunks are appended to the file, and progress goes to the DownloadCallback. After the
 * download phase, either notifySuccess or notifyFinished is called; notifyFinished comes after a
 * three-second pause.
 */
package com.lenovo.lps.sus.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lenovo.lps.sus.util.Logger;
import com.lenovo.lps.sus.util.NetUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask extends Thread {

	private long fileSize = 0;
	private File dir = null;
	private String fileName = null;
	private String filePath = null;
	/**
	 * Kept between 0 and 2, and sets the connection timeout at 6000, 8000 or 10000 ms.
	 */
	private int timeoutLevel = 0;
	private String url = null;
	private boolean cancelled = false;
	private Context context = null;

	private String tag = null;

	private DownloadCallback listener;

	public DownloadTask(Context context, int lvl, String tag, String url,
			long fileSize, File dir, String fileName, DownloadCallback obs) {
		this.context = context;
		this.listener = obs;
		// Out-of-range levels fall back to 0, so a value of 5 or -1 gives the shortest timeout.
		this.timeoutLevel = (lvl < 0 || lvl > 2) ? 0 : lvl;
		this.tag = tag;
		if (this.tag == null) {
			this.tag = "SUSDownloadManager";
		}
		this.url = url;
		this.fileSize = fileSize;
		this.dir = dir;
		this.fileName = fileName;
		// Uses "/" as the separator, and dir must be non-null here.
		this.filePath = this.dir.toString() + "/" + this.fileName;
	}

	private void notifySuccess(String filepath) {
		if (null != listener) {
			listener.notifySuccess(filepath);
		}
	}

	private void notifyFinished(boolean cancelled) {
		if (null != listener) {
			listener.notifyFinished(cancelled);
		}
	}

	/**
	 * Only sets the flag that run() checks before the request and before each read, so a read that
	 * is blocked finishes or times out first.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	public void abort() {
		this.cancelled = true;
	}

	/**
	 * Downloads the file from the server, resuming a partial download if one
	 * exists. All progress is reported on this thread through the listener.
	 */
	@Override
	public void run() {

		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// An empty path ends the thread without calling the listener.
		if (filePath == null || (filePath != null && filePath.length() == 0)) {
			return;
		}

		// 标识文件的变化
		String downloadUrl = null;
		int totalDownloadFailNum = 0;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"SUS_IDENTIFICATIONFILE", Context.MODE_PRIVATE);

		downloadUrl = sharedPreferences.getString(
				"SUS_IDENTIFICATIONFILE_DOWNLOADURL", null);
		totalDownloadFailNum = sharedPreferences.getInt(
				"SUS_DOWNLOAD_FAIL_NUM", 0);

		// A new URL means any existing file belongs to another download, so it is removed and the
		// attempt count restarts.
		if (null == downloadUrl || !downloadUrl.equals(url)) {
			if (filePath != null) {
				File file = new File(filePath);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
			totalDownloadFailNum = 0;
		} else {
			if (filePath != null) {
				File file = new File(filePath);
				if (file != null && file.exists()) {
					long existlen = file.length();
					// Reaching exactly the expected size means an earlier run finished, so no
					// request is made.
					if (existlen == fileSize) {
						notifySuccess(filePath);
						return;
					}
					// For example, a saved count of 7 is above 6, so the partial file is discarded
					// and the count resets to 0. A smaller count is incremented and the file is
					// resumed.
					if (existlen > fileSize
							|| totalDownloadFailNum > 6) {
						file.delete();
						totalDownloadFailNum = 0;
					} else {
						totalDownloadFailNum++;
					}
				}
			}
		}
		// Saved before the request, so the next run sees this URL and count even if this one
		// fails.
		Editor editor = sharedPreferences.edit();
		editor.putString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", url);
		editor.putInt("SUS_DOWNLOAD_FAIL_NUM", totalDownloadFailNum);
		editor.commit();
		// 标识文件的变化

		int code = 0;
		byte[] buf = new byte[2048]; // temp data buffer
		boolean resumedDownload = false; // if resuming download of a file
		FileOutputStream fos = null;
		long startPos = 0; // start position
		long bytesSoFar = 0; // report to observer: works assuming all
		// existing bytes were previously reported
		// to observer

		InputStream entityStream = null;
		HttpGet request = null;

		try {
			download: {
				// check if we need a range header by looking to see if
				// there's a partial download already
				if (filePath != null) {
					File file = new File(filePath);
					if (file != null && file.exists()) {
						// Any file deleted above is gone by now, so a discarded download restarts
						// from 0.
						startPos = file.length();
						if (startPos > 0) {
							resumedDownload = true;
						}
					}
				}

				if (resumedDownload) {
					// only checks that the file can be opened for appending
					fos = new FileOutputStream(filePath, true);
					try {
						fos.close();
						fos = null;
					} catch (IOException e) {
						Logger.debug("SUS",
								"exception when closing the file before download : "
										+ e);
					}
				}

				HttpParams params = new BasicHttpParams();
				int level = timeoutLevel * 2000 + 6000;
				HttpConnectionParams.setConnectionTimeout(params, level);
				// The read timeout stays at 10 s for every timeout level.
				HttpConnectionParams.setSoTimeout(params, 10000);
				HttpClient client = new DefaultHttpClient(params);

				// download
				if (cancelled) {
					break download;
				}
				request = new HttpGet(url);

				if (resumedDownload && null != request) {
					// For example, a 4096-byte partial file sends "bytes=4096-".
					request.addHeader("Range", "bytes=" + startPos + "-");
				}

				// Execute the request
				HttpResponse response;
				try {
					response = client.execute(request);
				} catch (SocketException timeoutException) {
					Logger.error("SUS",
							"timeout exception trying to execute request for " + url
									+ " : " + timeoutException);
					code = 491;
					request.abort();
					request = null;
					break download;
				} catch (IllegalArgumentException e) {
					Logger.error("SUS", "Arg exception trying to execute request for "
							+ url + " : " + e);
					code = HttpStatus.SC_BAD_REQUEST;
					request.abort();
					request = null;
					break download;
				} catch (IOException e) {
					if (NetUtil.isNetworkConnected(context)) {
						Logger.debug("SUS", "Execute Failed " + url + ", Net Up");
					} else {
						Logger.debug("SUS", "Execute Failed " + url + ", Net Down");
					}
					code = 491;
					request.abort();
					request = null;
					break download;
				}

				// Check if server response is valid
				int status = response.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_SERVICE_UNAVAILABLE) {
					Logger.debug("SUS", "got HTTP response code 503");
					code = 193;
					request.abort();
					request = null;
					break download;
				}
				// A resumed request must get 206. A 200 would mean the server ignored the Range
				// header, and appending its full body after the existing bytes would corrupt the
				// file.
				if ((!resumedDownload && status != HttpStatus.SC_OK)
						|| (resumedDownload && status != HttpStatus.SC_PARTIAL_CONTENT)) {
					Logger.error("SUS", "http error " + status + " for download "
							+ url);
					Header header = response.getFirstHeader("Content-Length");
					String cLen = null;
					if (header != null) {
						cLen = header.getValue();
					}
					code = 491;
					request.abort();
					request = null;
					break download;
				}

				Logger.debug("SUS", "received response for " + url);

				String contentLength = null;
				Header contentLengthheader = response
						.getFirstHeader("Content-Length");
				if (contentLengthheader != null) {
					contentLength = contentLengthheader.getValue();
				}

				if (null != contentLength) {
					// A non-numeric value, or one beyond int range, throws NumberFormatException.
					// That reaches the outer RuntimeException catch with code 491. A size mismatch
					// here only logs a warning.
					int i = Integer.parseInt(contentLength);
					if (i + startPos != fileSize)
						Logger.warn("SUS", "fileSize error!!! fileSize=%d" + fileSize
								+ "; contentLength=%d" + i);
				}

				try {
					entityStream = response.getEntity().getContent();
				} catch (IOException e) {
					if (NetUtil.isNetworkConnected(context)) {
						Logger.debug("SUS", "Get Failed " + url + ", Net Up");
					} else {
						Logger.debug("SUS", "Get Failed " + url + ", Net Down");
					}
					code = 491;
					request.abort();
					request = null;
					break download;
				}

				int bytesRead; // how much data was last read
				// Counting starts from the bytes already on disk, so progress and the completion
				// check cover the whole file.
				bytesSoFar = startPos;
				long mustNotifyThreshold = 0; // make an effort to call observer
				// when total changes by about 1/128 of the file size
				while (true) {
					if (cancelled) {
						request.abort();
						code = 491;
						request = null;
						break download;
					}

					try {
						bytesRead = entityStream.read(buf);
					} catch (IOException e) {
						if (NetUtil.isNetworkConnected(context)) {
							Logger.debug("SUS", "Read Failed " + url + " Net Up");
						} else {
							Logger.debug("SUS", "Read Failed " + url + ", Net Down");
						}
						code = 491;
						request.abort();
						request = null;
						break download;
					}
					if (bytesRead == -1) { // download complete
						if (null != contentLength
								&& bytesSoFar != Integer.parseInt(contentLength)) {
							Logger.error("SUS", "mismatched content length " + url);
						} else {
							Logger.error("SUS", "mismatched content length for "
									+ url);
						}
						// Completion is judged against the expected fileSize, not the response's
						// Content-Length.
						if (bytesSoFar >= fileSize) {
							code = HttpStatus.SC_OK;
							Logger.debug("SUS", "download completed for " + url);
						} else {
							code = 491;
						}
						break download;
					}
					// 先判断output是否存在，不存在就重新生成，避免出现异常
					if (null == fos) {
						try {
							fos = new FileOutputStream(filePath, true);
						} catch (IOException e) {
							code = 491;
							break download;
						}
					}
					try {
						fos.write(buf, 0, bytesRead);
					} catch (IOException e) {
						code = 491;
						break download;
					}

					bytesSoFar += bytesRead;
					if (listener != null) {
						long val = bytesSoFar - mustNotifyThreshold;
						// Shifting by 7 multiplies by 128, so progress is reported once more than
						// 1/128 of the file has arrived since the last report. With fileSize
						// 1,280,000 that threshold is 10,000 bytes, which is reached on the fifth
						// 2048-byte read (10,240).
						if (val >= 0 && val << 7 > fileSize) {
							listener.notifyProgress(bytesSoFar, fileSize);
							mustNotifyThreshold = bytesSoFar;
						}
					}
				}
			}
		} catch (FileNotFoundException fileNotFoundException) {
			// Only the append check before the request can get here, because the later open
			// catches its own IOException.
			Logger.error("SUS", "FileNotFoundException for " + filePath + " : "
					+ fileNotFoundException);
			code = 492;
		} catch (RuntimeException e) {
			Logger.error("SUS", "Exception for " + url + e.toString());
			code = 491;
		} finally {
			// Still non-null only on paths that did not abort, such as completion or a write
			// failure. Aborting releases the connection.
			if (request != null) {
				request.abort();
			}

			try {
				if (entityStream != null) {
					entityStream.close();
				}
			} catch (IOException e) {
			}

			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Logger.debug("SUS", "exception when closing the file after download : "
						+ e);
			}
		}

		// Both conditions are needed: a 200 code alone is set only when the byte count also
		// reached fileSize.
		if (bytesSoFar >= fileSize && HttpStatus.SC_OK == code) {
			notifySuccess(filePath);
		} else {
			try {
				// Failure and cancellation both wait three seconds. The listener then gets the
				// cancel flag so it can tell which case happened.
				sleep(3000);
			} catch (InterruptedException e) {
				Logger.debug("SUS", "exception when sleeping the thread : " + e);
			}
			notifyFinished(cancelled);
		}
	}
}
