/*
 * Loads the five type names from resources once in the constructor; getCallTypeText then only maps
 * a Calls.TYPE value to one of these cached strings.
 */
package com.lenovo.ideafriend.call.calllog;

import android.content.res.Resources;
import android.provider.CallLog.Calls;

import com.lenovo.ideafriend.R;

/**
 * The names of the call types (incoming, outgoing, missed...) shown in the call lists.
 */
public class CallTypeHelper {
    private final CharSequence mIncomingName;
    private final CharSequence mOutgoingName;
    private final CharSequence mMissedName;
    private final CharSequence mVoicemailName;
    private final CharSequence mRejectedName;

    public CallTypeHelper(Resources resources) {
        mIncomingName = resources.getString(R.string.type_incoming);
        mOutgoingName = resources.getString(R.string.type_outgoing);
        mMissedName = resources.getString(R.string.type_missed);
        mVoicemailName = resources.getString(R.string.type_voicemail);
        mRejectedName = resources.getString(R.string.type_rejected);
    }

    /** The name of a Calls.TYPE value; an unknown type is shown as missed. */
    public CharSequence getCallTypeText(int callType) {
        switch (callType) {
            case Calls.INCOMING_TYPE:
                return mIncomingName;
            case Calls.OUTGOING_TYPE:
                return mOutgoingName;
            case Calls.MISSED_TYPE:
                return mMissedName;
            case Calls.VOICEMAIL_TYPE:
                return mVoicemailName;
            // Rejected and blocked calls share one name, as they share one icon in
            // CallTypeIconsView.
            case Calls.REJECTED_TYPE:
            case Calls.BLOCKED_TYPE:
                return mRejectedName;
            // Any other value falls back to the missed name, so the result is never null.
            default:
                return mMissedName;
        }
    }
}
