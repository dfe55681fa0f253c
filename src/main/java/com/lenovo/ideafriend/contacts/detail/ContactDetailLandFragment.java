/*
 * Loads a contact (by lookup URI) or a bare number on a background AsyncTask, then binds the
 * photo, the name, a one-line summary and a list of numbers, e-mails and recent calls. Callers
 * supply what to show through setData, onNewIntent or onTabChanged, and each of these ends in
 * load(), which cancels any earlier task first. Only the URI and the number survive recreation;
 * the tapped call's date, id and type return to their defaults. The bound Result stays in mResult
 * so that the call key can dial the contact's first number, and tapping a row dials its number or
 * writes to its e-mail.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The detail pane of the two-pane layouts (tablets): the contacts tab shows the contact chosen in
 * the list, the call log tab the contact (or the bare number) of the call tapped. It shows the
 * contact's photo and name, its numbers and e-mails, and the calls with those numbers. A number
 * calls it, an e-mail writes to it; the call key calls the first number.
 */
public class ContactDetailLandFragment extends Fragment {
    /**
     * Bundle keys for the only state that is saved; the call fields and yellow page ids are not
     * restored after recreation.
     */
    private static final String KEY_LOOKUP_URI = "contactDetailLandLookupUri";
    private static final String KEY_NUMBER = "contactDetailLandNumber";
    /** Calls listed at most. */
    private static final int MAX_CALLS = 50;

    private Uri mLookupUri;
    private String mNumber;
    /**
     * -1 means no tapped call; bind shows the call summary only when the id is at least 0 and the
     * date is above 0.
     */
    private long mDate = -1L;
    private long mCallLogId = -1L;
    private int mCallType;
    private String mYPSourceId;
    private String mYPSystemId;

    private ImageView mPhotoView;
    private TextView mNameView;
    private TextView mSummaryView;
    private ListView mListView;
    private TextView mEmptyView;
    private ArrayAdapter<Entry> mAdapter;
    private LoadTask mLoadTask;
    /**
     * The last result bound, or null after bindEmpty; onKeyDown reads its numbers.
     */
    private Result mResult;

    /** One row of the pane: a number, an e-mail or a call. */
    static class Entry {
        static final int KIND_PHONE = 0;
        static final int KIND_EMAIL = 1;
        static final int KIND_CALL = 2;

        final int kind;
        /**
         * The number or e-mail address; for a call row, the number as the call log stores it.
         */
        final String value;
        /**
         * The type label of a number or e-mail, or the type, time and duration of a call; null for
         * a bare number.
         */
        final String label;

        Entry(int kind, String value, String label) {
            this.kind = kind;
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            // ArrayAdapter with simple_list_item_1 shows toString(), so a row with a label takes
            // two lines: the value, then the label.
            return TextUtils.isEmpty(label) ? value : value + "\n" + label;
        }
    }

    /** What a load found. */
    static class Result {
        String name;
        Bitmap photo;
        /**
         * Only phone numbers, in display order; they feed both the call query and the call key.
         * entries holds every row in display order, with numbers and e-mails first and calls after
         * them.
         */
        final ArrayList<String> numbers = new ArrayList<String>();
        final ArrayList<Entry> entries = new ArrayList<Entry>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mLookupUri = savedInstanceState.getParcelable(KEY_LOOKUP_URI);
            mNumber = savedInstanceState.getString(KEY_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.contact_detail_land_fragment, container, false);
        mPhotoView = (ImageView) view.findViewById(R.id.contact_detail_land_photo);
        mNameView = (TextView) view.findViewById(R.id.contact_detail_land_name);
        mSummaryView = (TextView) view.findViewById(R.id.contact_detail_land_summary);
        mListView = (ListView) view.findViewById(R.id.contact_detail_land_list);
        mEmptyView = (TextView) view.findViewById(R.id.contact_detail_land_empty);
        mAdapter = new ArrayAdapter<Entry>(getActivity(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Phone and e-mail rows come before calls in the same adapter, so a position maps
                // directly to its Entry.
                onEntryClick(mAdapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the placeholder when there is nothing to show, for example on a first start with
        // no setData yet.
        if (mLookupUri != null || mNumber != null) {
            load();
        } else {
            bindEmpty();
        }
    }

    @Override
    public void onDestroyView() {
        // Keeps a late result from binding into views that are being torn down; onPostExecute also
        // checks getView().
        cancelLoad();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_LOOKUP_URI, mLookupUri);
        outState.putString(KEY_NUMBER, mNumber);
    }

    /**
     * Shows a contact (its lookup URI), or, with no contact, a number; the call (its date, id and
     * type, -1/0 when none) is the one the user tapped, the yellow page ids those of a number
     * found in the yellow pages.
     */
    public void setData(Uri lookupUri, String number, long date, long callogId, int type,
            String ypSourceId, String ypSystemId) {
        mLookupUri = lookupUri;
        mNumber = number;
        mDate = date;
        mCallLogId = callogId;
        mCallType = type;
        mYPSourceId = ypSourceId;
        mYPSystemId = ypSystemId;
        // Before the view exists, the values are only stored, and onActivityCreated loads them
        // later.
        if (getView() != null) {
            load();
        }
    }

    /** A new intent for the tab: a contact it views is shown. */
    public void onNewIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        final Uri data = intent.getData();
        // Only URIs of the contacts provider are taken. Passing null and -1 clears any number or
        // tapped call left from before.
        if (data != null && ContactsContract.AUTHORITY.equals(data.getAuthority())) {
            setData(data, null, -1L, -1L, 0, null, null);
        }
    }

    /** The call key calls the contact's first number (or the number shown). */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CALL && isVisible()) {
            String number = mNumber;
            // The loaded contact's numbers are ordered super-primary first, so the default number
            // wins over mNumber.
            if (mResult != null && !mResult.numbers.isEmpty()) {
                number = mResult.numbers.get(0);
            }
            if (!TextUtils.isEmpty(number)) {
                StaticUtility1.startNewDialNumberIntent(getActivity(), number);
                return true;
            }
        }
        return false;
    }

    /** The tab was left: no load goes on behind it. */
    public void onTabHide() {
        cancelLoad();
    }

    /** The tab is shown again: what is shown is read anew (it may have changed meanwhile). */
    public void onTabChanged() {
        if (getView() != null && (mLookupUri != null || mNumber != null)) {
            load();
        }
    }

    private void onEntryClick(Entry entry) {
        if (entry == null) {
            return;
        }
        // E-mail rows open a mailto: compose. Phone rows and call rows both dial entry.value.
        if (entry.kind == Entry.KIND_EMAIL) {
            final Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", entry.value, null));
            startActivity(intent);
        } else {
            StaticUtility1.startNewDialNumberIntent(getActivity(), entry.value);
        }
    }

    private void cancelLoad() {
        if (mLoadTask != null) {
            // cancel(false) does not interrupt a running query. AsyncTask then calls onCancelled
            // rather than onPostExecute, so its result is dropped.
            mLoadTask.cancel(false);
            mLoadTask = null;
        }
    }

    private void load() {
        cancelLoad();
        // The task captures the URI and number as they are now, so a later setData starts a new
        // task instead of altering this one.
        mLoadTask = new LoadTask(getActivity().getApplicationContext(), mLookupUri, mNumber);
        mLoadTask.execute();
    }

    private void bindEmpty() {
        mResult = null;
        mPhotoView.setImageResource(R.drawable.ic_contact_picture_holo_light);
        mNameView.setText(null);
        mSummaryView.setText(null);
        mAdapter.clear();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void bind(Result result) {
        mResult = result;
        if (result.photo != null) {
            mPhotoView.setImageBitmap(result.photo);
        } else {
            mPhotoView.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
        // With no contact name (a bare number, or a contact without one), the number takes the
        // name line.
        mNameView.setText(TextUtils.isEmpty(result.name) ? mNumber : result.name);
        // The call tapped in the call log: its type and time.
        if (mCallLogId >= 0 && mDate > 0) {
            mSummaryView.setText(callTypeLabel(mCallType) + "  " + DateUtils.formatDateTime(
                    getActivity(), mDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        } else {
            // Under a contact name the number is shown; when the name line already shows the
            // number, the summary is blank.
            mSummaryView.setText(TextUtils.isEmpty(result.name) ? null : mNumber);
        }
        mAdapter.clear();
        mAdapter.addAll(result.entries);
        // The empty view shows only when there are no numbers, e-mails or calls at all.
        mEmptyView.setVisibility(result.entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String callTypeLabel(int type) {
        switch (type) {
            case Calls.INCOMING_TYPE:
                return getString(R.string.type_incoming);
            case Calls.OUTGOING_TYPE:
                return getString(R.string.type_outgoing);
            case Calls.MISSED_TYPE:
                return getString(R.string.type_missed);
            default:
                // Types other than the three handled get no label.
                return "";
        }
    }

    /** Reads the contact (or the number) and its calls off the main thread. */
    private class LoadTask extends AsyncTask<Void, Void, Result> {
        private final Context mContext;
        private final Uri mUri;
        private final String mPhoneNumber;

        LoadTask(Context context, Uri lookupUri, String number) {
            mContext = context;
            mUri = lookupUri;
            mPhoneNumber = number;
        }

        @Override
        protected Result doInBackground(Void... params) {
            return loadResult(mContext, mUri, mPhoneNumber);
        }

        @Override
        protected void onPostExecute(Result result) {
            // Clears the field only if this is still the current task, so an older task finishing
            // cannot null out a newer one.
            if (mLoadTask == this) {
                mLoadTask = null;
            }
            if (isCancelled() || getView() == null) {
                return;
            }
            // A null result means the lookup URI no longer resolves to a contact.
            if (result == null) {
                bindEmpty();
            } else {
                bind(result);
            }
        }
    }

    /**
     * The contact of the lookup URI (null when it is gone) with its numbers, e-mails and calls;
     * with no URI, the number and its calls.
     */
    static Result loadResult(Context context, Uri lookupUri, String number) {
        final ContentResolver resolver = context.getContentResolver();
        final Result result = new Result();
        if (lookupUri != null) {
            // Resolves the lookup key to the contact's current content URI; it gives null once the
            // contact is deleted.
            final Uri contactUri = Contacts.lookupContact(resolver, lookupUri);
            if (contactUri == null) {
                return null;
            }
            // That URI ends in the contact's _id, which the Data query below needs.
            final long contactId = Long.parseLong(contactUri.getLastPathSegment());
            Cursor c = resolver.query(contactUri, new String[] { Contacts.DISPLAY_NAME_PRIMARY },
                    null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    result.name = c.getString(0);
                }
                c.close();
            }
            // Opens the contact's photo stream, null if there is none. decodeStream may still give
            // null, and bind then shows the placeholder picture.
            final InputStream photo = Contacts.openContactPhotoInputStream(resolver, contactUri);
            if (photo != null) {
                result.photo = BitmapFactory.decodeStream(photo);
                try {
                    photo.close();
                } catch (java.io.IOException e) {
                    // the photo is read already
                }
            }
            // Reads phone and e-mail rows in one query, ordered super-primary first and then by
            // row id. Columns 0 to 3 are the MIME type, the value, the type code and the custom
            // label.
            c = resolver.query(Data.CONTENT_URI,
                    new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3 },
                    Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + " IN (?,?)",
                    new String[] { String.valueOf(contactId), Phone.CONTENT_ITEM_TYPE,
                            Email.CONTENT_ITEM_TYPE },
                    Data.IS_SUPER_PRIMARY + " DESC, " + Data._ID);
            if (c != null) {
                while (c.moveToNext()) {
                    final String value = c.getString(1);
                    // Rows with no value are skipped, so they are neither listed nor dialed.
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (Phone.CONTENT_ITEM_TYPE.equals(c.getString(0))) {
                        result.numbers.add(value);
                        // getTypeLabel uses the custom label (column 3) when the type is custom,
                        // and String.valueOf turns the CharSequence it returns into text.
                        result.entries.add(new Entry(Entry.KIND_PHONE, value, String.valueOf(
                                Phone.getTypeLabel(context.getResources(), c.getInt(2),
                                        c.getString(3)))));
                    } else {
                        result.entries.add(new Entry(Entry.KIND_EMAIL, value, String.valueOf(
                                Email.getTypeLabel(context.getResources(), c.getInt(2),
                                        c.getString(3)))));
                    }
                }
                c.close();
            }
        } else if (!TextUtils.isEmpty(number)) {
            result.numbers.add(number);
            result.entries.add(new Entry(Entry.KIND_PHONE, number, null));
        }
        addCalls(context, result);
        return result;
    }

    /** The newest calls with the result's numbers. */
    private static void addCalls(Context context, Result result) {
        // Without numbers there is no call query; an empty OR list would also leave the selection
        // as "()".
        if (result.numbers.isEmpty()) {
            return;
        }
        // For two numbers this builds "(PHONE_NUMBERS_EQUAL(number, ?) OR
        // PHONE_NUMBERS_EQUAL(number, ?))", one placeholder per entry in numbers, in the same
        // order as the arguments.
        final StringBuilder selection = new StringBuilder("(");
        for (int i = 0; i < result.numbers.size(); i++) {
            selection.append(i == 0 ? "" : " OR ")
                    .append("PHONE_NUMBERS_EQUAL(" + Calls.NUMBER + ", ?)");
        }
        selection.append(")");
        final Cursor c = context.getContentResolver().query(Calls.CONTENT_URI,
                new String[] { Calls.NUMBER, Calls.TYPE, Calls.DATE, Calls.DURATION },
                selection.toString(), result.numbers.toArray(new String[result.numbers.size()]),
                Calls.DATE + " DESC");
        if (c == null) {
            return;
        }
        // Indexed by Calls.TYPE, where incoming is 1, outgoing 2 and missed 3; index 0 is only a
        // filler.
        final String[] types = new String[] { "", context.getString(R.string.type_incoming),
                context.getString(R.string.type_outgoing), context.getString(R.string.type_missed) };
        // The cap counts every entry, not only calls. A contact with 3 numbers and 2 e-mails gets
        // at most 45 calls, the newest first because of the DATE DESC order.
        while (c.moveToNext() && result.entries.size() < MAX_CALLS) {
            final int type = c.getInt(1);
            final String when = DateUtils.formatDateTime(context, c.getLong(2),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            // The label reads, for example, "Outgoing  <date, time>  01:15" for a 75-second call.
            // Types outside 1 to 3 drop the type part.
            result.entries.add(new Entry(Entry.KIND_CALL, c.getString(0),
                    (type > 0 && type < types.length ? types[type] + "  " : "") + when
                            + "  " + DateUtils.formatElapsedTime(c.getLong(3))));
        }
        c.close();
    }
}
