/*
 * Builds the Data-table query behind a recipients list. It selects phone rows, plus e-mail rows
 * unless phone-only is set, narrowed to starred contacts when the filter asks and to rows whose
 * name or value matches the search text. Rows sort by the name's sort key and then contact id,
 * which keeps one contact's values together. Each row shows the name and the value on two lines in
 * a checkable item.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lenovo.ideafriend.contacts.widget.ListAccelerator;

/**
 * The numbers (and, unless told otherwise, the e-mail addresses) of the contacts, one row each,
 * to tick as recipients. Columns: 0 data id, 1 contact's name, 2 the number or address,
 * 3 its MIME type, 4 the contact's id.
 */
public class MultiPhoneAndEmailsPickerAdapter extends ContactEntryListAdapter {
    /**
     * bindView and getData read columns 1 and 2 by position, so this order must hold.
     */
    static final String[] PROJECTION = new String[] {
        Data._ID, Data.DISPLAY_NAME_PRIMARY, Data.DATA1, Data.MIMETYPE, Data.CONTACT_ID,
    };

    /**
     * False by default, so both phone numbers and e-mail addresses are listed.
     */
    private boolean mPhoneNumbersOnly;
    private ListAccelerator.Interface mListAcceleratorListener;

    /** The rows are ticked in the list (which keeps the ticks; it may not exist yet). */
    public MultiPhoneAndEmailsPickerAdapter(Context context, ListView listView) {
        super(context);
    }

    /** Only phone numbers, no e-mail addresses. */
    public void setPhoneNumbersOnly(boolean phoneNumbersOnly) {
        mPhoneNumbersOnly = phoneNumbersOnly;
    }

    public void setListAcceleratorListener(ListAccelerator.Interface listener) {
        mListAcceleratorListener = listener;
    }

    @Override
    public void configureLoader(CursorLoader loader, long directoryId) {
        loader.setUri(Data.CONTENT_URI);
        loader.setProjection(PROJECTION);
        final StringBuilder selection = new StringBuilder();
        final java.util.ArrayList<String> args = new java.util.ArrayList<String>();
        selection.append(Data.MIMETYPE).append("=?");
        args.add(Phone.CONTENT_ITEM_TYPE);
        if (!mPhoneNumbersOnly) {
            // With both kinds the clause becomes "(mimetype=? OR mimetype=?)", with the phone type
            // bound before the e-mail type; the brackets keep the later AND parts applying to both
            // kinds.
            selection.insert(0, "(").append(" OR ").append(Data.MIMETYPE).append("=?)");
            args.add(Email.CONTENT_ITEM_TYPE);
        }
        final ContactListFilter filter = getFilter();
        if (filter != null && filter.filterType == ContactListFilter.FILTER_TYPE_STARRED) {
            // Starred is a literal in the clause, so no argument is added and the argument order
            // stays the same.
            selection.append(" AND ").append(Contacts.STARRED).append("=1");
        }
        if (isSearchMode() && !TextUtils.isEmpty(getQueryString())) {
            selection.append(" AND (").append(Data.DISPLAY_NAME_PRIMARY).append(" LIKE ? OR ")
                    .append(Data.DATA1).append(" LIKE ?)");
            // The same text is bound twice, once for each LIKE, matching by name or by
            // number/address.
            args.add("%" + getQueryString() + "%");
            args.add("%" + getQueryString() + "%");
        }
        loader.setSelection(selection.toString());
        loader.setSelectionArgs(args.toArray(new String[args.size()]));
        // Contact id breaks ties between contacts with equal sort keys, so their rows do not mix.
        loader.setSortOrder(Data.SORT_KEY_PRIMARY + ", " + Data.CONTACT_ID);
    }

    @Override
    protected View newView(Context context, int position, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, android.R.layout.simple_list_item_multiple_choice, null);
    }

    @Override
    protected void bindView(View itemView, int position, Cursor cursor) {
        ((CheckedTextView) itemView).setText(cursor.getString(1) + "\n" + cursor.getString(2));
    }

    /** The number or address of the row. */
    public String getData(int position) {
        final Cursor c = (Cursor) getItem(position);
        // Null when getItem gives no cursor for the position.
        return c == null ? null : c.getString(2);
    }
}
