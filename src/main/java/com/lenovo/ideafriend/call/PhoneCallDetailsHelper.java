package com.lenovo.ideafriend.call;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.calllog.CallLogListItemView;
import com.lenovo.ideafriend.call.calllog.CallLogSimInfoHelper;
import com.lenovo.ideafriend.call.calllog.CallTypeHelper;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.PhoneNumberHelper;
import com.lenovo.ideafriend.call.dialpad.DialerSearchQuery;

/**
 * Fills a call list row (CallLogListItemView) from the details of its call: the name or number
 * (with the typed digits highlighted in dialer search results), the number and the count of calls,
 * the call type, the date, and the place and SIM of the call.
 */
public class PhoneCallDetailsHelper {
    private final Resources mResources;
    private final CallTypeHelper mCallTypeHelper;
    private final PhoneNumberHelper mPhoneNumberHelper;
    private final CallLogSimInfoHelper mCallLogSimInfoHelper;
    private final Context mContext;
    /** The digits typed in the dialer, highlighted in the search results. */
    private String mDigits;

    public PhoneCallDetailsHelper(Resources resources, CallTypeHelper callTypeHelper,
            PhoneNumberHelper phoneNumberHelper, CallLogSimInfoHelper callLogSimInfoHelper,
            Context context) {
        mResources = resources;
        mCallTypeHelper = callTypeHelper;
        mPhoneNumberHelper = phoneNumberHelper;
        mCallLogSimInfoHelper = callLogSimInfoHelper;
        mContext = context;
    }

    public void setDigitsText(String digits) {
        // A null or empty value turns number highlighting off.
        mDigits = digits;
    }

    /**
     * Fills the row. isNew shows the name in bold (a call not seen yet); an emergency or voicemail
     * number is named as such.
     */
    public void setPhoneCallDetails(CallLogListItemView views, PhoneCallDetails details,
            boolean isNew, boolean isEmergencyNumber, boolean isVoiceMailNumber, ContactInfo info) {
        // Computed once: it is the name when there is no contact name, and the second line when
        // there is one.
        CharSequence displayNumber = mPhoneNumberHelper.getDisplayNumber(details.number,
                details.formattedNumber);
        CharSequence name;
        // Emergency wins over voicemail, and both win over the contact's name.
        if (isEmergencyNumber) {
            name = mResources.getString(R.string.emergency_number);
        } else if (isVoiceMailNumber) {
            name = mResources.getString(R.string.voicemail);
        } else if (!TextUtils.isEmpty(details.name)) {
            // Only search rows that carry name offsets get a highlight; a match on the number
            // leaves the name plain.
            name = details.isDialerSearch && !TextUtils.isEmpty(details.nameOffsets)
                    ? DialerSearchQuery.highlightString(details.nameOffsets, details.name.toString())
                    : details.name;
        } else {
            name = displayNumber;
        }
        views.getNameView().setText(name);
        views.getNameView().setTypeface(null, isNew ? Typeface.BOLD : Typeface.NORMAL);

        CharSequence second;
        // only a row matched by its number has the number's part to highlight (a name match has none)
        if (details.isDialerSearch && !TextUtils.isEmpty(details.dataOffsets) && !TextUtils.isEmpty(mDigits)
                && !TextUtils.isEmpty(details.number)) {
            second = DialerSearchQuery.highlightHyphon(details.dataOffsets, details.number.toString(), mDigits);
        } else if (!TextUtils.isEmpty(details.name)) {
            second = displayNumber;
        } else {
            second = "";
        }
        // Example: three calls from a contact show "555 1234 (3)"; with no contact name the line
        // is just " (3)".
        if (details.callCount > 1) {
            second = TextUtils.concat(second, " (" + details.callCount + ")");
        }
        views.getNumberView().setText(second);
        // An empty line is hidden so the row collapses rather than leaving a blank gap.
        views.getNumberView().setVisibility(TextUtils.isEmpty(second) ? View.GONE : View.VISIBLE);

        // a dialer search row of a contact never called has no call to show
        boolean hasCall = details.date > 0;
        views.getCallTypeView().setVisibility(hasCall ? View.VISIBLE : View.GONE);
        if (hasCall) {
            views.getCallTypeView().setImageResource(getCallTypeIcon(details.callType));
            views.getCallTypeView().setContentDescription(mCallTypeHelper.getCallTypeText(details.callType));
            // Relative to now, in whole minutes; the text is fixed when the row is bound and does
            // not update by itself.
            views.getDateView().setText(DateUtils.getRelativeTimeSpanString(details.date,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            views.getDateView().setText("");
        }

        String place = TextUtils.isEmpty(details.geocode) ? "" : details.geocode;
        // A simId of 0 or below means no SIM, so there is no lookup. A place and a SIM name are
        // joined with a space, e.g. "Beijing SIM1".
        String simName = details.simId > 0 ? mCallLogSimInfoHelper.getSimDisplayNameById(details.simId) : null;
        if (!TextUtils.isEmpty(simName)) {
            place = TextUtils.isEmpty(place) ? simName : place + " " + simName;
        }
        views.getLocationView().setText(place);
        // Set on every bind so a reused view never keeps another row's info.
        views.getCallButton().setTag(info);
    }

    /** The header of the call details: the name, or the number when it is no contact's. */
    public void setCallDetailsHeader(TextView nameView, PhoneCallDetails details) {
        if (!TextUtils.isEmpty(details.name)) {
            nameView.setText(details.name);
        } else {
            nameView.setText(mPhoneNumberHelper.getDisplayNumber(details.number, details.formattedNumber));
        }
    }

    private static int getCallTypeIcon(int callType) {
        switch (callType) {
            case Calls.INCOMING_TYPE:
                return android.R.drawable.sym_call_incoming;
            case Calls.OUTGOING_TYPE:
                return android.R.drawable.sym_call_outgoing;
            default:
                // Any other type, including voicemail and unknown values, shows the missed icon.
                return android.R.drawable.sym_call_missed;
        }
    }
}
