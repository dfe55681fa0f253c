/*
 * Offers a choice among a contact's phone numbers before sending a message, placing a call or
 * starting a video or telecom call, and skips the choice when the contact has one number. The
 * static actionShow and actionShowAndSetDefault entry points query the contact's phone rows. They
 * act at once when there is one number, or, in the set-default variant, when a number is already
 * the stored default. Otherwise they build an instance whose constructor turns each row into a
 * ContactNumberItem and marks the most recently used number, found through LastContactInfo in the
 * call log or message threads. The chosen number is routed through onSelectNumber, which picks the
 * message, call or video path from the action code.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.Telephony.MmsSms;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.calllog.CallLogQuery;
import com.lenovo.ideafriend.contacts.HyphonManager;
import com.lenovo.ideafriend.contacts.detail.ContactDetailUtils;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the plain list dialog, so a tapped row index maps straight into
 * mContactNumberItems.
 */
public class ContactNumberSelectDialog implements DialogInterface.OnClickListener {
    private static final String TAG = "ContactNumberSelectDialog";

    /**
     * Action codes for actionShow and onSelectNumber; any value other than 0, 2 and 3, including
     * 1, falls to the default branch, which dials the number.
     */
    public static final int NUMBER_SELECT_FOR_SEND_MSG = 0;
    public static final int NUMBER_SELECT_FOR_MAKE_CALL = 1;
    public static final int NUMBER_SELECT_FOR_MAKE_WEAVER_VIDEO = 2;
    public static final int NUMBER_SELECT_FOR_MAKE_TELECOM_CALL = 3;

    private Context mContext;
    private long mContactId;
    /**
     * -1 means no SIM slot was given, and onClick then uses the two-argument onSelectNumber; only
     * the slot-taking constructor assigns another value.
     */
    private int mSlotId = -1;
    private int mActionType;
    private AlertDialog.Builder mAlertDialogBuilder;
    /**
     * Static so the anonymous item click handler in setDefaultDialog can dismiss the dialog that
     * actionShowAndSetDefault creates afterwards; a later call overwrites it, and it is set to
     * null on dismiss.
     */
    private static Dialog mDialog;
    /**
     * Mirrors the checkbox in the set-default layout; read when a row is tapped to decide whether
     * to write the primary flags.
     */
    private boolean mIsSetDefault = false;
    /**
     * One item per cursor row, in query order; adapter positions and click indexes index into this
     * list directly.
     */
    private List<ContactNumberItem> mContactNumberItems = new ArrayList<ContactNumberItem>();

    /**
     * Receives the outer mContactNumberItems list itself, so the mIsRecent flag set in the
     * constructor shows up in the rows.
     */
    public class ContactNumberListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<ContactNumberItem> mItems;
        private Context mContext;

        public ContactNumberListAdapter(Context context,
                List<ContactNumberItem> items) {
            mInflater = LayoutInflater.from(context);
            mItems = items;
            mContext = context;
        }

        /**
         * The number of item in the list is determined by the number of numbers
         * in the contact
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            return mItems.size();
        }

        /**
         * Returns the number item at the given position.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        /**
         * Use the list index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so every view below has its visibility set on each
            // call rather than only on inflation.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.contact_number_select_list_item, null);
            }

            final ContactNumberItem contactNumberItem = mItems.get(position);

            View primary_indicator = convertView.findViewById(R.id.primary_indicator);
            // Primary here means the row was read with both IS_PRIMARY and IS_SUPER_PRIMARY equal
            // to 1.
            if (contactNumberItem.mIsPrimary) {
                primary_indicator.setVisibility(View.VISIBLE);
            } else {
                primary_indicator.setVisibility(View.GONE);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.type);
            tv.setText(contactNumberItem.mTypeString);

            tv = (TextView) convertView.findViewById(R.id.number);
            // Only the display is formatted; a click still acts on the raw mNumber.
            tv.setText(HyphonManager.getInstance().formatNumber(contactNumberItem.mNumber));

            tv = (TextView) convertView.findViewById(R.id.city);
            // The city view is hidden for every row.
            tv.setVisibility(View.GONE);

            tv = (TextView) convertView.findViewById(R.id.recent);
            // At most one row shows the recent marker, because the constructor's search stops at
            // the first match.
            tv.setVisibility(contactNumberItem.mIsRecent ? View.VISIBLE : View.GONE);

            return convertView;
        }

    }

    /**
     * Its constructor reads the outer instance's mContext, so items can only be created after that
     * field is assigned, as both outer constructors do first.
     */
    private class ContactNumberItem {

        public final String mNumber;

        public final int mType;

        public final boolean mIsPrimary;

        public final String mTypeString;

        public final String mCity;

        public final long mId;

        public boolean mIsRecent = false;

        private ContactNumberItem(String number, int type,
                                  boolean isPrimarty, String cutomLabel, long id) {
            mNumber = number;
            mType = type;
            mIsPrimary = isPrimarty;
            // The city lookup runs for each item on the calling thread while the dialog is being
            // built.
            mCity = queryCity(mContext, mNumber);

            // getTypeLabel returns cutomLabel for a custom type and the built-in label for mType
            // otherwise.
            mTypeString = (String) Phone.getTypeLabel(mContext.getResources(), mType,
                    cutomLabel);
            mId = id;
        }

        /**
         * Reads the cursor's current row through the COLUMN_ indices, which must stay in step with
         * PROJECTION.
         */
        public ContactNumberItem(Cursor cursor) {

            this(cursor.getString(COLUMN_NUMBER), cursor.getInt(COLUMN_TYPE),
                    (cursor.getInt(COLUMN_IS_PRIMARY) == 1 && cursor
                            .getInt(COLUMN_IS_SUPER_PRIMARY) == 1),
                            cursor.getString(COLUMN_LABEL), cursor.getLong(COLUMN_ID));

        }

        /**
         * Null or empty input returns "" without a lookup; otherwise spaces are removed, so "138
         * 0000" is passed on as "1380000", and the result of StaticUtility1.queryCitybyNum is
         * returned as is.
         */
        private String queryCity(Context mContext, String num) {

            String city = null;
            if (num == null || num.length() == 0) {
                city = "";
                return city;
            }
            num = num.replace(" ", "");
            num = StaticUtility1.queryCitybyNum(mContext, num);
            city = num;

            return city;

        }

    }

    /**
     * The order of these columns defines the COLUMN_ constants below; the static entry points also
     * read index 0 directly as the number.
     */
    private static final String[] PROJECTION = {
            Phone.NUMBER,
            Phone.TYPE,
            Phone.LABEL,
            Phone.IS_PRIMARY,
            Phone.IS_SUPER_PRIMARY,
            Data._ID
    };
    private static final int COLUMN_NUMBER = 0;
    private static final int COLUMN_TYPE = 1;
    private static final int COLUMN_LABEL = 2;
    private static final int COLUMN_IS_PRIMARY = 3;
    private static final int COLUMN_IS_SUPER_PRIMARY = 4;
    private static final int COLUMN_ID = 5;

    /**
     * Needs a cursor with at least one row, since it moves to the first row and reads before any
     * check; the callers return early on zero or one row.
     */
    private ContactNumberSelectDialog(Context context, long contactId,
            int action, int slotId, Cursor cursor) {
        mContext = context;
        mContactId = contactId;
        mActionType = action;
        mSlotId = slotId;

        String strNumbers = "";
        cursor.moveToFirst();
        do {
            ContactNumberItem item = new ContactNumberItem(cursor);
            mContactNumberItems.add(item);
            // Builds a semicolon-separated string such as "1380000;+861380001;" that
            // LastContactInfo passes to ContactDetailUtils.getSelectionArgs.
            strNumbers += removeSpacesInString(item.mNumber) + ";";
        } while (cursor.moveToNext());

        LastContactInfo lastContactInfo = null;

        // Only messaging uses the latest message thread; every other action, video and telecom
        // calls included, uses the call log.
        switch (action) {
        case NUMBER_SELECT_FOR_SEND_MSG:
            lastContactInfo = LastContactInfo
                    .getLastMessageTime(context, strNumbers);
            break;
        default:
            lastContactInfo = LastContactInfo
                    .getLastCallTime(context, strNumbers);
            break;
        }

        // Compares numbers with spaces removed and a leading +86 optional on either side: stored
        // "+861380000" matches log "1380000", and stored "1380000" matches log "+861380000"; only
        // the first matching item is marked.
        if (lastContactInfo != null && lastContactInfo.getNumber()!= null
                && lastContactInfo.getNumber().length() > 0) {
            for (int i = 0; i < mContactNumberItems.size(); i++) {
                String number = removeSpacesInString(mContactNumberItems.get(i).mNumber);
                boolean find = false;
                if (number.equals(lastContactInfo.getNumber())) {
                    find = true;
                } else if (number.startsWith("+86")
                        && number.substring(3).equals(lastContactInfo.getNumber())) {
                    find = true;
                } else if (("+86" + number).equals(lastContactInfo.getNumber())) {
                    find = true;
                }
                if (find) {
                    mContactNumberItems.get(i).mIsRecent = true;
                    break;
                }
            }
        }

        // With setAdapter, a tapped row is delivered to onClick below with its index.
        ContactNumberListAdapter mContactNumberListAdapter = new ContactNumberListAdapter(
                context, mContactNumberItems);

        mAlertDialogBuilder = new AlertDialog.Builder(context);
        mAlertDialogBuilder.setTitle(R.string.select_number);
        mAlertDialogBuilder.setAdapter(mContactNumberListAdapter, this);
    }

    /**
     * Loads items and marks the recent number the same way as the slot-taking constructor, but
     * leaves mSlotId at -1 and, when setDefault is true, builds the set-default layout instead of
     * a plain list.
     */
    private ContactNumberSelectDialog(final Context context, long contactId,
            int action, Cursor cursor, boolean setDefault) {
        mContext = context;
        mContactId = contactId;
        mActionType = action;

        String strNumbers = "";
        cursor.moveToFirst();
        do {
            ContactNumberItem item = new ContactNumberItem(cursor);
            mContactNumberItems.add(item);
            strNumbers += removeSpacesInString(item.mNumber) + ";";
        } while (cursor.moveToNext());

        LastContactInfo lastContactInfo = null;

        switch (action) {
        case NUMBER_SELECT_FOR_SEND_MSG:
            lastContactInfo = LastContactInfo
                    .getLastMessageTime(context, strNumbers);
            break;
        default:
            lastContactInfo = LastContactInfo
                    .getLastCallTime(context, strNumbers);
            break;
        }

        if (lastContactInfo != null && lastContactInfo.getNumber()!= null
                && lastContactInfo.getNumber().length() > 0) {
            for (int i = 0; i < mContactNumberItems.size(); i++) {
                String number = removeSpacesInString(mContactNumberItems.get(i).mNumber);
                boolean find = false;
                if (number.equals(lastContactInfo.getNumber())) {
                    find = true;
                } else if (number.startsWith("+86")
                        && number.substring(3).equals(lastContactInfo.getNumber())) {
                    find = true;
                } else if (("+86" + number).equals(lastContactInfo.getNumber())) {
                    find = true;
                }
                if (find) {
                    mContactNumberItems.get(i).mIsRecent = true;
                    break;
                }
            }
        }

        // Returns early so the plain list builder below does not replace the one setDefaultDialog
        // configured.
        if (setDefault) {
            setDefaultDialog(context);
            return;
        }

        ContactNumberListAdapter mContactNumberListAdapter = new ContactNumberListAdapter(
                context, mContactNumberItems);

        mAlertDialogBuilder = new AlertDialog.Builder(context);
        mAlertDialogBuilder.setTitle(R.string.select_number);
        mAlertDialogBuilder.setAdapter(mContactNumberListAdapter, this);

    }

    /**
     * Drops only the space character, one character at a time, so "138 0000-1" becomes
     * "1380000-1"; source must not be null.
     */
    private String removeSpacesInString(String source) {
        String newstr = "";
        for (int i = 0; i < source.length(); i++) {
            if (!(source.substring(i, i+1).equals(" "))){
                newstr += source.substring(i, i+1);
            }
        }
        return newstr;
    }

    /**
     * which is the tapped position, and it matches mContactNumberItems because the adapter was
     * given that same list.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String number = mContactNumberItems.get(which).mNumber;
        // The slot-aware overload is used only when a slot was given at construction.
        if(mSlotId == -1){
            onSelectNumber(mContext, number, mActionType);
        }else{
            onSelectNumber(mContext, number, mActionType, mSlotId);
        }
        dialog.dismiss();
    }

    /**
     * Returns null and shows nothing when the contact has no number, and with exactly one number
     * acts on it at once. Otherwise it shows and returns the chooser. Closing the cursor in
     * finally is fine here, because the constructor has already copied every row into items.
     */
    public static Dialog actionShow(Context context, long contactId, int action, int slotId) {
        final String sqlString = Phone.CONTACT_ID + "=?";
        String[] args = new String[] {
                Long.toString(contactId)
        };
        Cursor cursor = context.getContentResolver()
                .query(Phone.CONTENT_URI, PROJECTION, sqlString, args, null);
        try {
            cursor.moveToFirst();
            int phoneCount = cursor.getCount();
            if (phoneCount < 1) {
                return null;
            }

            if (phoneCount == 1) {
                // Index 0 is Phone.NUMBER in PROJECTION.
                String number = cursor.getString(0);
                onSelectNumber(context, number , action, slotId);
                return null;
            }
            ContactNumberSelectDialog selectDialog = new ContactNumberSelectDialog(
                    context, contactId, action, slotId, cursor);

            // The constructor has already configured mAlertDialogBuilder, so create only builds
            // what it set.
            Dialog dialog = selectDialog.mAlertDialogBuilder.create();

            dialog.show();

            return dialog;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Dials the first number the query returns, on slotId and without a dialog, and does nothing
     * when there is none; no sort order is passed, so which row comes first is up to the provider.
     */
    public static void actionMakeFirstNumCall(Context context, long contactId, int slotId) {
        final String sqlString = Phone.CONTACT_ID + "=?";
        String[] args = new String[]{
                Long.toString(contactId)
        };
        Cursor cursor = context.getContentResolver()
                .query(Phone.CONTENT_URI, PROJECTION, sqlString, args, null);
        try {
            cursor.moveToFirst();
            int phoneCount = cursor.getCount();
            if (phoneCount < 1) {
                return;
            }

            String number = cursor.getString(0);
            actionMakeCall(context, number, slotId);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same flow as the slot-taking variant, but the chosen number goes through the slot-less
     * overloads.
     */
    public static Dialog actionShow(Context context, long contactId, int action) {
        final String sqlString = Phone.CONTACT_ID + "=?";
        String[] args = new String[] {
                Long.toString(contactId)
        };
        Cursor cursor = context.getContentResolver()
                .query(Phone.CONTENT_URI, PROJECTION, sqlString, args, null);
        try {
            cursor.moveToFirst();
            int phoneCount = cursor.getCount();
            if (phoneCount < 1) {
                return null;
            }

            if (phoneCount == 1) {
                String number = cursor.getString(0);
                onSelectNumber(context, number , action );
                return null;
            }
            ContactNumberSelectDialog selectDialog = new ContactNumberSelectDialog(
                    context, contactId, action, cursor, false);

            Dialog dialog = selectDialog.mAlertDialogBuilder.create();

            dialog.show();

            return dialog;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens a compose screen through an smsto: URI; if no activity handles it, the error is logged
     * and nothing else happens.
     */
    public static void actionNewMessage(Context context, String phoneNumber) {
        String url = "smsto";
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts(url, phoneNumber, null));
        try {
            StaticUtility1.setActivityIntentInternalComponent(context, intent);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity found for intent: " + intent);
        }
    }

    /**
     * The given slot may be replaced. Without dual-card support it becomes 0. With one SIM
     * inserted it becomes that SIM's slot, or 0 if the list is empty. With none it becomes 0. With
     * two or more SIMs the caller's slotId is kept.
     */
    public static void actionMakeCall(Context context, String number, int slotId) {
        if (IdeafriendAdapter.DUALCARD_SUPPORT) {
            final int simCount = SIMInfoWrapper.getDefault().getInsertedSimCount();
            if (simCount == 1) {
                final List<SIMInfo> insertList = SIMInfoWrapper.getDefault().getInsertedSimInfoList();
                if (insertList != null && insertList.size() >= 1) {
                    slotId = insertList.get(0).mSlot;
                }else {
                    slotId = 0;
                }
            } else if (simCount == 0) {
                slotId = 0;
            }
        }else {
            slotId = 0;
        }
        StaticUtility1.startNewDialNumberIntent(context, number, slotId);
    }

    private static void actionMakeCall(Context context, String number) {
        StaticUtility1.startNewDialNumberIntent(context, number);
    }

    /**
     * Any action code not matched below is treated as a voice call on slotId.
     */
    public static void onSelectNumber(Context context, String number,
            int action,int slotId) {
        switch (action) {
        case NUMBER_SELECT_FOR_SEND_MSG:
            actionNewMessage(context, number);
            break;
        case NUMBER_SELECT_FOR_MAKE_TELECOM_CALL:
            DynamicMenu.startTelecomCallDialog(context, number);
            break;
        case NUMBER_SELECT_FOR_MAKE_WEAVER_VIDEO:
            DynamicMenu.startWeaverVideoCall(context, number);
            break;

        default:
            actionMakeCall(context, number,slotId);
            break;
        }
    }

    /**
     * Same dispatch without a slot; the default branch dials through the slot-less actionMakeCall.
     */
    public static void onSelectNumber(Context context, String number,
            int action) {
        switch (action) {
        case NUMBER_SELECT_FOR_SEND_MSG:
            actionNewMessage(context, number);
            break;
        case NUMBER_SELECT_FOR_MAKE_TELECOM_CALL:
            DynamicMenu.startTelecomCallDialog(context, number);
            break;
        case NUMBER_SELECT_FOR_MAKE_WEAVER_VIDEO:
            DynamicMenu.startWeaverVideoCall(context, number);
            break;
        default:
            actionMakeCall(context, number);
            break;
        }
    }

    /**
     * Like actionShow, but if any row is both primary and super-primary it acts on that number
     * without a dialog. Otherwise it shows a list with a set-default checkbox, returns that dialog
     * and also keeps it in mDialog.
     */
    public static Dialog actionShowAndSetDefault(Context context,
            long contactId, int action) {
        final String sqlString = Phone.CONTACT_ID + "=?";
        String[] args = new String[] {
                Long.toString(contactId)
        };
        Cursor cursor = context.getContentResolver()
                .query(Phone.CONTENT_URI, PROJECTION, sqlString, args, null);
        try {
            cursor.moveToFirst();
            int phoneCount = cursor.getCount();
            if (phoneCount < 1) {
                return null;
            }
            if (phoneCount == 1) {
                String number = cursor.getString(0);
                onSelectNumber(context, number, action);
                return null;
            }

            // A number that is already the default is used directly.
            cursor.moveToPosition(-1);
            // Moving to -1 lets the loop start at row 0; the loop leaves the cursor past the end,
            // and the constructor moves back to the first row on its own.
            while (cursor.moveToNext()) {

                if ((cursor.getInt(COLUMN_IS_PRIMARY) == 1 && cursor
                        .getInt(COLUMN_IS_SUPER_PRIMARY) == 1)) {
                    String number = cursor.getString(0);
                    onSelectNumber(context, number, action);
                    return null;
                }
            }

            ContactNumberSelectDialog selectDialog = new ContactNumberSelectDialog(
                    context, contactId, action, cursor, true);

            // Stored in the static field so the row click handler in setDefaultDialog can dismiss
            // it.
            mDialog = selectDialog.mAlertDialogBuilder.create();

            // Clears the static reference on any dismissal, including back or a touch outside, so
            // the dialog is not held after it closes.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();

            return mDialog;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses a custom view instead of setAdapter, so row taps reach the list's own item listener
     * rather than onClick. Each view is looked up by id, and any part whose id is missing from the
     * layout is skipped.
     */
    private void setDefaultDialog(Context context) {

        mAlertDialogBuilder = new AlertDialog.Builder(context);
        mAlertDialogBuilder.setTitle(R.string.select_number);

        LayoutInflater inflater = LayoutInflater.from(context);
        View setDefault = inflater.inflate(
                R.layout.contact_number_select_list_and_set_default, null);

        mAlertDialogBuilder.setView(setDefault);

        ListView lv = (ListView) setDefault
                .findViewById(R.id.contact_number_select_list);
        if (lv != null) {
            ContactNumberListAdapter mContactNumberListAdapter = new ContactNumberListAdapter(
                    context, mContactNumberItems);
            lv.setAdapter(mContactNumberListAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    String number = mContactNumberItems.get(position).mNumber;

                    // The number is acted on first; the default is written only afterwards.
                    onSelectNumber(mContext, number, mActionType);

                    // Sets both primary flags to 1 on the tapped phone data row, selected by its
                    // _ID; skipped when the checkbox is off or the contact id is not positive.
                    if (mIsSetDefault && mContactId > 0) {
                        long dataid = mContactNumberItems.get(position).mId;
                        ContentValues values = new ContentValues();
                        values.put(Phone.IS_PRIMARY, String.valueOf(1));
                        values.put(Phone.IS_SUPER_PRIMARY,
                                String.valueOf(1));
                        mContext.getContentResolver().update(
                                ContactsContract.Data.CONTENT_URI, values,
                                ContactsContract.Data._ID + " ='"
                                        + dataid + "'", null);

                    }

                    // Dismissed by hand, since a custom-view list does not dismiss the dialog on a
                    // tap.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    mDialog = null;
                }
            });
        }

        final CheckBox checkBox = (CheckBox) setDefault
                .findViewById(R.id.checkBox);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    mIsSetDefault = isChecked;
                }
            });
        }

        LinearLayout setDefaultLayout = (LinearLayout) setDefault
                .findViewById(R.id.ll_set_default);
        if (setDefaultLayout != null) {
            // Lets the whole row toggle the checkbox; the checkbox's own listener then updates
            // mIsSetDefault.
            setDefaultLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkBox != null) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                    }
                }
            });
        }

    }

    /**
     * Holds only the number from the newest matching call-log or message row, which the
     * constructors compare with each item to set mIsRecent.
     */
    public static class LastContactInfo {
        private String mNumber;

        public LastContactInfo(String number) {
            mNumber = number;
        }

        public String getNumber() {
            return mNumber;
        }

        /**
         * Returns null for a null or empty string or when no call matches. Otherwise it filters
         * with an IN clause over the numbers and sorts by the call log's default order, newest
         * first. LIMIT 1 is added to the sort order so only one row comes back.
         */
        public static LastContactInfo getLastCallTime(Context context,
                String strPhoneNumbers) {
            LastContactInfo info = null;

            if (strPhoneNumbers == null || strPhoneNumbers.length() <= 0) {
                return info;
            }

            final String SELECTION = CallLog.Calls.NUMBER
                    + " in("
                    + ContactDetailUtils.getSelectionArgs(strPhoneNumbers)
                    + ") ";
            final String ORDER_BY = CallLog.Calls.DEFAULT_SORT_ORDER
                    + " LIMIT 1 OFFSET 0";

            final String[] CALL_LOG_PROJECTION = new String[] {
                    CallLog.Calls.DATE,
                    CallLog.Calls.NUMBER
            };

            Cursor cursor = context.getContentResolver().query(
                    CallLogQuery.getCallLogUri(),
                    CALL_LOG_PROJECTION,
                    SELECTION,
                    null,
                    ORDER_BY);

            try {

                // moveToFirst is false on an empty result, which leaves info null.
                if (cursor.moveToFirst()) {
                    String Number = cursor.getString(cursor
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    info = new LastContactInfo(Number);
                }

                return info;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Finds the newest message in any thread whose address is in the list; returns null for a
         * null or empty string or when nothing matches.
         */
        public static LastContactInfo getLastMessageTime(Context context,
                String strPhoneNumbers) {

            LastContactInfo info = null;

            if (strPhoneNumbers == null || strPhoneNumbers.length() <= 0) {
                return info;
            }

            final Uri CONTENT_URI = Uri.withAppendedPath(MmsSms.CONTENT_URI,
                    "complete-conversations");

            final String[] PROJECTION = new String[] {
                    "_id",
                    "thread_id",
                    "address",
                    "date",
                    "transport_type",

            };


            // Maps the numbers to thread ids through canonical_addresses, comparing
            // threads.recipient_ids with a single address id using =.
            final String SELECTION = String
                    .format("thread_id in (select threads._id from threads, canonical_addresses where canonical_addresses.address in(%s) AND canonical_addresses._id = threads.recipient_ids)",
                            ContactDetailUtils
                                    .getSelectionArgs(strPhoneNumbers));
            // Sorting by normalized_date descending with LIMIT 1 keeps only the newest message.
            final String ORDER_BY = "normalized_date" + " DESC"
                    + " LIMIT 1 OFFSET 0";
            Cursor cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    PROJECTION,
                    SELECTION,
                    null,
                    ORDER_BY);
            try {

                if (cursor.moveToFirst()) {

                    // The address of that newest message becomes the number the constructors match
                    // against.
                    String Number = cursor.getString(cursor
                            .getColumnIndex("address"));
                    info = new LastContactInfo(Number);
                }

                return info;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }
}
