/*
 * Runs one background loop that blocks on the request queue, skips canceled requests, and does the
 * provider, service or photo work named by each request's method code. Any result is posted to
 * ContactDetailController's main-thread handler, where deliver calls the matching listener method.
 * A request whose method code has no case in dispatch is logged and gets no callback. quit sets a
 * flag and interrupts the blocked take so the loop can return; a RuntimeException from one request
 * is logged and the loop goes on.
 */
package com.lenovo.ideafriend.contacts.detail;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.ContactSaveService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.BlockingQueue;

/**
 * One worker thread of ContactDetailController: takes Requests from the shared queue, in priority
 * and sequence order, does the work its method code names off the UI thread and hands the result
 * to the request's listener on the main thread.
 */
public class ContactDetailDispatcher extends Thread {
    private static final String TAG = "ContactDetailDispatcher";

    private final BlockingQueue<Request> mQueue;
    /**
     * Volatile so that the flag written by quit on another thread is seen by the run loop.
     */
    private volatile boolean mQuit = false;

    public ContactDetailDispatcher(BlockingQueue<Request> queue) {
        mQueue = queue;
    }

    /** Ends the thread once the request in hand is done; queued requests stay in the queue. */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        // Background priority keeps this work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            final Request request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored, and the loop goes back to waiting on the
                // queue.
                if (mQuit) {
                    return;
                }
                continue;
            }
            try {
                // A canceled request is dropped without calling its listener.
                if (!request.isCanceled()) {
                    dispatch(request);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Request " + request.getMethod() + " failed", e);
            }
        }
    }

    private void dispatch(final Request request) {
        // The activity is held through a reference that may have been cleared. If the activity is
        // gone, the request is dropped without a callback.
        final Activity activity = request.getActivity() == null ? null : request.getActivity().get();
        if (activity == null) {
            return;
        }
        final ContentResolver resolver = activity.getContentResolver();
        final Object result;
        // Each handled case sets result and falls through to the post below. The default case
        // returns, so nothing is posted for it.
        switch (request.getMethod()) {
        case Request.getRawContactFromUri:
            result = queryRawContactIds(resolver, request.getUri());
            break;
        case Request.getSimpleContactFromRawContactIds:
            result = querySimpleRawContacts(resolver, request.getRawIds());
            break;
        case Request.addRemoveJoinRawContact:
            setAggregationExceptions(resolver, request.getIsAddJoin(), request.getSourceRawIds(),
                    request.getDestRawIds());
            result = null;
            break;
        case Request.addRemoveContactFavorite:
            // The star change is left to ContactSaveService, so the success message chosen here is
            // sent before the service has applied it.
            activity.startService(ContactSaveService.createSetStarredIntent(activity,
                    request.getUri(), request.mIsContactAddFavorite));
            result = activity.getString(request.mIsContactAddFavorite ? R.string.add_fav_success
                    : R.string.delete_fav_success);
            break;
        case Request.setContactRingtone: {
            // The ringtone's URI string; null takes the contact back to the default ringtone.
            final ContentValues values = new ContentValues(1);
            values.put(Contacts.CUSTOM_RINGTONE, request.getRingtone());
            resolver.update(request.getUri(), values, null, null);
            result = null;
            break;
        }
        case Request.getContactJoinPhoto:
            // The decoded bitmap is also handed to the controller, keyed by the photo's data id,
            // besides being posted to the listener.
            result = ContactPhotoManager.getInstance(activity).decode(request.getDataPhotoId());
            ContactDetailController.addContactPhotoByFieldId(request.getDataPhotoId(),
                    (Bitmap) result);
            break;
        default:
            Log.w(TAG, "No handler for request " + request.getMethod());
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs on the main thread, so a listener
                // removed in the meantime receives nothing.
                ContactDetailController.OnContactDetailLoadCompleteListener l =
                        request.getOnContactDetailLoadCompleteListener();
                if (l != null) {
                    deliver(request, l, result);
                }
            }
        });
    }

    /** Hands the result of the request's work to the listener method its method code names. */
    @SuppressWarnings("unchecked")
    private static void deliver(Request request,
            ContactDetailController.OnContactDetailLoadCompleteListener l, Object result) {
        // Each cast matches the type that dispatch stored for the same method code; a new code
        // needs a case in both switches.
        switch (request.getMethod()) {
        case Request.getRawContactFromUri:
            l.OnGetRawContactFromUriComplete((ArrayList<Long>) result);
            break;
        case Request.getSimpleContactFromRawContactIds:
            l.OnLoadJoinRawContacts((ArrayList<ContactDetailUtils.SimpleRawContact>) result);
            break;
        case Request.addRemoveJoinRawContact:
            l.OnAddRemoveJoinComplete(request.getIsAddJoin());
            break;
        case Request.addRemoveContactFavorite:
            l.OnAddOrRemoveFavorateComplete((String) result);
            break;
        case Request.setContactRingtone:
            l.OnSetRingToneComplete();
            break;
        case Request.getContactJoinPhoto:
            l.OnGetContactJoinPhoto(request.getDataPhotoId(), (Bitmap) result,
                    request.getImageView());
            break;
        default:
            break;
        }
    }

    private static void post(Runnable r) {
        final Handler h = ContactDetailController.getMainHandler();
        // With no main handler the result is silently dropped.
        if (h != null) {
            h.post(r);
        }
    }

    /** The raw contacts that make up the contact (or the one raw contact) the URI names. */
    private static ArrayList<Long> queryRawContactIds(ContentResolver resolver, Uri uri) {
        final ArrayList<Long> rawIds = new ArrayList<Long>();
        if (uri == null) {
            return rawIds;
        }
        long contactId = -1;
        // The first row's _ID is taken as the contact id; with no row, the result is an empty
        // list.
        Cursor c = resolver.query(uri, new String[] { Contacts._ID }, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    contactId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        if (contactId < 0) {
            return rawIds;
        }
        // Returns the contact's non-deleted raw contacts in ascending id order.
        c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                RawContacts.CONTACT_ID + "=? AND " + RawContacts.DELETED + "=0",
                new String[] { String.valueOf(contactId) }, RawContacts._ID);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    rawIds.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        return rawIds;
    }

    /** Name, numbers, e-mails and photo of each raw contact, in the order of the ids given. */
    private static ArrayList<ContactDetailUtils.SimpleRawContact> querySimpleRawContacts(
            ContentResolver resolver, ArrayList<Long> rawIds) {
        // Insertion order follows rawIds, so the output keeps the caller's order. Raw contacts
        // with no data rows still appear with only mRawId set, and duplicate ids collapse into one
        // entry.
        final LinkedHashMap<Long, ContactDetailUtils.SimpleRawContact> map =
                new LinkedHashMap<Long, ContactDetailUtils.SimpleRawContact>();
        if (rawIds == null || rawIds.isEmpty()) {
            return new ArrayList<ContactDetailUtils.SimpleRawContact>();
        }
        final StringBuilder where = new StringBuilder(Data.RAW_CONTACT_ID + " IN (");
        final String[] args = new String[rawIds.size()];
        for (int i = 0; i < rawIds.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(rawIds.get(i));
            ContactDetailUtils.SimpleRawContact sr = new ContactDetailUtils.SimpleRawContact();
            sr.mRawId = rawIds.get(i);
            map.put(rawIds.get(i), sr);
        }
        where.append(")");
        final Cursor c = resolver.query(Data.CONTENT_URI,
                ContactDetailUtils.RawContactQuery.INIT_CONTACT_DATA_FIELDS, where.toString(), args,
                Data.RAW_CONTACT_ID);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // The column indices here and below follow the order of
                    // INIT_CONTACT_DATA_FIELDS (2 is the raw contact id, 1 the mimetype, 9 the
                    // contact id, 12 the primary flag); reordering that projection breaks this
                    // loop.
                    final ContactDetailUtils.SimpleRawContact sr = map.get(c.getLong(2));
                    if (sr == null) {
                        continue;
                    }
                    sr.mContactId = c.getLong(9);
                    final String mimeType = c.getString(1);
                    final boolean primary = c.getInt(12) != 0;
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // The name is built from columns 3 to 8, and a later name row for the same
                        // raw contact overwrites it.
                        sr.mName = ContactDetailUtils.getContactName(c.getString(3),
                                c.getString(4), c.getString(5), c.getString(6), c.getString(7),
                                c.getString(8));
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if (!TextUtils.isEmpty(c.getString(3))) {
                            // Both lists are created on the first non-empty value and stay
                            // parallel, so null means there is none; the same applies to the
                            // e-mail lists below.
                            if (sr.mPhoneNum == null) {
                                sr.mPhoneNum = new ArrayList<String>();
                                sr.mIsPhoneNumPrimary = new ArrayList<Boolean>();
                            }
                            sr.mPhoneNum.add(c.getString(3));
                            sr.mIsPhoneNumPrimary.add(primary);
                        }
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if (!TextUtils.isEmpty(c.getString(3))) {
                            if (sr.mEmails == null) {
                                sr.mEmails = new ArrayList<String>();
                                sr.mIsEmailPrimary = new ArrayList<Boolean>();
                            }
                            sr.mEmails.add(c.getString(3));
                            sr.mIsEmailPrimary.add(primary);
                        }
                    } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        // Column 0 is the photo row's own data id, and the last photo row read
                        // wins.
                        sr.mPhotoId = c.getLong(0);
                    }
                }
            } finally {
                c.close();
            }
        }
        return new ArrayList<ContactDetailUtils.SimpleRawContact>(map.values());
    }

    /**
     * Joins (keep together) or splits off (keep separate) each of destRawIds against every other
     * raw contact of sourceRawIds.
     */
    private static void setAggregationExceptions(ContentResolver resolver, boolean isAdd,
            ArrayList<Long> sourceRawIds, ArrayList<Long> destRawIds) {
        if (sourceRawIds == null || destRawIds == null) {
            return;
        }
        // Adding writes keep-together exceptions and removing writes keep-separate ones, for every
        // pair built below.
        final int type = isAdd ? AggregationExceptions.TYPE_KEEP_TOGETHER
                : AggregationExceptions.TYPE_KEEP_SEPARATE;
        final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Long dest : destRawIds) {
            for (Long source : sourceRawIds) {
                // Skips nulls and self-pairs. For example, source [1, 2] and dest [2] give a
                // single operation pairing 1 with 2.
                if (dest == null || source == null || dest.longValue() == source.longValue()) {
                    continue;
                }
                // Under the contacts provider contract, aggregation exceptions are set by an
                // update that carries the pair of raw ids and the type.
                ops.add(ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI)
                        .withValue(AggregationExceptions.TYPE, type)
                        .withValue(AggregationExceptions.RAW_CONTACT_ID1, source)
                        .withValue(AggregationExceptions.RAW_CONTACT_ID2, dest)
                        .build());
            }
        }
        if (ops.isEmpty()) {
            return;
        }
        try {
            // All pairs go in one batch. A failure is only logged, and dispatch still posts the
            // completion to the listener.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.e(TAG, "Failed to " + (isAdd ? "join" : "split") + " raw contacts", e);
        }
    }
}
