/*
 * Loads a single contact in the background and keeps it current. loadInBackground reads the
 * contact row, then its raw-contact entities, then the photo bytes, and wraps the outcome in a
 * Result marked loaded, not found or error. deliverResult caches the result, switches the loader
 * to the contact's lookup URI and, after the first successful load, registers an observer on the
 * whole contacts provider so that any change there forces a reload. onStartLoading replays the
 * cached result, and onReset unregisters the observer and drops the cache.
 */
package com.lenovo.ideafriend.contacts;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

/**
 * Loads one contact, given by a contact or lookup URI: its name, photo, starred state and the
 * entities (raw contacts with their data rows) it is made of. The result is delivered again when
 * the contact changes.
 */
public class ContactLoader extends AsyncTaskLoader<ContactLoader.Result> {
    private static final String TAG = "ContactLoader";

    /**
     * The trailing indexes are the column positions read in loadInBackground; reordering this
     * array means changing those reads too.
     */
    private static final String[] CONTACT_PROJECTION = new String[] {
        Contacts._ID,               // 0
        Contacts.LOOKUP_KEY,        // 1
        Contacts.DISPLAY_NAME,      // 2
        Contacts.PHOTO_ID,          // 3
        Contacts.STARRED,           // 4
        Contacts.DISPLAY_NAME_ALTERNATIVE, // 5
    };

    /**
     * Not final because deliverResult replaces it with the resolved lookup URI after a successful
     * load.
     */
    private Uri mLookupUri;
    private final boolean mLoadGroupMetaData;
    private final boolean mLoadStreamItems;
    private final boolean mLoadInvitableAccountTypes;
    /**
     * The last delivered result, replayed by onStartLoading when the loader starts again.
     */
    private Result mContact;
    /**
     * Null until the first loaded result and again after reset, so at most one observer is
     * registered at a time.
     */
    private ContentObserver mObserver;

    /**
     * The three flags say what is loaded beyond the contact itself (group metadata, stream items,
     * invitable account types); the stand-alone data model of this app has none of them, so they
     * are kept only for the callers that pass them.
     */
    public ContactLoader(Context context, Uri lookupUri, boolean loadGroupMetaData,
            boolean loadStreamItems, boolean loadInvitableAccountTypes) {
        super(context);
        mLookupUri = lookupUri;
        mLoadGroupMetaData = loadGroupMetaData;
        mLoadStreamItems = loadStreamItems;
        mLoadInvitableAccountTypes = loadInvitableAccountTypes;
    }

    /**
     * After a successful load this is the contact's own lookup URI, not necessarily the one passed
     * to the constructor.
     */
    public Uri getLookupUri() {
        return mLookupUri;
    }

    /** One loaded contact; a result that is not loaded stands for an error or a missing contact. */
    public static final class Result {
        private static final int STATUS_LOADED = 0;
        private static final int STATUS_NOT_FOUND = 1;
        private static final int STATUS_ERROR = 2;

        /**
         * One of the three STATUS constants above; the status cannot change after construction.
         */
        private final int mStatus;
        private final Uri mRequestedUri;
        private Uri mLookupUri;
        private long mId;
        private String mLookupKey;
        private String mDisplayName;
        private long mPhotoId;
        private boolean mStarred;
        private byte[] mPhotoBinaryData;
        private final ArrayList<Entity> mEntities = new ArrayList<Entity>();
        private final ArrayList<ContentValues> mStreamItems = new ArrayList<ContentValues>();

        private Result(int status, Uri requestedUri) {
            mStatus = status;
            mRequestedUri = requestedUri;
            // Starts as the requested URI; only a loaded result gets it replaced with one built
            // from id and lookup key.
            mLookupUri = requestedUri;
        }

        public boolean isLoaded() {
            return mStatus == STATUS_LOADED;
        }

        public boolean isNotFound() {
            return mStatus == STATUS_NOT_FOUND;
        }

        public boolean isError() {
            return mStatus == STATUS_ERROR;
        }

        public Uri getRequestedUri() {
            return mRequestedUri;
        }

        public Uri getLookupUri() {
            return mLookupUri;
        }

        public long getId() {
            return mId;
        }

        public String getLookupKey() {
            return mLookupKey;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public long getPhotoId() {
            return mPhotoId;
        }

        public boolean getStarred() {
            return mStarred;
        }

        public byte[] getPhotoBinaryData() {
            return mPhotoBinaryData;
        }

        public ArrayList<Entity> getEntities() {
            return mEntities;
        }

        /**
         * The contact's social stream items (StreamItems rows); the data model of this app has
         * none (see the loader's flags), so the list stays empty.
         */
        public ArrayList<ContentValues> getStreamItems() {
            return mStreamItems;
        }

        /** The contact comes from the local directory; remote directories are not loaded here. */
        public long getDirectoryId() {
            return Directory.DEFAULT;
        }

        /**
         * Because getDirectoryId always returns Directory.DEFAULT, this is always false here.
         */
        public boolean isDirectoryEntry() {
            return getDirectoryId() != Directory.DEFAULT
                    && getDirectoryId() != Directory.LOCAL_INVISIBLE;
        }

        private String mAltDisplayName;

        /** The name in the alternative order (family name first). */
        public String getAltDisplayName() {
            return mAltDisplayName;
        }
    }

    @Override
    public Result loadInBackground() {
        final ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(mLookupUri, CONTACT_PROJECTION, null, null, null);
            // Both a null cursor and a query with no rows count as not found; only the first row
            // is read.
            if (cursor == null || !cursor.moveToFirst()) {
                return new Result(Result.STATUS_NOT_FOUND, mLookupUri);
            }
            final Result result = new Result(Result.STATUS_LOADED, mLookupUri);
            result.mId = cursor.getLong(0);
            result.mLookupKey = cursor.getString(1);
            result.mDisplayName = cursor.getString(2);
            result.mPhotoId = cursor.getLong(3);
            result.mStarred = cursor.getInt(4) != 0;
            result.mAltDisplayName = cursor.getString(5);
            // With id 42 and a lookup key, this gives the lookup form from Contacts.getLookupUri;
            // without a key it falls back to the plain Contacts.CONTENT_URI/42.
            result.mLookupUri = result.mLookupKey == null
                    ? ContentUris.withAppendedId(Contacts.CONTENT_URI, result.mId)
                    : Contacts.getLookupUri(result.mId, result.mLookupKey);
            // The entity and photo queries run while the contact cursor is still open; it is
            // closed in the finally block.
            loadEntities(resolver, result);
            loadPhotoBinaryData(resolver, result);
            return result;
        } catch (RuntimeException e) {
            Log.e(TAG, "Error loading the contact: " + mLookupUri, e);
            return new Result(Result.STATUS_ERROR, mLookupUri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void loadEntities(ContentResolver resolver, Result result) {
        final Uri entitiesUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(Contacts.CONTENT_URI, result.mId),
                Contacts.Entity.CONTENT_DIRECTORY);
        // Rows are sorted by raw contact id because the entity iterator groups consecutive rows
        // into one Entity per raw contact.
        final Cursor cursor = resolver.query(entitiesUri, null, null, null,
                RawContacts.Entity.RAW_CONTACT_ID);
        // A null cursor leaves the entity list empty, but the result still counts as loaded.
        if (cursor == null) {
            return;
        }
        final EntityIterator iterator = RawContacts.newEntityIterator(cursor);
        try {
            while (iterator.hasNext()) {
                result.mEntities.add(iterator.next());
            }
        } finally {
            // Closing the iterator also closes the cursor it wraps.
            iterator.close();
        }
    }

    private static void loadPhotoBinaryData(ContentResolver resolver, Result result) {
        // A photo id of 0 or below means the contact has no photo row, so no query is made.
        if (result.mPhotoId <= 0) {
            return;
        }
        final Cursor cursor = resolver.query(
                ContentUris.withAppendedId(Data.CONTENT_URI, result.mPhotoId),
                new String[] { Photo.PHOTO }, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // If the data row has vanished, the photo bytes stay null.
            if (cursor.moveToFirst()) {
                result.mPhotoBinaryData = cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void deliverResult(Result result) {
        // After reset the result is dropped rather than cached or delivered.
        if (isReset()) {
            return;
        }
        mContact = result;
        // Not-found and error results keep the previous URI, so a later reload asks for the same
        // contact again.
        if (result != null && result.isLoaded()) {
            // From now on the loader stands for the contact it found, under its lookup URI.
            mLookupUri = result.getLookupUri();
        }
        // Registered on the whole contacts authority with descendants, so a change to any contact
        // marks this loader's content as changed.
        if (result != null && result.isLoaded() && mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(
                    ContactsContract.AUTHORITY_URI, true, mObserver);
        }
        // While stopped, the result is only cached; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached result is shown at once, before any reload that follows.
        if (mContact != null) {
            deliverResult(mContact);
        }
        // Reloads when the provider changed while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || mContact == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels an in-flight load; the cached result stays for the next start.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        // Unregistering here keeps provider changes from forcing loads on a reset loader.
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        // Clearing the cache makes the next start run a fresh load.
        mContact = null;
    }
}
