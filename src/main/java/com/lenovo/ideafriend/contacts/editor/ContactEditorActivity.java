/*
 * Builds a three-field editor for name, phone and email in code, and decides in onCreate whether
 * it edits an existing raw contact or makes a new one. On Save it turns the fields into one batch
 * of contacts-provider operations. loadContact fills the fields and records the raw contact id and
 * at most one data row id per kind. save and addDataOperation read those ids to choose between
 * insert, update and delete, and onSaveInstanceState carries them across recreation. After a
 * successful batch, getContactUri finds the contact that holds the raw contact and, unless told to
 * finish, the activity opens it.
 */
package com.lenovo.ideafriend.contacts.editor;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.model.AccountType;

import java.util.ArrayList;

/**
 * The contact editor: ACTION_INSERT makes a new contact in the local phone account, prefilled
 * from the Insert extras (name, phone, email); ACTION_EDIT (or any other action with a contact
 * uri) edits the name, first phone and first email of the contact's first raw contact. The
 * extra "finishActivityOnSaveCompleted" closes the editor after a save; without it the saved
 * contact is shown.
 */
public class ContactEditorActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ContactEditorActivity";

    public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED =
            "finishActivityOnSaveCompleted";

    private EditText mNameView;
    private EditText mPhoneView;
    private EditText mEmailView;
    private Button mSaveButton;

    /** The raw contact being edited, -1 for a new contact. */
    private long mRawContactId = -1;
    /** Data row ids of the edited name, phone and email, -1 where the contact has none. */
    private long mNameDataId = -1;
    private long mPhoneDataId = -1;
    private long mEmailDataId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // Fields are added in call order, so the vertical layout shows name, phone and email, with
        // the Save button after them.
        mNameView = addField(content, R.string.contact_editor_name_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        mPhoneView = addField(content, R.string.contact_editor_phone_hint, InputType.TYPE_CLASS_PHONE);
        mEmailView = addField(content, R.string.contact_editor_email_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mSaveButton = new Button(this);
        mSaveButton.setText(R.string.contact_editor_save);
        mSaveButton.setOnClickListener(this);
        content.addView(mSaveButton);
        setContentView(content);

        final Intent intent = getIntent();
        final String action = intent.getAction();
        final Uri uri = intent.getData();
        // An ACTION_EDIT or ACTION_VIEW intent with a single contact's uri enters edit mode;
        // ACTION_INSERT, a missing uri, or the bare Contacts or RawContacts directory uri all mean
        // a new contact.
        if (!Intent.ACTION_INSERT.equals(action) && uri != null && !uri.equals(Contacts.CONTENT_URI)
                && !uri.equals(RawContacts.CONTENT_URI)) {
            setTitle(R.string.contact_editor_title_edit);
            // On recreation the contact is not read again: the ids and the typed text come back
            // from the bundle below, so edits made before a rotation are kept.
            if (savedInstanceState == null && !loadContact(uri)) {
                Toast.makeText(this, R.string.contact_editor_not_found, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            setTitle(R.string.menu_newContact);
        }
        // Extras are applied only on first creation and after loadContact, so a given name, phone
        // or email replaces the loaded value, while an empty or missing extra leaves it.
        if (savedInstanceState == null) {
            // The Insert extras fill (or for an edit, add to) the fields.
            fillFromExtras(intent.getExtras());
        } else {
            // These keys must match those written in onSaveInstanceState; the -1 defaults keep a
            // contact new if a key is absent.
            mRawContactId = savedInstanceState.getLong("rawContactId", -1);
            mNameDataId = savedInstanceState.getLong("nameDataId", -1);
            mPhoneDataId = savedInstanceState.getLong("phoneDataId", -1);
            mEmailDataId = savedInstanceState.getLong("emailDataId", -1);
            mNameView.setText(savedInstanceState.getString("nameText", ""));
            mPhoneView.setText(savedInstanceState.getString("phoneText", ""));
            mEmailView.setText(savedInstanceState.getString("emailText", ""));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the ids along with the text lets save still update or delete the same data rows
        // after the activity is recreated.
        outState.putLong("rawContactId", mRawContactId);
        outState.putLong("nameDataId", mNameDataId);
        outState.putLong("phoneDataId", mPhoneDataId);
        outState.putLong("emailDataId", mEmailDataId);
        outState.putString("nameText", mNameView.getText().toString());
        outState.putString("phoneText", mPhoneView.getText().toString());
        outState.putString("emailText", mEmailView.getText().toString());
    }

    private EditText addField(LinearLayout parent, int hintRes, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hintRes);
        field.setInputType(inputType);
        field.setSingleLine(true);
        parent.addView(field);
        return field;
    }

    private void fillFromExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        setIfGiven(mNameView, extras.getString(ContactsContract.Intents.Insert.NAME));
        setIfGiven(mPhoneView, extras.getString(ContactsContract.Intents.Insert.PHONE));
        setIfGiven(mEmailView, extras.getString(ContactsContract.Intents.Insert.EMAIL));
    }

    /**
     * Null or empty values are ignored, so a blank extra never wipes a field.
     */
    private static void setIfGiven(EditText view, String value) {
        if (!TextUtils.isEmpty(value)) {
            view.setText(value);
        }
    }

    /** Reads the contact's first raw contact into the fields; false if there is none. */
    private boolean loadContact(Uri uri) {
        final ContentResolver resolver = getContentResolver();
        long contactId = -1;
        // Two uri shapes are handled: a raw contact uri gives the id directly, while a contact or
        // lookup uri is first resolved to the contact and then to its lowest-id raw contact that
        // is not deleted.
        if (uri.toString().startsWith(RawContacts.CONTENT_URI.toString())) {
            mRawContactId = ContentUris.parseId(uri);
        } else {
            Uri contactUri = uri;
            if (uri.toString().startsWith(Contacts.CONTENT_LOOKUP_URI.toString())) {
                // lookupContact gives null when the lookup key matches no contact, which ends the
                // load as not found.
                contactUri = Contacts.lookupContact(resolver, uri);
            }
            if (contactUri == null) {
                return false;
            }
            contactId = ContentUris.parseId(contactUri);
            // Sorting by _ID and taking the first row picks the same raw contact each time when a
            // contact joins several.
            Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0",
                    new String[] { String.valueOf(contactId) }, RawContacts._ID);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        mRawContactId = c.getLong(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        // This also catches a contact with no live raw contact left, so the caller shows the
        // not-found toast and finishes.
        if (mRawContactId < 0) {
            return false;
        }
        // DATA1 is the column where the three kinds keep their main value (display name, number,
        // address), so one projection serves all of them.
        Cursor c = resolver.query(Data.CONTENT_URI,
                new String[] { Data._ID, Data.MIMETYPE, Data.DATA1 },
                Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(mRawContactId) }, Data._ID);
        // A null cursor still counts as found: the raw contact id is set, so the editor opens with
        // empty fields and save inserts new rows for it.
        if (c == null) {
            return true;
        }
        try {
            while (c.moveToNext()) {
                final long id = c.getLong(0);
                final String mimeType = c.getString(1);
                final String value = c.getString(2);
                // Rows come in _ID order and each id stays -1 until its first match, so for a
                // contact with two numbers only the lower-id phone row is shown and later changed;
                // the other rows are left alone.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType) && mNameDataId < 0) {
                    mNameDataId = id;
                    mNameView.setText(value);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) && mPhoneDataId < 0) {
                    mPhoneDataId = id;
                    mPhoneView.setText(value);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType) && mEmailDataId < 0) {
                    mEmailDataId = id;
                    mEmailView.setText(value);
                }
            }
        } finally {
            c.close();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mSaveButton) {
            save();
        }
    }

    private void save() {
        final String name = mNameView.getText().toString().trim();
        final String phone = mPhoneView.getText().toString().trim();
        final String email = mEmailView.getText().toString().trim();
        // Only a new contact is dropped when empty; for an existing one the emptied fields go on
        // to addDataOperation and become deletes of their rows, while the raw contact itself
        // stays.
        if (mRawContactId < 0 && TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)
                && TextUtils.isEmpty(email)) {
            // Nothing to save: a new, empty contact is dropped.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        final boolean insert = mRawContactId < 0;
        if (insert) {
            // The raw contact insert must be operation 0: the data inserts refer back to its
            // result by that index, and results[0] is read below for the new id.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, AccountType.ACCOUNT_TYPE_LOCAL_PHONE)
                    .withValue(RawContacts.ACCOUNT_NAME, AccountType.ACCOUNT_NAME_LOCAL_PHONE)
                    .build());
        }
        // The name passes -1 as its type, so no DATA2 is written for it; the phone is stored as a
        // mobile number and the email as a home address.
        addDataOperation(ops, insert, mNameDataId, StructuredName.CONTENT_ITEM_TYPE,
                StructuredName.DISPLAY_NAME, name, -1);
        addDataOperation(ops, insert, mPhoneDataId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone,
                Phone.TYPE_MOBILE);
        addDataOperation(ops, insert, mEmailDataId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, email,
                Email.TYPE_HOME);

        // For an edit the id is already known; only an insert takes it from the first result.
        long rawContactId = mRawContactId;
        try {
            android.content.ContentProviderResult[] results =
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            if (insert) {
                rawContactId = ContentUris.parseId(results[0].uri);
            }
        } catch (Exception e) {
            // On any failure no result is set and the activity stays open with the typed values,
            // so the user can try again.
            Log.e(TAG, "save failed", e);
            Toast.makeText(this, R.string.contact_editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // This is null when no contact row holds the raw contact; then the result carries no data
        // and no screen is opened, but the editor still finishes.
        final Uri contactUri = getContactUri(rawContactId);
        final Intent result = new Intent();
        result.setData(contactUri);
        setResult(RESULT_OK, result);
        if (!getIntent().getBooleanExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, false)
                && contactUri != null) {
            // Without the extra the saved contact is shown.
            Intent view = new Intent(Intent.ACTION_VIEW, contactUri);
            // Limiting the intent to this app's package keeps the contact from opening in another
            // app; if none of this app's activities takes the intent, the failure is only logged.
            view.setPackage(getPackageName());
            try {
                startActivity(view);
            } catch (android.content.ActivityNotFoundException e) {
                Log.w(TAG, "no screen shows " + contactUri);
            }
        }
        finish();
    }

    /** The uri of the contact that holds the raw contact, null if none does. */
    private Uri getContactUri(long rawContactId) {
        Cursor c = getContentResolver().query(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                new String[] { RawContacts.CONTACT_ID }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            // A missing row and a null CONTACT_ID both give null.
            return c.moveToFirst() && !c.isNull(0)
                    ? ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Adds the operation that brings one data row to the field's value: insert a row that is
     * missing, update one that changed, delete one whose field was emptied.
     */
    private void addDataOperation(ArrayList<ContentProviderOperation> ops, boolean newRawContact,
            long dataId, String mimeType, String column, String value, int type) {
        // With a name row 42, an emptied field gives a delete of data row 42 and "Ann" gives an
        // update of its DISPLAY_NAME; with no row, an empty field adds nothing and "Ann" adds an
        // insert. An update is added for every non-empty value, even one that did not change.
        if (dataId >= 0) {
            final Uri dataUri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
            if (TextUtils.isEmpty(value)) {
                ops.add(ContentProviderOperation.newDelete(dataUri).build());
            } else {
                ops.add(ContentProviderOperation.newUpdate(dataUri).withValue(column, value).build());
            }
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValue(Data.MIMETYPE, mimeType)
                .withValue(column, value);
        // DATA2 is the type column for Phone and Email.
        if (type >= 0) {
            builder.withValue(Data.DATA2, type);
        }
        // Back reference 0 fills RAW_CONTACT_ID from the first operation's result, because a new
        // raw contact's id is not known until the batch runs.
        if (newRawContact) {
            builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        } else {
            builder.withValue(Data.RAW_CONTACT_ID, mRawContactId);
        }
        ops.add(builder.build());
    }
}
