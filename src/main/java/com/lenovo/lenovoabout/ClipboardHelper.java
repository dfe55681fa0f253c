/*
 * Fetches the clipboard service once in the constructor and reuses that manager for every text
 * read and write, converting reads to a String.
 */
package com.lenovo.lenovoabout;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and writes plain text on the system clipboard.<br>
 */
public class ClipboardHelper {

	private final ClipboardManager mClipboardManager;

	public ClipboardHelper(Context context) {
		mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public String getText() {
		return mClipboardManager.getText().toString();
	}

	public void setText(String pText) {
		mClipboardManager.setText(pText);
	}

}
