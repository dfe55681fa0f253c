package com.lenovo.ideafriend.utils.phonecity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only random access to the phone city data file for the lookups. Unlike RandomAccessFile,
 * seek and read throw nothing: a failed read answers -1, as at the end of the file.
 */
public class SimpleFile {
	private final RandomAccessFile mFile;

	public SimpleFile(String path) throws FileNotFoundException {
		mFile = new RandomAccessFile(path, "r");
	}

	/**
	 * A failed seek is only printed, so the caller cannot tell that it failed.
	 */
	public void seek(int pos) {
		try {
			mFile.seek(pos);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** One byte, or -1 at the end of the file or on an error. */
	public int read() {
		try {
			return mFile.read();
		} catch (IOException e) {
			return -1;
		}
	}

	/** Up to count bytes into buf from offset; the number read, or -1. */
	public int read(byte[] buf, int offset, int count) {
		try {
			// It gives -1 both at the end of the file and on an error, so callers can't tell the
			// two apart.
			return mFile.read(buf, offset, count);
		} catch (IOException e) {
			return -1;
		}
	}

	public void close() {
		try {
			mFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
