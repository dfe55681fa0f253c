/*
 * Download callbacks: start, progress as a percent of a total size, and the finished file.
 */
package com.lenovo.lenovoabout.update;

import java.io.File;

public interface UpdateDownloaderCallback {
	
	public void onStart();
	
	public void onProgress(int percent, long total_size);
	
	public void onComplete(File file);
}
