/*
 * Turns each row of the voicemail status cursor into at most one StatusMessage, testing the
 * configuration state first and then the notification and data channel states, and files the
 * message under a priority from the constants below. Messages are inserted so that the list stays
 * sorted by priority, lower number first, and rows with equal priority keep cursor order. Missing
 * or null state columns read as their OK values, so a row lacking them yields no message.
 */
package com.lenovo.ideafriend.contacts.voicemail;

import android.database.Cursor;
import android.net.Uri;
import android.provider.VoicemailContract.Status;
import android.text.TextUtils;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;
import java.util.List;

/** Works out the status messages from the states of each voicemail source. */
public class VoicemailStatusHelperImpl implements VoicemailStatusHelper {

    /** No way to fetch voicemail at all: neither notifications nor data. */
    private static final int PRIORITY_NO_CONNECTION = 0;
    /** Notifications arrive but the audio can't be fetched. */
    private static final int PRIORITY_NO_DATA = 1;
    /** The server says messages wait but can't give them: call the voicemail. */
    private static final int PRIORITY_MESSAGE_WAITING = 2;
    /** No notifications from the server. */
    private static final int PRIORITY_NO_NOTIFICATIONS = 3;
    /** The source can be set up by the user. */
    private static final int PRIORITY_CONFIGURE = 4;

    @Override
    public List<StatusMessage> getStatusMessages(Cursor cursor) {
        List<StatusMessage> messages = new ArrayList<StatusMessage>();
        List<Integer> priorities = new ArrayList<Integer>();
        if (cursor == null) {
            return messages;
        }
        // The cursor is rewound so every row is read, whatever position the caller left it at; the
        // caller's position is not restored.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int configuration = getInt(cursor, Status.CONFIGURATION_STATE,
                    Status.CONFIGURATION_STATE_OK);
            int data = getInt(cursor, Status.DATA_CHANNEL_STATE, Status.DATA_CHANNEL_STATE_OK);
            int notification = getInt(cursor, Status.NOTIFICATION_CHANNEL_STATE,
                    Status.NOTIFICATION_CHANNEL_STATE_OK);
            Uri voicemailUri = getUri(cursor, Status.VOICEMAIL_ACCESS_URI);
            Uri settingsUri = getUri(cursor, Status.SETTINGS_URI);
            String source = getString(cursor, Status.SOURCE_PACKAGE);

            int priority;
            StatusMessage message;
            if (configuration == Status.CONFIGURATION_STATE_OK) {
                boolean notificationOk = notification == Status.NOTIFICATION_CHANNEL_STATE_OK;
                boolean dataOk = data == Status.DATA_CHANNEL_STATE_OK;
                // MESSAGE_WAITING is tested first, so it wins even when the data channel is also
                // down.
                if (notification == Status.NOTIFICATION_CHANNEL_STATE_MESSAGE_WAITING) {
                    priority = PRIORITY_MESSAGE_WAITING;
                    message = new StatusMessage(source, R.string.voicemail_status_messages_waiting,
                            R.string.voicemail_status_action_call_server, voicemailUri);
                } else if (!notificationOk && !dataOk) {
                    priority = PRIORITY_NO_CONNECTION;
                    message = new StatusMessage(source,
                            R.string.voicemail_status_voicemail_not_available,
                            R.string.voicemail_status_action_call_server, voicemailUri);
                } else if (!dataOk) {
                    priority = PRIORITY_NO_DATA;
                    message = new StatusMessage(source,
                            R.string.voicemail_status_audio_not_available, -1, null);
                } else if (!notificationOk) {
                    priority = PRIORITY_NO_NOTIFICATIONS;
                    message = new StatusMessage(source,
                            R.string.voicemail_status_voicemail_not_available,
                            R.string.voicemail_status_action_call_server, voicemailUri);
                } else {
                    // A configured source with both channels OK needs no message.
                    continue;
                }
            } else if (configuration == Status.CONFIGURATION_STATE_CAN_BE_CONFIGURED) {
                priority = PRIORITY_CONFIGURE;
                message = new StatusMessage(source, R.string.voicemail_status_configure_voicemail,
                        R.string.voicemail_status_action_configure, settingsUri);
            } else {
                // NOT_CONFIGURED and any other configuration state produce no message.
                continue;
            }
            // A message whose action has nowhere to go keeps its text but loses the action.
            if (message.actionMessageId != -1 && message.actionUri == null) {
                // Example: a MESSAGE_WAITING row with no VOICEMAIL_ACCESS_URI ends up with
                // actionMessageId -1 and a null actionUri.
                message = new StatusMessage(source, message.callLogMessageId, -1, null);
            }
            int index = 0;
            // The scan passes every entry whose priority is less than or equal to the new one, so
            // ties keep cursor order; both lists get the same index and stay parallel. Example:
            // with priorities [0, 2, 4] a new 2 goes to index 2, giving [0, 2, 2, 4].
            while (index < priorities.size() && priorities.get(index) <= priority) {
                index++;
            }
            priorities.add(index, priority);
            messages.add(index, message);
        }
        return messages;
    }

    @Override
    public int getNumberActivityVoicemailSources(Cursor cursor) {
        int count = 0;
        if (cursor == null) {
            return count;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // A row without the column reads as OK and is counted; CAN_BE_CONFIGURED rows count
            // too, and only NOT_CONFIGURED rows do not.
            if (getInt(cursor, Status.CONFIGURATION_STATE, Status.CONFIGURATION_STATE_OK)
                    != Status.CONFIGURATION_STATE_NOT_CONFIGURED) {
                count++;
            }
        }
        return count;
    }

    private static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        // A missing column or a null value gives the default, which is why callers pass the OK
        // state.
        return (index < 0 || cursor.isNull(index)) ? defaultValue : cursor.getInt(index);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives null, the same as a null value.
        return index < 0 ? null : cursor.getString(index);
    }

    private static Uri getUri(Cursor cursor, String column) {
        String value = getString(cursor, column);
        // An empty or missing URI string becomes null, which later drops the message's action.
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }
}
