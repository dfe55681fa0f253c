package com.lenovo.imclientlib.app;

import android.content.Context;

import java.io.File;

/**
 * The app's folders for IM files (images of users and media), under its own files folder.
 */
public class AppDir {
	private final File mImageDir;

	public AppDir(Context context) {
		// Inside the app's private files folder, so no storage permission is needed; nothing is
		// created until mkdirs() runs.
		mImageDir = new File(context.getFilesDir(), "lenovoim/image");
	}

	public void mkdirs() {
		mImageDir.mkdirs();
	}

	public File getImageDir() {
		return mImageDir;
	}
}
