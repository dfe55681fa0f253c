/*
 * Turns contact edit requests into content provider writes on the IntentService worker thread,
 * which takes queued intents one at a time. The static create* methods pack an action and its
 * extras into an intent aimed at this service. onHandleIntent matches the action and unpacks the
 * extras for setStarred, createGroup or renameGroup. The two group handlers finish through
 * deliverCallback, which reads the activity intent packed by the factory and starts it with the
 * written group's URI.
 */
package com.lenovo.ideafriend.contacts;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;

import java.util.ArrayList;

/**
 * Writes contact changes off the screens' thread: starring contacts, creating and renaming
 * groups. When a callback activity is given, it is started with the callback action and the
 * URI of what was written.
 */
public class ContactSaveService extends IntentService {
    /**
     * Names the worker thread through super(TAG) and tags every log line.
     */
    private static final String TAG = "ContactSaveService";

    /**
     * onHandleIntent compares these with equals, so an intent with any other action, or none, does
     * nothing.
     */
    public static final String ACTION_SET_STARRED = "setStarred";
    public static final String ACTION_SET_MULTI_STARRED = "setMultiStarred";
    public static final String ACTION_CREATE_GROUP = "createGroup";
    public static final String ACTION_RENAME_GROUP = "renameGroup";

    /**
     * The factories write these keys and the handlers read them back, so a key changed on one side
     * only gives the handler its defaults: null, false or -1.
     */
    public static final String EXTRA_CONTACT_URI = "contactUri";
    public static final String EXTRA_CONTACT_URIS = "contactUris";
    public static final String EXTRA_STARRED_FLAG = "starred";
    public static final String EXTRA_ACCOUNT_TYPE = "accountType";
    public static final String EXTRA_ACCOUNT_NAME = "accountName";
    public static final String EXTRA_DATA_SET = "dataSet";
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_GROUP_LABEL = "groupLabel";
    public static final String EXTRA_RAW_CONTACTS_TO_ADD = "rawContactsToAdd";
    public static final String EXTRA_CALLBACK_INTENT = "callbackIntent";

    public ContactSaveService() {
        super(TAG);
        // If the process dies while an intent is being handled, the system restarts the service
        // and delivers that intent again, so one request can be handled twice.
        setIntentRedelivery(true);
    }

    /**
     * The intent only describes the request; nothing is written until it reaches onHandleIntent.
     */
    public static Intent createSetStarredIntent(Context context, Uri contactUri, boolean value) {
        Intent serviceIntent = new Intent(context, ContactSaveService.class);
        serviceIntent.setAction(ACTION_SET_STARRED);
        serviceIntent.putExtra(EXTRA_CONTACT_URI, contactUri);
        serviceIntent.putExtra(EXTRA_STARRED_FLAG, value);
        return serviceIntent;
    }

    /**
     * The list travels as a parcelable array list, and the single flag applies to every URI in it.
     */
    public static Intent createSetMultiStarredIntent(Context context, ArrayList<Uri> contactUris,
            boolean value) {
        Intent serviceIntent = new Intent(context, ContactSaveService.class);
        serviceIntent.setAction(ACTION_SET_MULTI_STARRED);
        serviceIntent.putParcelableArrayListExtra(EXTRA_CONTACT_URIS, contactUris);
        serviceIntent.putExtra(EXTRA_STARRED_FLAG, value);
        return serviceIntent;
    }

    /**
     * Creates a group in the account, adds the raw contacts (may be null) to it, then starts the
     * callback activity with the callback action and the new group's URI as data.
     */
    public static Intent createNewGroupIntent(Context context, AccountWithDataSet account,
            String label, long[] rawContactsToAdd, Class<? extends Activity> callbackActivity,
            String callbackAction) {
        Intent serviceIntent = new Intent(context, ContactSaveService.class);
        serviceIntent.setAction(ACTION_CREATE_GROUP);
        // The account must not be null, since its three fields are read here.
        serviceIntent.putExtra(EXTRA_ACCOUNT_TYPE, account.type);
        serviceIntent.putExtra(EXTRA_ACCOUNT_NAME, account.name);
        serviceIntent.putExtra(EXTRA_DATA_SET, account.dataSet);
        serviceIntent.putExtra(EXTRA_GROUP_LABEL, label);
        // May be null; createGroup then adds no members.
        serviceIntent.putExtra(EXTRA_RAW_CONTACTS_TO_ADD, rawContactsToAdd);
        // A callback intent is packed only when an activity class is given; with a null action it
        // carries no action.
        serviceIntent.putExtra(EXTRA_CALLBACK_INTENT,
                callbackActivity == null ? null : new Intent(context, callbackActivity)
                        .setAction(callbackAction));
        return serviceIntent;
    }

    public static Intent createGroupRenameIntent(Context context, long groupId, String newLabel,
            Class<? extends Activity> callbackActivity, String callbackAction) {
        Intent serviceIntent = new Intent(context, ContactSaveService.class);
        serviceIntent.setAction(ACTION_RENAME_GROUP);
        // renameGroup reads -1 as a missing id, so a group id of -1 is refused.
        serviceIntent.putExtra(EXTRA_GROUP_ID, groupId);
        serviceIntent.putExtra(EXTRA_GROUP_LABEL, newLabel);
        serviceIntent.putExtra(EXTRA_CALLBACK_INTENT,
                callbackActivity == null ? null : new Intent(context, callbackActivity)
                        .setAction(callbackAction));
        return serviceIntent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is dropped without any write.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_SET_STARRED.equals(action)) {
            // A missing URI extra arrives as null, and setStarred logs it and returns.
            setStarred((Uri) intent.getParcelableExtra(EXTRA_CONTACT_URI),
                    intent.getBooleanExtra(EXTRA_STARRED_FLAG, false));
        } else if (ACTION_SET_MULTI_STARRED.equals(action)) {
            final ArrayList<Uri> uris = intent.getParcelableArrayListExtra(EXTRA_CONTACT_URIS);
            final boolean value = intent.getBooleanExtra(EXTRA_STARRED_FLAG, false);
            // Each URI is its own update, so earlier updates stay written if a later one fails.
            if (uris != null) {
                for (Uri uri : uris) {
                    setStarred(uri, value);
                }
            }
        } else if (ACTION_CREATE_GROUP.equals(action)) {
            createGroup(intent);
        } else if (ACTION_RENAME_GROUP.equals(action)) {
            renameGroup(intent);
        }
    }

    private void setStarred(Uri contactUri, boolean value) {
        if (contactUri == null) {
            Log.e(TAG, "Invalid arguments for setStarred request");
            return;
        }
        final ContentValues values = new ContentValues(1);
        // STARRED is stored as 1 or 0. The provider decides which rows the given URI matches.
        values.put(Contacts.STARRED, value ? 1 : 0);
        getContentResolver().update(contactUri, values, null, null);
    }

    private void createGroup(Intent intent) {
        final ContentResolver resolver = getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(Groups.ACCOUNT_TYPE, intent.getStringExtra(EXTRA_ACCOUNT_TYPE));
        values.put(Groups.ACCOUNT_NAME, intent.getStringExtra(EXTRA_ACCOUNT_NAME));
        // A null data set from the account is stored as null.
        values.put(Groups.DATA_SET, intent.getStringExtra(EXTRA_DATA_SET));
        values.put(Groups.TITLE, intent.getStringExtra(EXTRA_GROUP_LABEL));
        // Created visible (1).
        values.put(Groups.GROUP_VISIBLE, 1);
        // insert returns the new row's URI, or null on failure; then no members are added and no
        // callback starts.
        final Uri groupUri = resolver.insert(Groups.CONTENT_URI, values);
        if (groupUri == null) {
            Log.e(TAG, "Couldn't create group with label " + values.getAsString(Groups.TITLE));
            return;
        }
        final long[] rawContactsToAdd = intent.getLongArrayExtra(EXTRA_RAW_CONTACTS_TO_ADD);
        if (rawContactsToAdd != null) {
            // parseId takes the last path segment, so a group URI ending in /17 gives 17.
            final long groupId = ContentUris.parseId(groupUri);
            for (long rawContactId : rawContactsToAdd) {
                // One group membership Data row per raw contact id, each inserted separately; a
                // null result from one insert does not stop the rest.
                final ContentValues member = new ContentValues();
                member.put(Data.RAW_CONTACT_ID, rawContactId);
                member.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
                member.put(GroupMembership.GROUP_ROW_ID, groupId);
                resolver.insert(Data.CONTENT_URI, member);
            }
        }
        // Runs after the membership inserts, so the started activity comes after the members are
        // written.
        deliverCallback(intent, groupUri);
    }

    private void renameGroup(Intent intent) {
        // -1 is the default for a missing extra.
        final long groupId = intent.getLongExtra(EXTRA_GROUP_ID, -1);
        // A missing label is put into TITLE as null.
        final String label = intent.getStringExtra(EXTRA_GROUP_LABEL);
        if (groupId == -1) {
            Log.e(TAG, "Invalid arguments for renameGroup request");
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(Groups.TITLE, label);
        // Group URI rebuilt from the id, e.g. id 17 gives the groups content URI with /17
        // appended.
        final Uri groupUri = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
        getContentResolver().update(groupUri, values, null, null);
        // The callback still starts when the update matched no rows, because update's row count is
        // not checked.
        deliverCallback(intent, groupUri);
    }

    private void deliverCallback(Intent intent, Uri data) {
        // Null when the factory got no callback activity; instanceof is then false and nothing
        // starts.
        final Parcelable callback = intent.getParcelableExtra(EXTRA_CALLBACK_INTENT);
        if (callback instanceof Intent) {
            final Intent callbackIntent = (Intent) callback;
            // Replaces any data on the packed intent with the written group's URI.
            callbackIntent.setData(data);
            // A Service is not an Activity context, and starting an activity from it without this
            // flag throws.
            callbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callbackIntent);
        }
    }
}
