package com.lenovo.lps.sus.affair;

import java.io.File;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.QueryResult;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.SUSConstant;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.core.AffairDispatcher;
import com.lenovo.lps.sus.download.DownloadCallback;
import com.lenovo.lps.sus.download.DownloadTask;
import com.lenovo.lps.sus.util.SusLog;
import com.lenovo.lps.sus.util.SusUtil;

/**
 * One SUS job with its own listener (the SUSMIM* classes): a query, a download or an install, as
 * its AffairParams say. Its events go to its listener with the affair's id as the last argument.
 * It works on the same pieces as SUS: the query URL and answer, DownloadTask (ranged resume) and
 * the installer.
 */
public class UpdateAffair implements AffairDispatcher.Affair {

	/** A download's place and state; the place may be set until the download starts. */
	public static class Downloader {
		public String downloadPath;
		public long downloadPathSize;
		/**
		 * True when the caller gave a path; otherwise download() uses SUS.DOWNLOAD_DIR under
		 * external storage.
		 */
		public boolean customPathFlag = false;
		public long minReservedSize;
		private DownloadTask task;
		/**
		 * Last count from notifyProgress, written on the task's thread; pause() returns it.
		 */
		private long bytesSoFar;

		public boolean isWorking() {
			return task != null && task.isAlive();
		}

		/** Stops the download where it is; returns the bytes downloaded so far, or -1 if none runs. */
		public long pause() {
			if (!isWorking()) {
				return -1;
			}
			// The cancelled task ends in notifyFinished(true), which keeps the affair registered
			// unless it was released.
			task.cancel();
			return bytesSoFar;
		}
	}

	/**
	 * -1 until AffairDispatcher.startAffair assigns the id; ids given out start at 1.
	 */
	public long affairId = -1;
	public Downloader downloader;

	private final Context mContext;
	private final SUSListener mListener;
	private final AffairParams mParams;
	/**
	 * Volatile because finish() may run on another thread than the download callbacks that read
	 * it.
	 */
	private volatile boolean mReleased = false;

	public UpdateAffair(Context context, SUSListener listener, AffairParams params) {
		mContext = context;
		mListener = listener;
		mParams = params;
		// Only download affairs get a Downloader, so resume() returns -1 for queries and installs.
		if (params.type == AffairType.SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL) {
			downloader = new Downloader();
			downloader.downloadPath = params.downloadPath;
			downloader.downloadPathSize = params.downloadPathSize;
			downloader.minReservedSize = params.minReservedSize;
			downloader.customPathFlag = params.downloadPath != null;
		}
	}

	public long getAffairId() {
		return affairId;
	}

	/** Runs the affair; called by AffairDispatcher.startAffair once it has its id. */
	public void start() {
		switch (mParams.type) {
			case SUS_UPDATEAFFAIR_TYPE_BYPACKAGENAME_CUSTINPUT_QUERYLATESTVER:
				// The query does network I/O, so it runs off the caller's thread.
				new Thread("SUSMIMQuery") {
					@Override
					public void run() {
						query();
					}
				}.start();
				break;
			case SUS_UPDATEAFFAIR_TYPE_DOWNLOAD_PATCHUPADTE_BYURL:
				// Checks run on the caller's thread; DownloadTask does the transfer.
				download();
				break;
			case SUS_UPDATEAFFAIR_TYPE_INSTALLAPP:
				SUS.installAppExt(mContext, mParams.installFilePath, mParams.packageName, mParams.installType);
				// The affair is removed as soon as installAppExt returns.
				end();
				break;
			default:
				end();
				break;
		}
	}

	/** Resumes a paused download; returns the affair's id, or -1 when there is nothing to resume. */
	public long resume() {
		// A running download, a released affair or a non-download affair has nothing to resume.
		if (downloader == null || downloader.isWorking() || mReleased) {
			return -1;
		}
		// Builds a new DownloadTask; the partial file's length lowers the space needed.
		download();
		return affairId;
	}

	/** Stops what runs and lets the affair go. */
	public void release() {
		// Removes the id first, then marks the affair released and cancels, so no later event
		// reaches the listener.
		end();
		finish();
	}

	@Override
	public void finish() {
		// Set before cancel(), so the cancel's notifyFinished sees it, removes the affair and
		// sends nothing.
		mReleased = true;
		if (downloader != null && downloader.task != null) {
			downloader.task.cancel();
		}
	}

	private void end() {
		AffairDispatcher.removeAffair(affairId);
	}

	private void notify(EventType type, String param, Object data) {
		if (!mReleased) {
			AffairDispatcher.notifyListener(affairId, mListener, type, param, data);
		}
	}

	private void query() {
		try {
			if (!SUS.isNetworkAllowed(mContext)) {
				notify(EventType.SUS_FAIL_NETWORKUNAVAILABLE, mParams.packageName, null);
				return;
			}
			// Stays null when httpGet throws, so the listener then gets a null param with an
			// exception result.
			String json = null;
			QueryResult result;
			try {
				json = SUS.httpGet(SUS.queryUrl(mContext, mParams.packageName, mParams.appKey,
						mParams.versionCode, mParams.channelKey));
				result = SUS.parseQueryResult(json, mParams.packageName, mParams.appKey);
				// Cached only after the answer parsed.
				SusUtil.setCachedQueryResponse(json);
			} catch (Exception e) {
				SusLog.error("query failed", e);
				// A failure is still answered with SUS_QUERY_RESP, carrying the package name and
				// app key.
				result = new QueryResult();
				result.packageName = mParams.packageName;
				result.appKey = mParams.appKey;
				result.resultType = SUSConstant.QUERYRESULT_EXCEPTION;
			}
			notify(EventType.SUS_QUERY_RESP, json, result);
		} finally {
			// Removes the affair on every path, the network check's early return included.
			end();
		}
	}

	private void download() {
		QueryResult result = (QueryResult) mParams.downloadObject;
		final String fileName = result.newFullPKGFileName;
		if (result.newFullPKGDownloadURL == null || fileName == null) {
			notify(EventType.SUS_FAIL_INVALIDPARAM, fileName, null);
			end();
			return;
		}
		if (!SUS.isNetworkAllowed(mContext)) {
			notify(EventType.SUS_FAIL_NETWORKUNAVAILABLE, fileName, null);
			end();
			return;
		}
		File dir = downloader.customPathFlag && downloader.downloadPath != null
				? new File(downloader.downloadPath)
				: new File(Environment.getExternalStorageDirectory(), SUS.DOWNLOAD_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			notify(EventType.SUS_FAIL_DOWNOLADFOLDER_FOLDER_NOTEXIST, fileName, null);
			end();
			return;
		}
		File part = new File(dir, fileName);
		// E.g. size 50 MB with 20 MB already on disk needs 30 MB; with 35 MB usable and 10 MB
		// reserved, 35 - 30 = 5 < 10 fails.
		long needed = result.newFullPKGSize - (part.exists() ? part.length() : 0);
		if (dir.getUsableSpace() - needed < downloader.minReservedSize) {
			notify(EventType.SUS_FAIL_INSUFFICIENTSTORAGESPACE, fileName, null);
			end();
			return;
		}
		DownloadCallback callback = new DownloadCallback() {
			@Override
			public void notifyProgress(long bytesSoFar, long fileSize) {
				downloader.bytesSoFar = bytesSoFar;
				Bundle bundle = new Bundle();
				// E.g. 3,000,000 of 12,000,000 bytes gives 25; a file size of 0 or below gives 0.
				// "filesize" holds bytes so far, not the total.
				bundle.putInt("rate", fileSize > 0 ? (int) (bytesSoFar * 100 / fileSize) : 0);
				bundle.putLong("filesize", bytesSoFar);
				UpdateAffair.this.notify(EventType.SUS_DOWNLOADPROGRESS, fileName, bundle);
			}

			@Override
			public void notifySuccess(String filePath) {
				// Removed before the event, so the listener already sees the lower affair count.
				end();
				UpdateAffair.this.notify(EventType.SUS_DOWNLOADCOMPLETE, fileName, filePath);
			}

			@Override
			public void notifyFinished(boolean cancelled) {
				// a paused download stays registered, so that resume() can go on with it
				if (!cancelled || mReleased) {
					end();
				}
				// The cancelled flag goes out as data; a pause also reports
				// SUS_FAIL_DOWNLOAD_EXCEPTION, with true.
				UpdateAffair.this.notify(EventType.SUS_FAIL_DOWNLOAD_EXCEPTION, fileName, cancelled);
			}
		};
		downloader.task = new DownloadTask(mContext, 0, "SUSMIM", result.newFullPKGDownloadURL,
				result.newFullPKGSize, dir, fileName, callback);
		// Sent before the task starts, so it comes before any progress event.
		notify(EventType.SUS_DOWNLOADSTART, fileName, null);
		downloader.task.start();
	}
}
