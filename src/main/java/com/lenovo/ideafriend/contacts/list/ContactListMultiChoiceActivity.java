/*
 * Lists contact rows from the contacts provider as a check-list with an OK button. What is listed,
 * how many rows can be ticked and what OK does depend on the last dot-separated segment of the
 * intent action. onCreate runs one query, with its selection and arguments built by getSelection,
 * and keeps each row's id and lookup key in lists parallel to the adapter. onOk reads the ticked
 * positions and then deletes the contacts, shares them, returns one URI, or returns arrays of ids
 * and lookup keys.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts with a tick box each, for the bulk commands of the contacts screens; the action
 * says what OK does with the ticked ones:
 * android.intent.action.contacts.list.DELETEMULTICONTACTS deletes them (extras
 * filter_account_type/name: only contacts of that account are listed),
 * SHAREMULTICONTACTS shares them as one vCard, PICKMULTICONTACTS returns them (FavoritesAdd:
 * the contacts not starred, returned as FavoritesAddReturnContactId and
 * FavoritesAddReturnContactLookUpKey; FavoritesDelete: the starred ones, returned as
 * FavoritesDelete...), SDNMULTICONTACTS lists the service numbers of the SIM (isShowSdn).
 * com.lenovo.ideafriend.contacts.action.JOIN_CONTACT (the joined-contact detail's "join contact")
 * lists the contacts but the one of the extra ...action.CONTACT_ID, one to tick; the result's data
 * is the ticked contact's URI. android.intent.action.PICK on the contacts or the phones (their
 * CONTENT_URI as data) lists those rows, a phone with its number, one to tick; the result's data
 * is the ticked row's URI.
 */
public class ContactListMultiChoiceActivity extends LenovoReaperActivity {
    private static final String ACTION_PREFIX = "android.intent.action.contacts.list.";

    private ListView mListView;
    /**
     * Parallel to the adapter: index i holds the id and the lookup key of list row i.
     */
    private final List<Long> mIds = new ArrayList<Long>();
    private final List<String> mLookupKeys = new ArrayList<String>();
    /** The values of getSelection's placeholders, in order. */
    private final List<String> mSelectionArgs = new ArrayList<String>();
    /** The rows listed: the contacts, or the PICK intent's data. */
    private Uri mUri = Contacts.CONTENT_URI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice);
        // Only PICK takes its rows from the intent's data; every other action lists
        // Contacts.CONTENT_URI.
        if (getAction().equals("PICK")) {
            mUri = getIntent().getData();
        }
        // For phones the fourth column is the number; otherwise _ID is requested again as a
        // filler, so there are four columns either way.
        boolean phones = mUri.equals(Phone.CONTENT_URI);
        // Java evaluates arguments left to right, so getSelection fills mSelectionArgs before
        // toArray copies it.
        Cursor c = getContentResolver().query(mUri, new String[] { Contacts._ID,
                Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, phones ? Phone.NUMBER : Contacts._ID },
                getSelection(), mSelectionArgs.toArray(new String[0]), Contacts.SORT_KEY_PRIMARY);
        if (c != null) {
            while (c.moveToNext()) {
                mIds.add(c.getLong(0));
                mLookupKeys.add(c.getString(1));
                // A null name shows as an empty string; a phone row appends a space and the number
                // after the name.
                adapter.add((c.getString(2) == null ? "" : c.getString(2))
                        + (phones ? " " + c.getString(3) : ""));
            }
            c.close();
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        // SDN lists cannot be ticked, JOIN_CONTACT and PICK allow a single tick, and every other
        // action allows many.
        mListView.setChoiceMode(getAction().equals("SDNMULTICONTACTS")
                ? ListView.CHOICE_MODE_NONE : getAction().matches("JOIN_CONTACT|PICK")
                ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(adapter);
        layout.addView(mListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    /** The action without its prefix, e.g. "DELETEMULTICONTACTS". */
    private String getAction() {
        String action = getIntent().getAction();
        // Keeps the text after the last dot, e.g. android.intent.action.PICK gives PICK; a missing
        // action gives an empty string, which matches no command.
        return action == null ? "" : action.substring(action.lastIndexOf('.') + 1);
    }

    private String getSelection() {
        Intent intent = getIntent();
        String action = getAction();
        if ("SDNMULTICONTACTS".equals(action)) {
            // No placeholders are used, so mSelectionArgs stays empty.
            return "is_sdn_contact=1";
        }
        if ("JOIN_CONTACT".equals(action)) {
            // A missing CONTACT_ID extra gives -1 as the excluded id.
            mSelectionArgs.add(String.valueOf(
                    intent.getLongExtra("com.lenovo.ideafriend.contacts.action.CONTACT_ID", -1)));
            return Contacts._ID + "<>?";
        }
        // With neither favorites extra, PICKMULTICONTACTS falls through to the account check
        // below.
        if ("PICKMULTICONTACTS".equals(action)) {
            if (intent.getBooleanExtra("FavoritesAdd", false)) {
                return Contacts.STARRED + "=0";
            } else if (intent.getBooleanExtra("FavoritesDelete", false)) {
                return Contacts.STARRED + "=1";
            }
        }
        String type = intent.getStringExtra("filter_account_type");
        String name = intent.getStringExtra("filter_account_name");
        // Any action that reaches here is limited to an account when both extras are given; the
        // subquery keeps contacts with at least one non-deleted raw contact in that account.
        if (type != null && name != null) {
            mSelectionArgs.add(type);
            mSelectionArgs.add(name);
            return Contacts._ID + " IN (SELECT " + RawContacts.CONTACT_ID + " FROM raw_contacts"
                    + " WHERE " + RawContacts.ACCOUNT_TYPE + "=? AND "
                    + RawContacts.ACCOUNT_NAME + "=? AND "
                    + RawContacts.DELETED + "=0)";
        }
        // A null selection lists every row of mUri.
        return null;
    }

    private void onOk() {
        String action = getAction();
        // SDN lists allow no ticks, so OK just closes the screen.
        if ("SDNMULTICONTACTS".equals(action)) {
            finish();
            return;
        }
        final List<Integer> checked = new ArrayList<Integer>();
        SparseBooleanArray positions = mListView.getCheckedItemPositions();
        // Scans every row index up to mIds.size(); this works in both single and multiple choice
        // modes.
        for (int i = 0; i < mIds.size(); i++) {
            if (positions.get(i)) {
                checked.add(i);
            }
        }
        // With nothing ticked the screen stays open and shows a toast.
        if (checked.isEmpty()) {
            Toast.makeText(this, R.string.multichoice_no_select_alert, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("DELETEMULTICONTACTS".equals(action)) {
            // Deletes on a background thread with one provider call per contact, and finishes only
            // after the last delete.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    for (int i : checked) {
                        getContentResolver().delete(
                                ContentUris.withAppendedId(Contacts.CONTENT_URI, mIds.get(i)),
                                null, null);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    finish();
                }
            }.execute();
        } else if ("SHAREMULTICONTACTS".equals(action)) {
            List<String> keys = new ArrayList<String>();
            for (int i : checked) {
                // Each lookup key is URI-encoded, then all are joined with colons into one path
                // segment of the multi-vCard URI, e.g. keys a and b give .../a:b.
                keys.add(Uri.encode(mLookupKeys.get(i)));
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(Contacts.CONTENT_VCARD_TYPE);
            share.putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(
                    Contacts.CONTENT_MULTI_VCARD_URI, TextUtils.join(":", keys)));
            startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
            finish();
        } else if (action.matches("JOIN_CONTACT|PICK")) {
            // In single choice the first ticked row is the only one; its id is appended to the
            // listed URI, which is the contacts or the phones.
            setResult(RESULT_OK, new Intent(null,
                    ContentUris.withAppendedId(mUri, mIds.get(checked.get(0)))));
            finish();
        } else {
            // PICKMULTICONTACTS and any other unmatched action end here; the result extras are the
            // prefix plus ReturnContactId and ReturnContactLookUpKey, with ids and keys in the
            // same order.
            String prefix = getIntent().getBooleanExtra("FavoritesDelete", false)
                    ? "FavoritesDelete" : "FavoritesAdd";
            long[] ids = new long[checked.size()];
            String[] keys = new String[checked.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = mIds.get(checked.get(i));
                keys[i] = mLookupKeys.get(checked.get(i));
            }
            Intent result = new Intent();
            result.putExtra(prefix + "ReturnContactId", ids);
            result.putExtra(prefix + "ReturnContactLookUpKey", keys);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
