/*
 * Resolves phone numbers to contact names, photos and lookup URIs, including work-profile
 * contacts, and binds them to call list views. loadType(...) binds a cached number at once; on a
 * miss it queues the views in mRequest and posts 1001, which starts a single background
 * HandlerThread. That thread drains mRequest and queries
 * ContactsContract.PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI for each number. Each result with a
 * non-empty name goes into mCache, and its request into mNamePending, before 1002 is posted.
 * Message 1002 makes loadType() bind those results on the thread that created the instance.
 */
package com.lenovo.ideafriend.call;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.calllog.ContactInfo;
import com.lenovo.ideafriend.call.calllog.PhoneNumberHelper;
import com.lenovo.ideafriend.contacts.ContactPhotoManager;
import com.lenovo.ideafriend.contacts.list.ContactTileView;
import com.lenovo.ideafriend.contacts.list.UI.IdeaQuickContactBadge;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class NumberEnterpriseThread implements Handler.Callback {

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Handler on the loader thread's looper. LoadingThread.ensureHandler creates it on the first
     * loading request, and it stays null until then.
     */
    private Handler mHandler;

    /**
     * Handler(this) binds to the looper of the thread that constructs the instance, so getThread
     * must first run on a thread with a Looper. Messages 1001 and 1002 are handled on that thread.
     */
    private final Handler mMainThreadHandler = new Handler(this);

    /**
     * Requests not yet looked up, keyed by name view. A recycled view that is rebound before the
     * lookup replaces its older request, so only its latest number is resolved.
     */
    private final ConcurrentHashMap<TextView, Data> mRequest = new ConcurrentHashMap<TextView, Data>();
    /**
     * Snapshot that the loader iterates, so new requests can land in mRequest during a pass.
     */
    private final ConcurrentHashMap<TextView, Data> mTempRequest = new ConcurrentHashMap<TextView, Data>();
    /**
     * Resolved results keyed by the number string exactly as passed in. Only non-empty names are
     * stored, so a number without a match is queried again on every request.
     */
    private final ConcurrentHashMap<String, ContactData> mCache = new ConcurrentHashMap<String, ContactData>();
    /**
     * Results the loader has produced but loadType() has not yet applied, keyed by name view.
     */
    private final ConcurrentHashMap<TextView, Data> mNamePending = new ConcurrentHashMap<TextView, Data>();
    /**
     * Copy of mNamePending taken by loadType(), so entries added during a pass wait for the next
     * 1002.
     */
    private final ConcurrentHashMap<TextView, Data> mCachedName = new ConcurrentHashMap<TextView, Data>();
    private Context mContext;
    /**
     * Set by reset(). The next loadType(...) call clears mCache once more and then drops the flag.
     */
    private boolean mShouldBreak = false;
    /**
     * While true, a background pass does nothing and requests stay in mRequest.
     */
    private boolean mShouldPause = false;
    /**
     * Makes the first background pass call PhoneNumberHelper.getVoiceMailNumber() once before any
     * lookup.
     */
    private boolean mFirstLauncher = true;
    private ContactPhotoManager mContactPhotoManager;
    private static NumberEnterpriseThread mLoderThread;
    private LoadingThread mLoadingThread;
    private PhoneNumberHelper mPhoneNumberHelper;
    /**
     * Lazy singleton: later calls return the first instance and ignore their context.
     */
    public static NumberEnterpriseThread getThread(Context context) {
        if (mLoderThread != null) {
            return mLoderThread;
        } else {
            mLoderThread = new NumberEnterpriseThread(context);
            return mLoderThread;
        }
    }

    private NumberEnterpriseThread(Context c) {
        super();
        mContext = c;
        mPhoneNumberHelper = new PhoneNumberHelper(mContext.getResources());
        mContactPhotoManager = ContactPhotoManager.getInstance(c);
    }

    /**
     * Runs for message 1002. A cached entry with a lookup URI binds the name, badge, photo and
     * URI, and a special number gets its label plus the number line. An entry with neither leaves
     * the view as it is.
     */
    public void loadType() {
        // Apply the results of the background lookup to the views waiting for them.
        mCachedName.clear();
        mCachedName.putAll(mNamePending);
        mNamePending.clear();
        for (TextView tx : mCachedName.keySet()) {
            Data request = mCachedName.get(tx);
            String number = request.number;
            TextView numberView = request.numberView;
            // The entry can be gone if reset() ran after the loader stored it; the view is then
            // skipped.
            if (mCache.containsKey(number)) {
                ContactData data = mCache.get(number);
                Log.i("NumberEnterpriseThread ", " loadType() data.name = "
                        + data.name.toString() + "data.mIsSpecialNum = "
                        + data.mIsSpecialNum);
                // A contact match wins over the special label. For example, an emergency number
                // saved as a contact keeps the emergency label as its name but gets that contact's
                // badge and photo.
                if (!(data.lookup_uri == null || data.lookup_uri.equals(""))) {
                    tx.setText(data.name);
                    IdeaQuickContactBadge mideaQuickContactBadge = request.mideaQuickContactBadge;
                    mideaQuickContactBadge.assignContactUri(data.lookup_uri);
                    Uri photoUri = null;
                    if (data.photoUri != null) {
                        photoUri = Uri.parse(data.photoUri);
                    }
                    // strip the enterprise prefix from the lookup key for the default photo
                    List<String> segments = data.lookup_uri.getPathSegments();
                    // Contacts.getLookupUri builds a path ending in lookup key then id, so the
                    // second-to-last segment is the key. Its first prefix-length characters are
                    // cut off to identify the default image.
                    String enterprise = segments.get(segments.size() - 2);
                    if (enterprise != null) {
                        enterprise = enterprise
                                .substring(ContactsContract.Contacts.ENTERPRISE_CONTACT_LOOKUP_PREFIX
                                        .length());
                    }
                    ContactPhotoManager.DefaultImageRequest profileRequest = new ContactPhotoManager.DefaultImageRequest(
                            data.name, enterprise);
                    mContactPhotoManager.loadPhoto(
                            mideaQuickContactBadge, photoUri, null,
                            0, false, profileRequest);

                    ContactInfo c = request.ci;
                    ContactTileView tile = request.tile;
                    // A ContactInfo takes precedence; only one of the two receives the URI.
                    if (c != null) {
                        c.lookupUri = data.lookup_uri;
                    } else if (tile != null) {
                        tile.setLookupUri(data.lookup_uri);
                    }
                } else if (data.mIsSpecialNum) {
                    tx.setText(data.name);
                    if (numberView != null) {
                        numberView.setVisibility(View.VISIBLE);
                        numberView.setText(number);
                    }
                }
            }
        }
    }

    /**
     * Called for each bind. On a hit, any request still queued for this name view is dropped so a
     * later 1002 pass does not rebind it. On a miss, a lookup is queued.
     */
    public void loadType(TextView nametext, TextView Numbertext,
            String formatNumber, IdeaQuickContactBadge badge, ContactInfo c,
            ContactTileView tile) {
        if (mShouldBreak) {
            mCache.clear();
            mShouldBreak = false;
        }
        // Keyed by the exact string, so differently formatted forms of one number are looked up
        // and cached separately.
        if (mCache.containsKey(formatNumber)) {
            mRequest.remove(nametext);
            mTempRequest.remove(nametext);
            mNamePending.remove(nametext);
            ContactData data = mCache.get(formatNumber);
            Log.i("NumberEnterpriseThread ",
                    " loadType(***) data.name = " + data.name
                            + ", data.mIsSpecialNum=" + data.mIsSpecialNum);
            // An entry with a name but neither a URI nor the special flag, such as a row whose id
            // was 0, changes nothing here.
            if ((data != null && data.lookup_uri != null && !data.lookup_uri
                    .equals(""))
                    || data.mIsSpecialNum) {
                // The loader sets the flag only when no contact row matched, so the flag and a URI
                // never occur together.
                if (data.mIsSpecialNum) {
                    nametext.setText(data.name);
                    if (Numbertext != null) {
                        Numbertext.setVisibility(View.VISIBLE);
                        Numbertext.setText(formatNumber);
                    }
                } else {
                    nametext.setText(data.name);
                    badge.assignContactUri(data.lookup_uri);

                    Uri photoUri = null;
                    if (data.photoUri != null) {
                        photoUri = Uri.parse(data.photoUri);
                    }
                    // strip the enterprise prefix from the lookup key for the default photo
                    List<String> segments = data.lookup_uri.getPathSegments();
                    String enterprise = segments.get(segments.size() - 2);
                    if (enterprise != null) {
                        enterprise = enterprise
                                .substring(ContactsContract.Contacts.ENTERPRISE_CONTACT_LOOKUP_PREFIX
                                        .length());
                    }
                    ContactPhotoManager.DefaultImageRequest profileRequest = new ContactPhotoManager.DefaultImageRequest(
                            data.name, enterprise);
                    mContactPhotoManager.loadPhoto(
                            badge, photoUri, null,
                            0, false, profileRequest);
                    if (c != null) {
                        c.lookupUri = data.lookup_uri;
                    } else if (tile != null) {
                        tile.setLookupUri(data.lookup_uri);
                    }
                }
            }
        } else {
            Log.i("NumberEnterpriseThread ", " loadType(***) number not in cache");
            // Cache miss: the views travel with the number. A second miss for the same name view
            // before the lookup replaces the first request.
            Data data = new Data();
            data.number = formatNumber;
            data.numberView = Numbertext;
            data.nameView = nametext;
            data.mideaQuickContactBadge = badge;
            data.ci = c;
            data.tile = tile;
            mRequest.put(nametext, data);
            // requestLoading drops queued loader messages, so misses arriving before the loader
            // runs collapse into one pass.
            mMainThreadHandler.sendEmptyMessage(1001);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // 1001 starts the loader if needed and queues a pass; 1002 applies finished results.
        switch (msg.what) {
        case 1001:
            ensureThread();
            mLoadingThread.requestLoading();
            break;
        case 1002:
            loadType();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Starts the loader once; later calls reuse it.
     */
    public void ensureThread() {
        if (mLoadingThread == null) {
            mLoadingThread = new LoadingThread(mContext);
            mLoadingThread.start();
        }
    }

    /**
     * mShouldBreak makes the next loadType(...) clear mCache again, dropping results that a pass
     * still running during reset stored afterwards.
     */
    public void reset() {
        mRequest.clear();
        mCache.clear();
        mNamePending.clear();
        mShouldBreak = true;
    }

    /**
     * A HandlerThread handles message 1 one at a time, so passes never overlap.
     */
    class LoadingThread extends HandlerThread implements Handler.Callback {
        private ContentResolver mContentResolver;

        private LoadingThread(Context ctx) {
            super("local");
            mContentResolver = ctx.getContentResolver();
        }

        /**
         * getLooper() waits until the started thread's looper exists; ensureThread starts the
         * thread before this is reached.
         */
        public void ensureHandler() {
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
        }

        public void requestLoading() {
            ensureHandler();
            // Removing the queued message first keeps at most one further pass waiting behind the
            // current one.
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (!mRequest.isEmpty()) {
                    loadingInBackground();
                } else {
                    mHandler.removeMessages(1);
                }
                break;
            }
            return true;
        }

        private void loadingInBackground() {
            if (!mShouldPause) {
                if (mFirstLauncher) {
                    PhoneNumberHelper.getVoiceMailNumber();
                    mFirstLauncher = false;
                }
                // Snapshot then clear, so requests that arrive during the pass need a new 1001.
                mTempRequest.clear();
                mTempRequest.putAll(mRequest);
                mRequest.clear();
                for (Data re : mTempRequest.values()) {
                    String displayName = null;
                    Uri lookup_uri = null;
                    String photoUri = null;
                    String number = re.number;
                    boolean mIsSpecialNumTmp = false;
                    // A null or empty number gets an empty name and is never cached.
                    if (number != null && !number.equals("")) {
                        boolean isEmergencyNumber = mPhoneNumberHelper
                                .isEmergencyNumber(number, mContext);
                        boolean isVoiceMailNumber = false;

                        // The voicemail check runs only for numbers that are not emergency
                        // numbers.
                        if (isEmergencyNumber) {
                            displayName = mContext.getResources().getString(
                                    R.string.emergency_number);
                        } else {
                            isVoiceMailNumber = mPhoneNumberHelper
                                    .isVoiceMailNumber(number);
                            if (isVoiceMailNumber) {
                                displayName = mContext.getResources()
                                        .getString(R.string.voicemail);
                            }
                        }
                        // appendPath encodes the number as one path segment; the enterprise filter
                        // URI matches contacts of both personal and work profiles.
                        Cursor c = mContentResolver
                                .query(ContactsContract.PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI
                                        .buildUpon().appendPath(number).build(),
                                        null, null, null, null);
                        if (c != null && c.getCount() > 0) {
                            c.moveToFirst();
                            long id = c.getLong(c
                                    .getColumnIndex(ContactsContract.PhoneLookup._ID));
                            // A special label wins over the contact's name. For example, a
                            // voicemail number saved as "Mailbox" still shows the voicemail label,
                            // with that contact's photo and URI.
                            if (displayName == null) {
                                displayName = c
                                        .getString(c
                                                .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                            }
                            String lookupkey = c
                                    .getString(c
                                            .getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                            // An id of 0 yields no lookup URI; such an entry is cached but neither
                            // loadType binds it.
                            if (id == 0) {
                                lookup_uri = null;
                            } else {
                                lookup_uri = ContactsContract.Contacts.getLookupUri(id,
                                        lookupkey);
                            }
                            photoUri = c
                                    .getString(c
                                            .getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                        } else {
                            // emergency and voicemail numbers keep their label without a contact
                            if (isEmergencyNumber || isVoiceMailNumber) {
                                mIsSpecialNumTmp = true;
                            } else {
                                displayName = "";
                            }
                        }

                        if (c != null) {
                            c.close();
                        }
                    } else {
                        displayName = "";
                    }
                    // The DISPLAY_NAME column can be null.
                    if (displayName == null)
                        displayName = "";

                    if (!displayName.equals("")) {
                        ContactData data = new ContactData();
                        data.name = displayName;
                        data.lookup_uri = lookup_uri;
                        data.photoUri = photoUri;
                        data.mIsSpecialNum = mIsSpecialNumTmp;
                        // Keyed by name view, matching the snapshot, so each view has at most one
                        // result.
                        mNamePending.put(re.nameView, re);
                        mCache.put(number, data);
                    }
                }

                // Remove then send, so one 1002 covers results from several passes not yet
                // applied.
                mMainThreadHandler.removeMessages(1002);
                mMainThreadHandler.sendEmptyMessage(1002);
                mTempRequest.clear();
            }
        }
    }

    /**
     * One lookup request: the number and the views to update. ci and tile may be null; the badge
     * is used without a check.
     */
    private class Data {
        public String number;
        public TextView numberView;
        public TextView nameView;
        public IdeaQuickContactBadge mideaQuickContactBadge;
        public ContactTileView tile;
        public ContactInfo ci;
    }

    /**
     * Cached lookup result. mIsSpecialNum is true only for an emergency or voicemail number that
     * matched no contact.
     */
    private class ContactData {
        public String name;
        public Uri lookup_uri;
        public boolean mIsSpecialNum;
        public String photoUri;
    }
}
