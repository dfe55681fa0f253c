package com.lenovo.feedback.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SharedUtils {

	/** Opens the share chooser with the text and the image files. */
	public static void share(Activity activity, String text, List<String> images) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (images != null) {
			for (String path : images) {
				if (new File(path).exists()) {
					uris.add(Uri.fromFile(new File(path)));
				}
			}
		}
		Intent intent;
		if (uris.isEmpty()) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
		} else if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
