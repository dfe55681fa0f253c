/*
 * A dialog preference whose dialog is built in code: an optional message, a large centred number
 * and a SeekBar, stacked vertically. Max, progress and message are held in fields set before the
 * dialog opens. They are pushed into the views when the view is created and again on each bind.
 * Closing the dialog calls the PositiveLister's doSave on a positive result and doCancel
 * otherwise. SeekBar moves reach callers only through the listener given to
 * setOnSeekBarChangeListener.
 */
package com.lenovo.ideafriend.base.activity;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class MySeekBarPreference extends DialogPreference {

	private TextView	mValueText, mSplashText;

	private String		mDialogMessage;

	private SeekBar		mSeekBar;

	private int			mMax;

	private int			mValue;

	private OnSeekBarChangeListener		mSeekBarChangeListener = null;

	/** SaveLister */
	private PositiveLister				mPositiveLister;

	private Context						mContext;

	public MySeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		mSplashText = new TextView(mContext);
		// The message view is always created, but it is added to the layout only when
		// setDialogMessage was called beforehand.
		if (mDialogMessage != null) {
			mSplashText.setText(mDialogMessage);
			layout.addView(mSplashText);
		}

		mValueText = new TextView(mContext);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueText.setTextSize(32);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mValueText, params);

		mSeekBar = new SeekBar(mContext);
		// Max is set before progress because ProgressBar clamps progress to the current max (100
		// by default). With mMax 150, a value of 120 survives only in this order.
		mSeekBar.setMax(mMax);
		mSeekBar.setProgress(mValue);
		setValueText(mValue);
		// The listener attaches only if it was set before this view is created. Setting it later
		// does not reach a SeekBar that already exists.
		if (mSeekBarChangeListener != null)
			mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);

		layout.addView(mSeekBar,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// With no PositiveLister set, closing the dialog does nothing beyond the superclass
		// behaviour.
		if (mPositiveLister != null) {
			if (positiveResult == true) {
				mPositiveLister.doSave();
			} else {
				mPositiveLister.doCancel();
			}
		}
	}

	/**
	 * SaveListener
	 */

	public static abstract class PositiveLister {
		public abstract void doCancel();

		public abstract void doSave();
	}

	/*
	 * Save Lister
	 */
	public void setPositiveLister(PositiveLister lister) {
		mPositiveLister = lister;

	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// Runs after onCreateDialogView each time the dialog is shown, so the current mMax and
		// mValue are reapplied. Before any view exists, mSeekBar is null and nothing happens.
		if (mSeekBar != null) {
			mSeekBar.setMax(mMax);
			mSeekBar.setProgress(mValue);
			setValueText(mValue);
		}
	}

	/**
	 * Writes nothing until the dialog view exists. A seek bar listener can call it to mirror
	 * progress live.
	 */
	public void setValueText(int progress) {
		if (mValueText != null) {
			String t = String.valueOf(progress);
			mValueText.setText(t);
		}
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mSeekBarChangeListener = l;
	}

	public void setDialogMessage(String msg) {
		mDialogMessage = msg;
	}

	public void setMax(int max) {
		mMax = max;
	}

	public int getMax() {
		return mMax;
	}

	/**
	 * Only updates the field. An open dialog's SeekBar changes when the view is next bound, not
	 * immediately.
	 */
	public void setProgress(int progress) {
		mValue = progress;
	}

	public int getProgress() {
		return mValue;
	}

}
