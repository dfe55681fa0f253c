/*
 * Groups one item's ItemIndex type value with its image, name text, frame layout and update image
 * views.
 */
package com.lenovo.ideafriend.infocenter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	ItemIndex typeValue;
	ImageView image;
	TextView name;
	FrameLayout layout;
	ImageView update;
}
