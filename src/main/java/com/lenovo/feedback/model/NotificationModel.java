/*
 * Posts notifications that tell the user a feedback reply arrived and open MyFeedbackActivity when
 * tapped. showReplyNotification builds one from string resources with the app icon as its large
 * image. setMsgNotification posts a simpler one with hard-coded text.
 */
package com.lenovo.feedback.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.feedback.util.AppInfoUtils;
import com.lenovo.ideafriend.R;

public class NotificationModel {
	Context mContext;

	public NotificationModel(Context context) {
		this.mContext = context;
	}

	/**
	 * Show the reply notification to the user.
	 */
	public void showReplyNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = mContext.getResources().getString(
				R.string.fb_feedback);
		CharSequence contentText = mContext.getResources().getString(
				R.string.fb_reply_notification);
		Notification.Builder builder = new Notification.Builder(mContext);

		Drawable drawable = null;
		// A failed icon lookup is only logged, and a null drawable falls through to the bundled
		// launcher bitmap.
		try {
			drawable = AppInfoUtils.getApplicationIconDrawable(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap icon = null;
		if (drawable == null) {
			icon = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.fb_ic_launcher);
		} else {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			icon = bd.getBitmap();
		}

		Intent notificationIntent = new Intent(mContext,MyFeedbackActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this
		// activity and updates its extras instead of creating a second one.
		PendingIntent contentIndent = PendingIntent.getActivity(mContext, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Auto-cancel removes the notification once tapped, and DEFAULT_SOUND plays the default
		// sound when it arrives.
		builder.setContentIntent(contentIndent).setSmallIcon(R.drawable.fb_stat_notify_sms)
				.setLargeIcon(icon).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true)
				.setContentTitle(contentTitle).setContentText(contentText);

		Notification notification = builder.getNotification();
		// A fixed id means a new reply replaces the earlier reply notification rather than
		// stacking a second one.
		notificationManager.notify(663433,
				notification);

	}

	/**
	 * Fills the notification through Notification.Builder. It posts under id 0, which
	 * differs from showReplyNotification's id, so both notifications can be shown at the same
	 * time.
	 */
	public void setMsgNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(ns);
		int icon = R.drawable.fb_ic_launcher;
		CharSequence tickerText = "您反馈的问题有新回复";
		long when = System.currentTimeMillis();
		// This legacy Notification only carries the defaults and flags, which are copied onto the
		// builder-made notification below.
		Notification notification = new Notification(icon, tickerText, when);

		notification.defaults |= Notification.DEFAULT_SOUND;
		// Plain assignment rather than |= leaves auto-cancel as the only flag.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = "意见反馈";

		CharSequence contentText = "您反馈的问题有新回复";

		Intent notificationIntent = new Intent(mContext, MyFeedbackActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);
		// setLatestEventInfo is gone from SDK 23 on; the builder sets the same fields.
		Notification built = new Notification.Builder(mContext).setSmallIcon(icon)
				.setTicker(tickerText).setWhen(when).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).build();
		built.defaults = notification.defaults;
		built.flags = notification.flags;
		notification = built;
		mNotificationManager.notify(0, notification);
	}
}
