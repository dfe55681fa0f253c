/*
 * Each Builder setter passes its value to one wrapped framework Notification.Builder and returns
 * this, so calls can be chained. build returns the framework builder's result. Calling the same
 * setter again replaces the earlier value.
 */
package com.lenovo.lenovoabout.v4;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * The about library's copy of the support library's NotificationCompat: only the Builder, on
 * top of the framework's Notification.Builder.
 */
public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            mBuilder.setTicker(tickerText);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        /**
         * Passed straight through: max 100 with progress 40 shows a bar 40% full, and
         * indeterminate true shows a moving bar whatever the numbers.
         */
        public Builder setProgress(int max, int progress, boolean indeterminate) {
            mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        /**
         * Notification.Builder.build needs API level 16 or later.
         */
        public Notification build() {
            return mBuilder.build();
        }
    }
}
