/*
 * Shows one global push as a status bar notification that opens a VIEW intent when tapped.
 * MessageManager.onMessage builds it and calls show once. The action type string is matched
 * against ActionType names, and only View uses the action data as the URI.
 */
package com.lenovo.lps.reaper.sdk.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.lps.reaper.sdk.util.ActionType;

final class MessageNotifier {
    private String actionData;
    private String actionType;
    private Context context;
    private int notificationId;
    private String text;
    private String title;

    public MessageNotifier(Context context, int notificationId, String title, String content, String type,
            String actionData) {
        this.context = context;
        this.notificationId = notificationId;
        this.title = title;
        this.text = content;
        this.actionType = type;
        this.actionData = actionData;
    }

    public final void show() {
        // "notification" is the system service name for NotificationManager.
        NotificationManager nm = (NotificationManager) this.context.getSystemService("notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0,
                buildViewIntent(this.actionType, this.actionData), 0);
        Notification notification = new Notification.Builder(this.context)
                .setSmallIcon(this.context.getApplicationInfo().icon).setTicker(this.text)
                .setWhen(System.currentTimeMillis()).setContentTitle(this.title)
                .setContentText(this.text).setContentIntent(pendingIntent).build();
        // Assigning flags replaces any flags the builder set, so auto-cancel alone remains and a
        // tap dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // A later notify with the same id replaces this notification instead of adding a second
        // one.
        nm.notify(this.notificationId, notification);
    }

    /**
     * actionType must be non-null, or equals throws. MessageManager passes "" when the type field
     * is missing.
     */
    private static Intent buildViewIntent(String actionType, String actionData) {
        ActionType action = null;
        // The loop does not break. Enum names are distinct, so at most one value matches.
        for (ActionType value : ActionType.values()) {
            if (actionType.equals(value.name())) {
                action = value;
            }
        }
        if (action != null) {
            switch (action) {
                case View:
                    return new Intent("android.intent.action.VIEW", Uri.parse(actionData));
                default:
                    break;
            }
        }
        // Unknown types and non-View actions fall back to a VIEW intent with a URI parsed from the
        // empty string.
        return new Intent("android.intent.action.VIEW", Uri.parse(""));
    }
}
