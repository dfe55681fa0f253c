package com.lenovo.ideafriend.contacts.voicemail;

import android.database.Cursor;
import android.net.Uri;

import java.util.List;

/**
 * Reads the rows of the voicemail status table (VoicemailContract.Status) and says what the call
 * log should tell the user about them.
 */
public interface VoicemailStatusHelper {
    /** One message to show for one voicemail source. */
    public class StatusMessage {
        /** The package of the voicemail source. */
        public final String sourcePackage;
        /** The string shown in the call log, or -1. */
        public final int callLogMessageId;
        /** The string of the action, or -1. */
        public final int actionMessageId;
        /** What the action opens, or null. */
        public final Uri actionUri;

        /**
         * All fields are final. To change a message, a new one is built, as when an action has no
         * URI to open.
         */
        public StatusMessage(String sourcePackage, int callLogMessageId, int actionMessageId,
                Uri actionUri) {
            this.sourcePackage = sourcePackage;
            this.callLogMessageId = callLogMessageId;
            this.actionMessageId = actionMessageId;
            this.actionUri = actionUri;
        }

        /** Whether this message has something to show in the call log. */
        public boolean showInCallLog() {
            // -1 in callLogMessageId means there is no call log text. actionMessageId uses the
            // same marker for no action.
            return callLogMessageId != -1;
        }
    }

    /**
     * The messages for the sources of the cursor (all columns of the status table), the most
     * important first.
     */
    public List<StatusMessage> getStatusMessages(Cursor cursor);

    /** The number of sources of the cursor that are set up. */
    public int getNumberActivityVoicemailSources(Cursor cursor);
}
