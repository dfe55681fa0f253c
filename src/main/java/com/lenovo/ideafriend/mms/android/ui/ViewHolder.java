/*
 * Plain field holder for one item's name text, two images, frame layout, item callback and enabled
 * flag, visible within its package.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.ideaUI.view.ItemCallback;

public class ViewHolder {
    TextView name;
    ImageView update;
    ImageView image;
    FrameLayout layout;
    ItemCallback itemcallback;
    boolean enable;
}
