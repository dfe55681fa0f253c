/*
 * Wraps one row of the telephony provider's threads table in a Conversation and keeps one object
 * per thread id in a static cache, so every caller asking for the same thread id gets the same
 * object. Objects are filled either from a thread list cursor (the from methods) or by querying a
 * single thread (get). fillFromCursor copies the columns by position and then resolves the
 * recipient ids into a ContactList. The static helpers start list, locked-message and delete
 * queries on a caller's AsyncQueryHandler and drop the affected cache entries. markAsRead,
 * markAllConversationsAsSeen and the private-flag helpers write to the provider directly.
 */
package com.lenovo.ideafriend.mms.android.data;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.util.DraftCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One message thread of the telephony provider: its recipients, snippet, date, counts and the
 * vendor's pinned-to-top flag. Conversations are cached by thread id.
 */
public class Conversation {
    private static final String TAG = "Mms/conv";

    /**
     * Both the thread list queries and the single-thread load use this URI with
     * ALL_THREADS_PROJECTION, so the cursors they return share one column layout.
     */
    public static final Uri sAllThreadsUri =
        Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    public static final Uri ALL_THREADS_URI = sAllThreadsUri;

    /**
     * The index constants below depend on this column order. Index 5 (the snippet charset) is
     * fetched but has no constant and is not read.
     */
    public static final String[] ALL_THREADS_PROJECTION = {
        Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS,
        Threads.SNIPPET, Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR,
        Threads.HAS_ATTACHMENT, Threads.TYPE, "readcount", "settotop"
    };

    /**
     * These are positions in ALL_THREADS_PROJECTION. Any cursor given to fillFromCursor must put
     * the same columns first in the same order, because fields are read by position, not by name.
     */
    private static final int ID             = 0;
    private static final int DATE           = 1;
    private static final int MESSAGE_COUNT  = 2;
    private static final int RECIPIENT_IDS  = 3;
    private static final int SNIPPET        = 4;
    private static final int READ           = 6;
    private static final int ERROR          = 7;
    private static final int HAS_ATTACHMENT = 8;
    private static final int TYPE           = 9;
    private static final int READCOUNT      = 10;
    private static final int SETTOTOP       = 11;

    /** Thread id of a message whose thread could not be found. */
    private static final long THREAD_NONE = -2;

    /**
     * This is the base of the delete URIs. With a thread id appended it addresses one thread;
     * without one it addresses all threads.
     */
    private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations");

    /** Tells the messaging home that threads were deleted. */
    public interface onConversationDeletedListener {
        void onConverationDeleted(long threadId);
        void onAllConversationDeleted();
    }

    /**
     * Maps a thread id to its shared Conversation. Every access in this class locks the map
     * itself. Entries leave the map through the delete helpers, clearThreadId and
     * removeInvalidCache.
     */
    private static final HashMap<Long, Conversation> sCache = new HashMap<Long, Conversation>();
    /**
     * This flag is set only by init.
     */
    private static boolean sInitialized;
    private static Context sContext;

    /**
     * Each instance uses its own context for its provider queries and writes (loadFromThreadId,
     * ensureThreadId, markAsRead).
     */
    private final Context mContext;
    /**
     * A value of 0 or less means no thread exists yet. Only positive ids are placed in the cache
     * by get and ensureThreadId.
     */
    private long mThreadId;
    private ContactList mRecipients;
    private long mDate;
    private int mMessageCount;
    /**
     * Equals the message count minus the readcount column, and is never below 0. It is set only
     * from cursors that carry the vendor columns.
     */
    private int mUnreadCount;
    private String mSnippet;
    private boolean mHasUnreadMessages;
    private boolean mHasAttachment;
    private boolean mHasError;
    private int mType;
    /**
     * Holds 1 when the thread is pinned and 0 otherwise. It comes from the settotop column or from
     * setVIPConversationToTop.
     */
    private int mTopIndex;
    /**
     * A flag kept on the cached object, so it outlasts a list refresh that reuses that object
     * through from.
     */
    private boolean mIsChecked;

    /**
     * Gives thread id 0 and an empty recipient list. The snippet stays null until a fill.
     */
    private Conversation(Context context) {
        mContext = context;
        mRecipients = new ContactList();
        mThreadId = 0;
    }

    /**
     * When the id is 0 or less, or the provider has no such row, the object falls back to no
     * thread and no recipients.
     */
    private Conversation(Context context, long threadId, boolean allowQuery) {
        mContext = context;
        if (!loadFromThreadId(threadId, allowQuery)) {
            mRecipients = new ContactList();
            mThreadId = 0;
        }
    }

    /**
     * Every field comes from the cursor's current row; the caller must have positioned it.
     */
    private Conversation(Context context, Cursor cursor, boolean allowQuery) {
        mContext = context;
        fillFromCursor(this, cursor, allowQuery);
    }

    /**
     * Only the application context is kept, which stays valid for the whole process.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** A new conversation with no thread yet (the compose screen fills its recipients). */
    public static Conversation createNew(Context context) {
        return new Conversation(context);
    }

    /**
     * The conversation of a thread id, from the cache or read from the provider. Never null:
     * an unknown thread gives a conversation with no thread id and no recipients.
     */
    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        // Ids of 0 or less skip the cache. For example, get(context, 0, ...) builds a new object
        // whose load returns false, so it keeps thread id 0 and is returned without being cached.
        if (threadId > 0) {
            synchronized (sCache) {
                Conversation conv = sCache.get(threadId);
                if (conv != null) {
                    return conv;
                }
            }
        }
        // The possible provider query runs outside the cache lock, so other cache users are not
        // held up while it runs.
        Conversation conv = new Conversation(context, threadId, allowQuery);
        if (conv.mThreadId > 0) {
            synchronized (sCache) {
                sCache.put(conv.mThreadId, conv);
            }
        }
        return conv;
    }

    /** The conversation with these recipients; the thread is created when it does not exist. */
    public static Conversation get(Context context, ContactList recipients, boolean allowQuery) {
        // An empty recipient list creates no thread in the provider.
        if (recipients.size() < 1) {
            return createNew(context);
        }
        // The thread is found or created from the recipients' numbers. The caller's list then
        // replaces the recipients of the object, which may be the shared cached one.
        long threadId = getOrCreateThreadId(context, recipients);
        Conversation conv = get(context, threadId, allowQuery);
        conv.setRecipients(recipients);
        return conv;
    }

    /** The conversation of the current row of a thread list cursor. */
    public static Conversation from(Context context, Cursor cursor) {
        // The cached object is refreshed in place, so anyone holding it sees the new values.
        // allowQuery is false here, so contact names may arrive later through Contact's listeners.
        long threadId = cursor.getLong(ID);
        if (threadId > 0) {
            synchronized (sCache) {
                Conversation conv = sCache.get(threadId);
                if (conv != null) {
                    fillFromCursor(conv, cursor, false);
                    return conv;
                }
            }
        }
        // The new object is cached under the row's id whatever that id is.
        Conversation conv = new Conversation(context, cursor, false);
        synchronized (sCache) {
            sCache.put(threadId, conv);
        }
        return conv;
    }

    /**
     * Works in two locked phases. The scalar fields are copied under the object's lock, then the
     * recipients are resolved outside it, because getByIds may query the provider. A reader
     * between the two phases sees the new counts with the old recipients.
     */
    private static void fillFromCursor(Conversation conv, Cursor c, boolean allowQuery) {
        synchronized (conv) {
            conv.mThreadId = c.getLong(ID);
            conv.mDate = c.getLong(DATE);
            conv.mMessageCount = c.getInt(MESSAGE_COUNT);
            conv.mSnippet = c.getString(SNIPPET);
            // A null or empty snippet becomes "", so getSnippet does not return null after a fill.
            if (TextUtils.isEmpty(conv.mSnippet)) {
                conv.mSnippet = "";
            }
            // A read value of 0 marks the thread as holding unread messages; errors and
            // attachments count as set when non-zero.
            conv.mHasUnreadMessages = c.getInt(READ) == 0;
            conv.mHasError = c.getInt(ERROR) != 0;
            conv.mHasAttachment = c.getInt(HAS_ATTACHMENT) != 0;
            conv.mType = c.getInt(TYPE);
            // A projection without the vendor columns (the widget's) leaves these as they were.
            if (c.getColumnCount() > SETTOTOP) {
                // For example, 10 messages with a readcount of 7 give 3 unread. A readcount above
                // the message count is clamped to 0.
                conv.mUnreadCount = conv.mMessageCount - c.getInt(READCOUNT);
                if (conv.mUnreadCount < 0) {
                    conv.mUnreadCount = 0;
                }
                conv.mTopIndex = c.getInt(SETTOTOP);
            }
        }
        // The column holds space separated recipient ids, which ContactList.getByIds maps to
        // numbers through RecipientIdCache.
        String recipientIds = c.getString(RECIPIENT_IDS);
        ContactList recipients = ContactList.getByIds(recipientIds, allowQuery);
        synchronized (conv) {
            conv.mRecipients = recipients;
        }
    }

    /**
     * Returns true only when the provider returned the row. The cursor is closed on every path,
     * and query exceptions are not caught here, so they reach the caller of get.
     */
    private boolean loadFromThreadId(long threadId, boolean allowQuery) {
        if (threadId <= 0) {
            return false;
        }
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(sAllThreadsUri, ALL_THREADS_PROJECTION,
                    Threads._ID + "=?", new String[] { String.valueOf(threadId) }, null);
            if (c != null && c.moveToFirst()) {
                fillFromCursor(this, c, allowQuery);
                return true;
            }
            Log.w(TAG, "loadFromThreadId: Can't find thread ID " + threadId);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Numbers go into a set, so duplicate recipients collapse. For example, two contacts with
     * "555" give one address. The platform call returns the matching thread or creates a new one.
     */
    private static long getOrCreateThreadId(Context context, ContactList list) {
        Set<String> recipients = new HashSet<String>();
        for (Contact c : list) {
            recipients.add(c.getNumber());
        }
        return Threads.getOrCreateThreadId(context, recipients);
    }

    /** The thread id, creating the thread from the recipients when there is none yet. */
    public synchronized long ensureThreadId() {
        if (mThreadId <= 0) {
            mThreadId = getOrCreateThreadId(mContext, mRecipients);
            if (mThreadId > 0) {
                synchronized (sCache) {
                    sCache.put(mThreadId, this);
                }
            }
        }
        return mThreadId;
    }

    public synchronized void clearThreadId() {
        // The cache entry is removed before the id is zeroed, so the entry under the old id is the
        // one dropped.
        synchronized (sCache) {
            sCache.remove(mThreadId);
        }
        mThreadId = 0;
    }

    /** The thread id of a stored message, or -2 when the message is not found. */
    public static long getMessageThreadId(Context context, Uri messageUri) {
        Cursor c = null;
        try {
            // Reads the thread id column of the message row. Both a missing row and a query
            // exception end in THREAD_NONE, which callers can tell apart from valid positive ids.
            c = context.getContentResolver().query(messageUri, new String[] { Sms.THREAD_ID },
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "getMessageThreadId: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return THREAD_NONE;
    }

    /** The recipients written in an sms:/smsto: URI, without its query. */
    public static String getRecipients(Uri uri) {
        // For example, "smsto:555123?body=hi" gives "555123?body=hi" and then "555123". A URI
        // without '?' is returned whole.
        String base = uri.getSchemeSpecificPart();
        int pos = base.indexOf('?');
        return (pos == -1) ? base : base.substring(0, pos);
    }

    /** Starts the query of the thread list (with the pinned threads first). */
    public static void startQuery(AsyncQueryHandler handler, int token, String selection) {
        // Any pending query with the same token is cancelled, so only the latest result comes
        // back. The sort puts pinned threads first and the newest threads first within each group.
        handler.cancelOperation(token);
        handler.startQuery(token, null, sAllThreadsUri, ALL_THREADS_PROJECTION, selection, null,
                "settotop DESC, " + Threads.DATE + " DESC");
    }

    /** Starts the query of which of the threads hold locked messages. */
    public static void startQueryHaveLockedMessages(AsyncQueryHandler handler,
            Collection<Long> threadIds, int token) {
        // The thread id collection is passed as the cookie, so the completion callback learns
        // which threads were asked about. For example, ids 3 and 7 give "thread_id IN (3,7)". A
        // null or empty collection adds no filter, so every locked message matches.
        handler.cancelOperation(token);
        Uri uri = Uri.parse("content://mms-sms/locked");
        String selection = null;
        if (threadIds != null && threadIds.size() > 0) {
            StringBuilder sb = new StringBuilder(Sms.THREAD_ID + " IN (");
            Iterator<Long> it = threadIds.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            selection = sb.append(')').toString();
        }
        handler.startQuery(token, threadIds, uri, new String[] { "_id" }, selection, null, null);
    }

    /**
     * Deletes a thread's messages up to the highest MMS and SMS ids seen when the user confirmed
     * (messages that arrive meanwhile stay); locked ones only with deleteAll.
     */
    public static void startDelete(AsyncQueryHandler handler, int token, boolean deleteAll,
            long threadId, long maxMmsId, long maxSmsId) {
        Uri uri = ContentUris.withAppendedId(CONVERSATIONS_URI, threadId).buildUpon()
                .appendQueryParameter("mmsId", String.valueOf(maxMmsId))
                .appendQueryParameter("smsId", String.valueOf(maxSmsId)).build();
        // Without deleteAll, only unlocked messages match, so locked ones survive.
        String selection = deleteAll ? null : "locked=0";
        synchronized (sCache) {
            sCache.remove(threadId);
        }
        handler.startDelete(token, Long.valueOf(threadId), uri, selection, null);
    }

    public static void startDeleteAll(AsyncQueryHandler handler, int token, boolean deleteAll,
            long maxMmsId, long maxSmsId) {
        // This is the same URI without a thread id. The whole cache is cleared, and the cookie -1
        // marks the delete as one of all threads.
        Uri uri = CONVERSATIONS_URI.buildUpon()
                .appendQueryParameter("mmsId", String.valueOf(maxMmsId))
                .appendQueryParameter("smsId", String.valueOf(maxSmsId)).build();
        String selection = deleteAll ? null : "locked=0";
        synchronized (sCache) {
            sCache.clear();
        }
        handler.startDelete(token, Long.valueOf(-1), uri, selection, null);
    }

    /** Deletes the threads no message refers to any more. */
    public static void asyncDeleteObsoleteThreads(AsyncQueryHandler handler, int token) {
        // This delete passes no cookie and no selection.
        handler.startDelete(token, null, Uri.parse("content://mms-sms/obsolete-threads"),
                null, null);
    }

    /** Marks the unseen messages of a thread as seen (0: of every thread). */
    public static void markAllConversationsAsSeen(final Context context, final long threadId) {
        // The update runs on a new thread, away from the caller's thread. A positive threadId
        // limits it to that thread; 0 or less marks every unseen inbox SMS. MMS rows are not
        // touched.
        new Thread(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues(1);
                values.put(Sms.SEEN, 1);
                String selection = Sms.SEEN + "=0";
                String[] args = null;
                if (threadId > 0) {
                    selection += " AND " + Sms.THREAD_ID + "=?";
                    args = new String[] { String.valueOf(threadId) };
                }
                try {
                    context.getContentResolver().update(Sms.Inbox.CONTENT_URI, values,
                            selection, args);
                } catch (RuntimeException e) {
                    Log.e(TAG, "markAllConversationsAsSeen: " + e);
                }
            }
        }, "Conversation.markAllConversationsAsSeen").start();
    }

    /** Drops the cached conversations whose threads are no longer in the list cursor. */
    public static void removeInvalidCache(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        HashSet<Long> ids = new HashSet<Long>();
        // The cursor's position is saved and restored, so the caller's place on it is unchanged
        // after the scan.
        int position = cursor.getPosition();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(ID));
        }
        cursor.moveToPosition(position);
        synchronized (sCache) {
            // retainAll on the key set removes the map entries whose ids are not in the cursor. An
            // empty cursor therefore clears the whole cache.
            sCache.keySet().retainAll(ids);
        }
    }

    /** Pins a thread to the top of the list (threads.settotop) or unpins it. */
    public static void setVIPConversationToTop(Context context, long threadId, boolean top) {
        ContentValues values = new ContentValues(1);
        values.put("settotop", top ? 1 : 0);
        // The provider is written first. If the write throws, the method returns without touching
        // the cache, so the cached flag keeps its old value.
        try {
            context.getContentResolver().update(
                    ContentUris.withAppendedId(Threads.CONTENT_URI, threadId), values, null, null);
        } catch (RuntimeException e) {
            Log.e(TAG, "setVIPConversationToTop: " + e);
            return;
        }
        synchronized (sCache) {
            Conversation conv = sCache.get(threadId);
            if (conv != null) {
                // After a successful write, the cached object changes at once, so the list shows
                // the new state before it queries again.
                conv.mTopIndex = top ? 1 : 0;
            }
        }
    }

    /** Marks every message of the thread read. */
    public void markAsRead() {
        final long threadId = mThreadId;
        // A conversation with no thread has nothing to mark.
        if (threadId <= 0) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues(2);
                values.put("read", 1);
                values.put("seen", 1);
                Uri threadUri = ContentUris.withAppendedId(Threads.CONTENT_URI, threadId);
                try {
                    // Only rows that are still unread or unseen are rewritten. The local flags are
                    // cleared afterwards on the worker thread, under the object's lock.
                    mContext.getContentResolver().update(threadUri, values, "(read=0 OR seen=0)", null);
                } catch (RuntimeException e) {
                    Log.e(TAG, "markAsRead: " + e);
                }
                synchronized (Conversation.this) {
                    mHasUnreadMessages = false;
                    mUnreadCount = 0;
                }
            }
        }, "Conversation.markAsRead").start();
    }

    /**
     * Returns null for a conversation that has no thread yet.
     */
    public synchronized Uri getUri() {
        if (mThreadId <= 0) {
            return null;
        }
        return ContentUris.withAppendedId(Threads.CONTENT_URI, mThreadId);
    }

    public synchronized long getThreadId() {
        return mThreadId;
    }

    public synchronized ContactList getRecipients() {
        // The held list itself is returned, so changes to it show in this conversation.
        return mRecipients;
    }

    public synchronized void setRecipients(ContactList list) {
        mRecipients = list;
    }

    public synchronized long getDate() {
        return mDate;
    }

    public synchronized int getMessageCount() {
        return mMessageCount;
    }

    public synchronized int getUnreadMessageCount() {
        return mUnreadCount;
    }

    public synchronized String getSnippet() {
        return mSnippet;
    }

    public synchronized boolean hasUnreadMessages() {
        return mHasUnreadMessages;
    }

    public synchronized boolean hasAttachment() {
        return mHasAttachment;
    }

    public synchronized boolean hasError() {
        return mHasError;
    }

    public synchronized int getType() {
        return mType;
    }

    /** 1 when the thread is pinned to the top of the list, else 0. */
    public synchronized int getConversationTopIndex() {
        return mTopIndex;
    }

    /**
     * Drafts are looked up in DraftCache only for conversations that have a thread id.
     */
    public boolean hasDraft() {
        if (mThreadId <= 0) {
            return false;
        }
        return DraftCache.getInstance().hasDraft(mThreadId);
    }

    public synchronized boolean isChecked() {
        return mIsChecked;
    }

    public synchronized void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    @Override
    public synchronized String toString() {
        // For example, recipients 555 and 666 on thread 12 give "[555;666] (tid 12)".
        return String.format("[%s] (tid %d)", mRecipients.serialize(), mThreadId);
    }

    /**
     * The conversation of the current row of a thread list cursor, whose projection may lack the
     * vendor columns (the widget's). allowQuery lets the recipients be read from the provider;
     * with useCache the cached conversation of the thread is refreshed and returned, and a new one
     * is cached.
     */
    public static Conversation from(Context context, Cursor cursor, boolean allowQuery,
            boolean useCache) {
        // Unlike from(context, cursor), a false useCache never reads or writes the cache, so each
        // call returns a fresh object.
        long threadId = cursor.getLong(ID);
        Conversation conv = null;
        if (useCache && threadId > 0) {
            synchronized (sCache) {
                conv = sCache.get(threadId);
            }
        }
        if (conv != null) {
            fillFromCursor(conv, cursor, allowQuery);
            return conv;
        }
        conv = new Conversation(context, cursor, allowQuery);
        if (useCache) {
            synchronized (sCache) {
                sCache.put(threadId, conv);
            }
        }
        return conv;
    }

    /** The vendor column (threads, sms) that flags a conversation or message as private. */
    private static final String PRIVATE_COLUMN = "private";

    /** Flags (or clears) as private the threads that hold messages with the number. */
    public static void updateConversationPrivatedState(Context context, String number,
            boolean isPrivate) {
        // An empty or null number changes nothing.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Thread ids are gathered from SMS rows whose address equals the number exactly, as a
        // string. The set collapses repeats, so each thread gets one update. A runtime exception
        // stops the remaining updates and is only logged.
        HashSet<Long> threadIds = new HashSet<Long>();
        try {
            Cursor c = context.getContentResolver().query(Sms.CONTENT_URI,
                    new String[] { Sms.THREAD_ID }, Sms.ADDRESS + "=?", new String[] { number },
                    null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        threadIds.add(c.getLong(0));
                    }
                } finally {
                    c.close();
                }
            }
            ContentValues values = new ContentValues(1);
            values.put(PRIVATE_COLUMN, isPrivate ? 1 : 0);
            for (long threadId : threadIds) {
                context.getContentResolver().update(
                        ContentUris.withAppendedId(Threads.CONTENT_URI, threadId), values, null,
                        null);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "updateConversationPrivatedState: " + e);
        }
    }

    /** Flags (or clears) as private every message with the number. */
    public static void updateAllMessagePrivate(Context context, String number, boolean isPrivate) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // A single update flags every SMS row with exactly this address, and failures are only
        // logged.
        ContentValues values = new ContentValues(1);
        values.put(PRIVATE_COLUMN, isPrivate ? 1 : 0);
        try {
            context.getContentResolver().update(Sms.CONTENT_URI, values, Sms.ADDRESS + "=?",
                    new String[] { number });
        } catch (RuntimeException e) {
            Log.e(TAG, "updateAllMessagePrivate: " + e);
        }
    }

    /** A private number was edited: its old threads stop being private, the new number's start. */
    public static void updateConvPrivatedStateWhenEditAddress(Context context, String oldNumber,
            String newNumber) {
        // The old number is cleared first and the new one set second. For example, when both
        // numbers are "555", the threads are cleared and then flagged again, so they end up
        // private.
        updateConversationPrivatedState(context, oldNumber, false);
        updateConversationPrivatedState(context, newNumber, true);
    }
}
