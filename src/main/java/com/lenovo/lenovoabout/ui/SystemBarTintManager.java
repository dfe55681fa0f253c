package com.lenovo.lenovoabout.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Paints the area behind a translucent status bar: a view of the status bar's height is laid at
 * the top of the window's decor view and shown while tinting is enabled.
 */
public class SystemBarTintManager {

	private final View mStatusBarTintView;
	private final boolean mStatusBarAvailable;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int flags = activity.getWindow().getAttributes().flags;
		// Read once here; a translucent flag set on the window later is not seen.
		mStatusBarAvailable = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;

		mStatusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
		params.gravity = Gravity.TOP;
		mStatusBarTintView.setLayoutParams(params);
		// Hidden until setStatusBarTintEnabled(true) is called.
		mStatusBarTintView.setVisibility(View.GONE);
		// Added last, so it is drawn above the window's content at the top edge.
		decorView.addView(mStatusBarTintView);
	}

	/** The tint shows only where the window's status bar is translucent. */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintView.setVisibility(enabled && mStatusBarAvailable ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarTintView.setBackgroundColor(color);
	}

	/**
	 * setBackgroundDrawable is used because it exists on every API level, unlike setBackground.
	 */
	@SuppressWarnings("deprecation")
	public void setStatusBarTintDrawable(Drawable drawable) {
		mStatusBarTintView.setBackgroundDrawable(drawable);
	}

	private static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// 0 when the platform has no such dimension, so the view takes no height.
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
