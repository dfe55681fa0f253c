package com.lenovo.feedback.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Environment;

/**
 * Files of the feedback part on external storage: images under /fb/image, logs under /fb/log,
 * the json caches at the storage root.
 */
public class FileUtils {

	private static final String ROOT_DIR = "fb";

	/** The image folder, made if missing; null without mounted storage. */
	public static String getImageDirectory() {
		return getDirectory("image");
	}

	/** The log folder, made if missing; null without mounted storage. */
	public static String getLogDirectory() {
		return getDirectory("log");
	}

	private static String getDirectory(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT_DIR + "/" + name;
		return mkdirIfNotExist(path) ? path : null;
	}

	/** A name from the current time, e.g. 20140301_120000_123. */
	public static String createFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	public static boolean mkdirIfNotExist(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** The file's text (UTF-8), null if it can't be read. */
	public static String readFile(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.error(FileUtils.class, "readFile", e);
			return null;
		} finally {
			close(in);
		}
	}

	/** Writes content (UTF-8) to fileName at the external storage's root. */
	public static boolean writeFileToSdCard(String content, String fileName) {
		try {
			return saveFile(content.getBytes("UTF-8"),
					new File(Environment.getExternalStorageDirectory(), fileName).getAbsolutePath());
		} catch (IOException e) {
			LogUtil.error(FileUtils.class, "writeFileToSdCard", e);
			return false;
		}
	}

	public static boolean deleteFileFromSdCard(String fileName) {
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		return file.exists() && file.delete();
	}

	public static boolean saveFile(byte[] data, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				mkdirIfNotExist(file.getParentFile().getAbsolutePath());
			}
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			LogUtil.error(FileUtils.class, "saveFile", e);
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
