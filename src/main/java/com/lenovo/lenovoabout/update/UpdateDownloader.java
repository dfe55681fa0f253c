/*
 * Downloads the given update, reporting through the inherited callback methods.
 */
package com.lenovo.lenovoabout.update;

import com.lenovo.lenovoabout.utils.UpdateInfo;

public interface UpdateDownloader extends UpdateDownloaderCallback {
	public void start(UpdateInfo update_info);
}
