/*
 * Keys 2 to 9 are kept in a private preferences file as one string per key. The grid's adapter
 * reads those preferences on every bind and looks up a contact name for each stored number. A tap
 * either removes a number after a confirmation, assigns the number passed in by the intent, or
 * starts the phone picker, whose result onActivityResult stores under the key held in mPickingKey.
 * Every change is committed and followed by notifyDataSetChanged so the grid redraws.
 */
package com.lenovo.ideafriend.call.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;

/**
 * Speed dial grid: keys 1 to 9, key 1 being voicemail. Each of keys 2 to 9 holds one number, kept
 * in the "speed_dial" preferences under the key's digit. Tapping an empty key assigns the number
 * handed in by the contacts list ("add_speed_dial_from_contacts_phone"), or else a number picked
 * from the contacts; tapping an assigned key offers to remove it.
 */
public class SpeedDialGridManageActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String PREFS_NAME = "speed_dial";
    private static final int REQUEST_PICK_PHONE = 1;
    /**
     * Grid cells map to keys as position + 1, so positions 0 to 8 are keys 1 to 9.
     */
    private static final int KEY_COUNT = 9;

    private SharedPreferences mPrefs;
    private GridAdapter mAdapter;
    /** Number from the contacts list waiting for a free key, or null. */
    private String mPendingNumber;
    /** Key waiting for the result of the phone picker. */
    private int mPickingKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speed_dial_grid_manage);
        setTitle(R.string.speed_dial_manage);
        mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("add_speed_dial_from_contacts", false)) {
            // The number is read only when the "add_speed_dial_from_contacts" flag is true;
            // otherwise it stays null and empty keys open the picker.
            mPendingNumber = intent.getStringExtra("add_speed_dial_from_contacts_phone");
        }
        GridView grid = (GridView) findViewById(R.id.speed_dial_grid);
        mAdapter = new GridAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
    }

    /**
     * Shared reader of the store, also used by the adapter: key 5 is read from the entry "5", and
     * null means the key is free.
     */
    public static String getNumber(SharedPreferences prefs, int key) {
        return prefs.getString(String.valueOf(key), null);
    }

    private void assign(int key, String number) {
        // commit writes at once, so the getView calls that follow notifyDataSetChanged read the
        // new number.
        mPrefs.edit().putString(String.valueOf(key), number).commit();
        mAdapter.notifyDataSetChanged();
        Toast.makeText(this, R.string.speed_dial_added, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int key = position + 1;
        if (key == 1) {
            // Key 1 is voicemail and cannot be changed here.
            return;
        }
        // An assigned key comes first: even while a number is pending, tapping it only offers
        // removal.
        if (getNumber(mPrefs, key) != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.speed_dial_dialog_title)
                    .setMessage(R.string.speed_dial_dialog_context)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // key is a final local, so the dialog removes the key that was tapped,
                            // whatever is tapped later.
                            mPrefs.edit().remove(String.valueOf(key)).commit();
                            mAdapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (!TextUtils.isEmpty(mPendingNumber)) {
            assign(key, mPendingNumber);
            // The pending number fills one key only; after this, empty keys go to the picker.
            mPendingNumber = null;
        } else {
            // The key is kept in a field because the picker's answer arrives in onActivityResult,
            // which gets no key of its own.
            mPickingKey = key;
            startActivityForResult(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), REQUEST_PICK_PHONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and results without a data URI leave every key as
        // it was.
        if (requestCode != REQUEST_PICK_PHONE || resultCode != RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Cursor cursor = getContentResolver().query(data.getData(), new String[] { Phone.NUMBER },
                null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // Only the first row of the picked URI is used, and an empty number is not stored.
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                assign(mPickingKey, cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private String lookupName(String number) {
        // The number is URI-encoded before it is appended, so characters such as '#' or '+' stay
        // part of the path. The first match's display name is returned, or null when nothing
        // matches or the query returns no cursor.
        Cursor cursor = getContentResolver().query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return KEY_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return getNumber(mPrefs, position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.speed_dial_grid_item, parent, false);
            int key = position + 1;
            TextView digit = (TextView) view.findViewById(R.id.speed_dial_item_digit);
            TextView name = (TextView) view.findViewById(R.id.speed_dial_item_name);
            TextView number = (TextView) view.findViewById(R.id.speed_dial_item_number);
            digit.setText(String.valueOf(key));
            String stored = getNumber(mPrefs, key);
            // Key 1 always shows the voicemail label, whatever is stored under "1".
            if (key == 1) {
                name.setText(R.string.speed_dial_voicemail);
                number.setText(null);
            } else if (stored == null) {
                name.setText(R.string.speed_dial_click_to_add);
                number.setText(null);
            } else {
                // With a contact match, the name goes on top and the number below it; without one,
                // the number takes the name line and the second line is blank.
                String contact = lookupName(stored);
                name.setText(contact != null ? contact : stored);
                number.setText(contact != null ? stored : null);
            }
            return view;
        }
    }
}
