package com.lenovo.lps.sus.download;

/**
 * Progress and result of a DownloadTask, called on the task's thread.
 */
public interface DownloadCallback {
	void notifyProgress(long bytesSoFar, long fileSize);

	void notifySuccess(String filePath);

	/**
	 * cancelled separates a pause or release from a failure; UpdateAffair keeps a cancelled affair
	 * registered unless it was released.
	 */
	void notifyFinished(boolean cancelled);
}
