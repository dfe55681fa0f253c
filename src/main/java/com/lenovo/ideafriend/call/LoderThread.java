/*
 * Loads search-match highlighting for dialer search results in the background and applies it to
 * the name and number TextViews of list rows. A row asks for highlighting through loadHighlight
 * with its id. A cached result is applied at once; otherwise the request is queued by id and by
 * view, and the main-thread handler starts a LoadingThread that queries the highlight URI with the
 * current filter for all queued ids. Results go into mCache keyed by id and tagged with the filter
 * length, and message 1002 makes the main thread apply them to pending views. startQuery sets the
 * filter: a new filter resets the cache and queues, and an empty filter pauses loading.
 */
package com.lenovo.ideafriend.call;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.call.dialpad.DialerSearchQuery;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoderThread implements Handler.Callback {
    /**
     * Single shared instance, created on the first getThread call with the context given then.
     */
    private static LoderThread mLoderThread = null;
    private Context mContext;
    /**
     * Handler on the LoadingThread's looper, created lazily by ensureHandler.
     */
    private Handler mHandler;

    /**
     * Bound to the looper of the thread that constructs this object; message 1001 starts a
     * background load, and 1002 applies cached results to pending views.
     */
    private final Handler mMainThreadHandler = new Handler(this);
    /**
     * Ids, as strings, still waiting to be queried; each load moves them all into mTempRequest.
     */
    private final Set<String> mRequest = new ConcurrentHashSet<String>();
    private final Set<String> mTempRequest = new ConcurrentHashSet<String>();
    /**
     * Highlight results keyed by id; each entry records the filter length it was loaded for, so
     * loadHighlight can tell when it is stale.
     */
    private final ConcurrentHashMap<Long, HightLight> mCache = new ConcurrentHashMap<Long, HightLight>();
    private class HightLight {
        public SpannableStringBuilder formatString_Name;
        public SpannableStringBuilder formatString_Phone;
        public String Name;
        public String Phone;
        public int length;

    }
    private class Views {
    }
    /**
     * Everything needed to draw one row once its highlight arrives; the row's name view is its key
     * in mNamePending.
     */
    private class Request {
        public long id;
        public TextView phone;
        public String formattedNumber;

        public String showNumber;
        public String originNumber;

        public String nameText;
        public Integer highlightColor;

    }
    /**
     * Views waiting for highlight data, keyed by name view, so a reused view replaces its older
     * request.
     */
    private final ConcurrentHashMap<TextView, Request> mNamePending = new ConcurrentHashMap<TextView, Request>();
    private LoadingThread mLoadingThread;

    /**
     * Set by reset, so the next row request clears the cache before using it.
     */
    private boolean mShouldBreak = false;
    /**
     * True while the filter is empty; loadingInBackground then does nothing.
     */
    private boolean mShouldPause = false;
    private String mFilter = "";

    private static final String[] EMPTY_STRING_ARRAY = new String[0];


    private LoderThread(Context c) {
        mContext = c;
    }

    public static LoderThread getThread(Context c) {
        if (mLoderThread != null) {
            return mLoderThread;
        } else {
            mLoderThread = new LoderThread(c);
            return mLoderThread;
        }
    }

    /**
     * Runs on the main thread after a load. Each pending view whose id is cached gets its result
     * applied if the result matches the current filter length and has a name or phone; otherwise
     * the entry is dropped and the id is queued again. Views stay in mNamePending, so later loads
     * can apply to them again.
     */
    public void loadHighlight() {
        Iterator<TextView> it = mNamePending.keySet().iterator();
        while (it.hasNext()) {
            TextView tx = it.next();

            Request request = mNamePending.get(tx);
            long contactId = request.id;
            if (mCache.containsKey(contactId)) {
                HightLight h = mCache.get(contactId);
                // Example: an entry loaded for filter "12" has length 2, so once the filter is
                // "123" it counts as stale and is reloaded.
                if (h.length == mFilter.length() && ((h.Phone != null && !TextUtils.isEmpty(h.Phone)) || (h.Name != null && !TextUtils.isEmpty(h.Name)))) {
                    if (h.Name != null) {
                        setName(tx, h.Name, request.highlightColor, request.nameText);
                    }
                    if (h.Phone != null) {
                        setNumber(request.phone, h.Phone, request.formattedNumber,request.showNumber, request.originNumber);
                    }
                } else {
                    mCache.remove(contactId);
                    mRequest.add(String.valueOf(request.id));
                    mMainThreadHandler.removeMessages(1001);
                    mMainThreadHandler.sendEmptyMessage(1001);
                }
            }
        }
    }

    /**
     * Entry point for a list row; the id is the cache key and is matched against raw_contact_id in
     * the query.
     */
    public void loadHighlight(long id,  TextView Nametext, Integer highlightColor, String name, TextView Numbertext, String formatNumber,String showNumber, String originNumber) {
        if (mShouldBreak) {
            mCache.clear();
            mShouldBreak = false;
        }
        // Cache hit: drops any older request for this view, then uses prebuilt spans if present
        // and otherwise builds them from the stored highlight strings.
        if (mCache.containsKey(id)) {
            mNamePending.remove(Nametext);
            HightLight h = mCache.get(id);
            if (h.formatString_Name != null) {
                Nametext.setText(h.formatString_Name);
            } else if (h.Name != null) {
                setName(Nametext, h.Name, highlightColor, name);
            }
            if (h.formatString_Phone != null) {
                Numbertext.setText(h.formatString_Phone);
            } else if (h.Phone != null) {
                setNumber(Numbertext, h.Phone, formatNumber, showNumber, originNumber);
            }
        } else {
            // Cache miss: stores the row's data under its name view and queues the id for the
            // background query.
            Request re = new Request();
            re.formattedNumber = formatNumber;
            re.showNumber = showNumber;
            re.originNumber = originNumber;
            re.id = id;
            re.nameText = name;
            re.highlightColor = highlightColor;
            re.phone = Numbertext;
            mRequest.add(String.valueOf(re.id));
            mNamePending.put(Nametext, re);
            mMainThreadHandler.sendEmptyMessage(1001);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // The loading thread is started when first needed and then reused.
                ensureThread();
                mLoadingThread.requestLoading();
                break;
            case 1002:
                loadHighlight();
                break;
        }
        return true;
    }

    public void ensureThread() {
        if (mLoadingThread == null) {
            mLoadingThread = new LoadingThread(mContext);
            mLoadingThread.start();
        }
    }

    class LoadingThread extends HandlerThread implements Handler.Callback {
        private ContentResolver mContentResolver;
        private LoadingThread(Context c) {
            super("local");
            mContentResolver = c.getContentResolver();
        }
        public void ensureHandler() {
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
        }
        public void requestLoading() {
            ensureHandler();
            // Collapses repeated requests into one pending load, since each load takes every
            // queued id at once.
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
        /**
         * Runs on the loading thread. It takes a snapshot of the filter and the queued ids,
         * queries highlights for all of them in one IN clause, and stops reading rows as soon as
         * the filter changes.
         */
        private void loadingInBackground() {
            if (!mShouldPause) {
                String filter = mFilter;
                // Moving the ids out and clearing mRequest lets new requests queue up while this
                // query runs.
                mTempRequest.clear();
                mTempRequest.addAll(mRequest);
                mRequest.clear();
                StringBuilder mStringBuilder = new StringBuilder();
                mStringBuilder.setLength(0);
                mStringBuilder.append("raw_contact_id IN( ");
                // Example: three queued ids give "raw_contact_id IN( ?,?,?)", with the ids as
                // bound arguments.
                for (int i = 0;i < mTempRequest.size(); i++) {
                    if (i != 0) {
                        mStringBuilder.append(',');
                    }
                    mStringBuilder.append('?');
                }
                mStringBuilder.append(')');
                Uri.Builder builder2 = IdeaFriendProviderContract.DIALER_SEARCH_FILTER_URI_HIGHT.buildUpon();
                // The filter text becomes the last path segment of the URI, appended as already
                // encoded.
                builder2.appendEncodedPath(filter);
                Cursor cursor = mContentResolver.query(builder2.build(),
                        null, mStringBuilder.toString(), mTempRequest.toArray(EMPTY_STRING_ARRAY), null);
                if (cursor != null) {
                    while (cursor.moveToNext() && filter.equals(mFilter)) {
                        long id = cursor.getInt(1);
                        boolean exist = mCache.containsKey(id);
                        HightLight h;
                        if (exist) {
                            h = mCache.get(id);
                        } else {
                            h = new HightLight();
                            mCache.put(id, h);
                        }
                        // Tagging the entry with the filter length lets loadHighlight detect
                        // results from an older filter.
                        h.length = filter.length();
                        String name = cursor.getString(13);
                        String c_phone = cursor.getString(12);
                        h.Name = cursor.getString(17);
                        h.Phone = cursor.getString(16);
                    }
                    cursor.close();

                    // If the filter is unchanged, the main thread is asked to apply the results;
                    // otherwise this batch is queued again and the load reruns with the new
                    // filter.
                    if (filter.equals(mFilter)) {
                        mMainThreadHandler.removeMessages(1002);
                        mMainThreadHandler.sendEmptyMessage(1002);
                    } else {
                        mRequest.addAll(mTempRequest);
                        loadingInBackground();
                    }
                }
            }
        }
    }
    /**
     * Builds the highlighted name span from the highlight data and the label text.
     */
    public void setName(TextView view, String highlight,Integer highlightColor, String label) {
        // Highlight the name
        final SpannableStringBuilder style = DialerSearchQuery.highlightString(highlight, label);

        view.setText(style);
    }
    /**
     * A load still running can add entries after this clear, so the flag makes the next row
     * request clear the cache once more.
     */
    public void reset() {
        mRequest.clear();
        mCache.clear();
        mNamePending.clear();
        mShouldBreak = true;
    }
    /**
     * Hides the view when there is no number to show; otherwise it shows the highlighted formatted
     * number when a highlight exists, or else the plain number.
     */
    public void setNumber(TextView view, String highlight, String formatNumber, String showNumber, String originNumber) {
        if (showNumber == null || showNumber.length() == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        if (highlight != null && !TextUtils.isEmpty(highlight)) {
                final SpannableStringBuilder style = DialerSearchQuery.highlightHyphon(highlight, formatNumber, originNumber);
                view.setText(style);
        } else {
            view.setText(showNumber);
        }
        view.setVisibility(View.VISIBLE);
    }
    public String getQueryParameter() {
        return mFilter;
    }
    /**
     * A new filter resets all state and resumes loading, while a null or empty filter is stored as
     * empty and pauses loading. Calling again with the same non-empty filter changes nothing.
     */
    public void startQuery(String filter) {
        if (mFilter != null && !mFilter.equals(filter)) {
            mFilter = filter;
            reset();
            mShouldPause = false;
        } 
        if (mFilter == null || mFilter.equals("")) {
            mFilter = "";
            mShouldPause = true;
        }
    }

}
