package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.PhoneCallDetails;

/**
 * The history of the calls of one number in the call detail pane: one row a call with its type,
 * date and duration.
 */
public class CallDetailHistoryAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final CallTypeHelper mCallTypeHelper;
    /**
     * The array is kept as it was given. The count and the rows are read from it each time.
     */
    private final PhoneCallDetails[] mPhoneCallDetails;
    /**
     * @param showVoicemail whether a voicemail area is shown; the panes using this have none
     * @param showCallAndSms whether the number can be called; the call and SMS controls are
     *        hidden when it cannot
     * @param controls the call and SMS controls of the pane
     */
    public CallDetailHistoryAdapter(Context context, LayoutInflater layoutInflater,
            CallTypeHelper callTypeHelper, PhoneCallDetails[] phoneCallDetails,
            boolean showVoicemail, boolean showCallAndSms, View controls) {
        mContext = context;
        mLayoutInflater = layoutInflater;
        mCallTypeHelper = callTypeHelper;
        mPhoneCallDetails = phoneCallDetails;
        // controls may be null. Their visibility is set only here, once per adapter.
        if (controls != null) {
            controls.setVisibility(showCallAndSms ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getCount() {
        return mPhoneCallDetails.length;
    }

    @Override
    public Object getItem(int position) {
        return mPhoneCallDetails[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs do not stay tied to a call if the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View result = convertView == null
                ? mLayoutInflater.inflate(R.layout.call_detail_history_item, parent, false)
                : convertView;

        PhoneCallDetails details = mPhoneCallDetails[position];
        CallTypeIconsView callTypeIconView = (CallTypeIconsView) result.findViewById(R.id.call_type_icon);
        TextView callTypeTextView = (TextView) result.findViewById(R.id.call_type_text);
        TextView dateView = (TextView) result.findViewById(R.id.date);
        TextView durationView = (TextView) result.findViewById(R.id.duration);

        int callType = details.callType;
        // Cleared first because a recycled view may still show the icons of the row it last held.
        callTypeIconView.clear();
        callTypeIconView.set(callType, details.vtCall);
        // The IP prefix label is used only for outgoing calls that have a prefix. Every other case
        // gets the plain type text.
        if (details.ipPrefix != null && callType == Calls.OUTGOING_TYPE) {
            callTypeTextView.setText(mContext.getString(R.string.type_ip_outgoing, details.ipPrefix));
        } else {
            callTypeTextView.setText(mCallTypeHelper.getCallTypeText(callType));
        }
        // Start and end are the same instant, so a single moment is shown: weekday, date with
        // year, and time.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        dateView.setText(DateUtils.formatDateRange(mContext, details.date, details.date, flags));
        // a missed call or a voicemail has no duration
        if (callType == Calls.MISSED_TYPE || callType == Calls.VOICEMAIL_TYPE) {
            durationView.setVisibility(View.GONE);
        } else {
            // Set back to visible because a recycled view may have been hidden for a missed call.
            durationView.setVisibility(View.VISIBLE);
            // 125 seconds formats as 2 and 5. Minutes are not capped at 60: 3700 seconds gives 61
            // and 40.
            long seconds = details.duration;
            durationView.setText(mContext.getString(R.string.callDetailsDurationFormat,
                    seconds / 60, seconds % 60));
        }
        return result;
    }
}
