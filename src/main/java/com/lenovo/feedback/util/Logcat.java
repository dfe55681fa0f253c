package com.lenovo.feedback.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.os.Handler;

/**
 * Takes this application's logcat (logcat -d) into <path>.txt, zips it to <path>.zip on a
 * worker thread and hands the zip's path to the listener (on its handler if it gives one).
 */
public class Logcat {

	public interface GetLogListener {
		void onGetLogComplete(String zipName);

		Handler getHandler();
	}

	private final String mPath;
	private final GetLogListener mListener;

	public Logcat(String path, GetLogListener listener) {
		this.mPath = path;
		this.mListener = listener;
	}

	public void getZipLog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String zip = collect();
				Handler handler = mListener.getHandler();
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							mListener.onGetLogComplete(zip);
						}
					});
				} else {
					mListener.onGetLogComplete(zip);
				}
			}
		}).start();
	}

	/** Returns the zip's path, or null if it could not be written. */
	private String collect() {
		File txt = new File(mPath + ".txt");
		File zip = new File(mPath + ".zip");
		try {
			if (txt.getParentFile() != null) {
				FileUtils.mkdirIfNotExist(txt.getParent());
			}
			FileOutputStream out = new FileOutputStream(txt);
			try {
				Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					out.write((line + "\n").getBytes("UTF-8"));
				}
				reader.close();
			} catch (Exception e) {
				// No logcat to read: the log says so instead.
				out.write(("logcat: " + e + "\n").getBytes("UTF-8"));
			}
			out.close();

			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
			zos.putNextEntry(new ZipEntry(txt.getName()));
			FileInputStream in = new FileInputStream(txt);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				zos.write(buf, 0, n);
			}
			in.close();
			zos.closeEntry();
			zos.close();
			txt.delete();
			return zip.getAbsolutePath();
		} catch (Exception e) {
			LogUtil.error(Logcat.class, "getZipLog", e);
			return null;
		}
	}
}
