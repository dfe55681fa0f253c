/*
 * Works out off the calling thread whether numbers are emergency or voicemail numbers, and labels
 * their name views. loadType(...) answers from mCache when it can; otherwise it queues the number
 * and SIM id in mRequest, remembers the views in mNamePending and posts 1001. That message starts
 * one HandlerThread, which classifies each queued number and caches a type: 1 emergency, 2
 * voicemail, -1 other. It then posts 1002, and loadType() relabels the pending views on the
 * creating thread. Every classified number is cached, ordinary ones included, so each is checked
 * once until reset().
 */
package com.lenovo.ideafriend.call;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.calllog.PhoneNumberHelper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NumberLoderThread implements Handler.Callback {

    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Loader handler, created lazily on the loader's looper by ensureHandler.
     */
    private Handler mHandler;

    /**
     * Bound to the constructing thread's looper, which must exist when getThread first runs.
     */
    private final Handler mMainThreadHandler = new Handler(this);

    /**
     * Data does not override equals, so two requests for one number are separate elements and both
     * get classified.
     */
    private final Set<Data> mRequest = new ConcurrentHashSet<Data>();
    private final Set<Data> mTempRequest = new ConcurrentHashSet<Data>();
    private final ConcurrentHashMap<String, NumberType> mCache = new ConcurrentHashMap<String, NumberType>();
    /**
     * Views waiting for a type, keyed by name view, holding the latest request for that view.
     */
    private final ConcurrentHashMap<TextView, Request> mNamePending = new ConcurrentHashMap<TextView, Request>();

    private Context mContext;
    private boolean mShouldBreak = false;
    private boolean mShouldPause = false;
    private boolean mFirstLauncher = true;

    private static NumberLoderThread mLoderThread;

    private LoadingThread mLoadingThread;

    private PhoneNumberHelper mPhoneNumberHelper;

    /**
     * Lazy singleton; later contexts are ignored.
     */
    public static NumberLoderThread getThread(Context context) {
        if (mLoderThread != null) {
            return mLoderThread;
        } else {
            mLoderThread = new NumberLoderThread(context);
            return mLoderThread;
        }

    }

    private NumberLoderThread(Context c) {
        super();
        mContext = c;
        mPhoneNumberHelper = new PhoneNumberHelper(mContext.getResources());
    }

    /**
     * Applies cached types to every pending view. Entries leave mNamePending only when their view
     * is rebound to a cached number, so later passes set the same views again.
     */
    public void loadType() {
        // type 1 is an emergency number, type 2 a voicemail number
        for (TextView tx : mNamePending.keySet()) {
            Request request = mNamePending.get(tx);
            String formatNumber = request.formattedNumber;
            TextView Numbertext = request.number;
            // A type of -1 leaves the view as it is.
            if (mCache.containsKey(formatNumber)) {
                NumberType type = mCache.get(formatNumber);
                int t = type.type;
                if (t == 1) {
                    Numbertext.setVisibility(View.VISIBLE);
                    String nameText = mContext.getResources().getString(
                            R.string.emergency_number);
                    tx.setText(nameText);
                    Numbertext.setText(formatNumber);
                } else if (t == 2) {
                    Numbertext.setVisibility(View.VISIBLE);
                    String nameText = mContext.getResources().getString(
                            R.string.voicemail);
                    tx.setText(nameText);
                    Numbertext.setText(formatNumber);
                }
            }
        }

    }

    /**
     * simid goes to the voicemail check. With isDialerSearch, a labelled number line is made
     * visible but its text is left to the caller.
     */
    public void loadType(TextView nametext, TextView Numbertext,
            String formatNumber, int simid, boolean isDialerSearch) {
        if (mShouldBreak) {
            mCache.clear();
            mShouldBreak = false;
        }
        if (mCache.containsKey(formatNumber)) {
            // On a hit the pending entry is dropped, so a later 1002 pass does not relabel this
            // view.
            mNamePending.remove(nametext);
            NumberType t = mCache.get(formatNumber);
            int type = t.type;

            // Type -1 changes nothing.
            if (type == 1) {
                Numbertext.setVisibility(View.VISIBLE);
                String nameText = mContext.getResources().getString(
                        R.string.emergency_number);
                nametext.setText(nameText);
                if (!isDialerSearch) {
                    Numbertext.setText(formatNumber);
                }
            } else if (type == 2) {
                Numbertext.setVisibility(View.VISIBLE);
                String nameText = mContext.getResources().getString(
                        R.string.voicemail);
                nametext.setText(nameText);
                if (!isDialerSearch) {
                    Numbertext.setText(formatNumber);
                }
            }
        } else {
            // On a miss the views wait in mNamePending, while mRequest carries only the number and
            // SIM id.
            Request re = new Request();
            re.formattedNumber = formatNumber;
            re.name = nametext;
            re.number = Numbertext;
            Data data = new Data();
            data.number = formatNumber;
            data.sub_id = simid;
            mRequest.add(data);
            mNamePending.put(nametext, re);
            mMainThreadHandler.sendEmptyMessage(1001);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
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

    public void ensureThread() {
        if (mLoadingThread == null) {
            mLoadingThread = new LoadingThread(mContext);
            mLoadingThread.start();
        }
    }

    /**
     * mShouldBreak makes the next loadType(...) clear mCache once more.
     */
    public void reset() {
        mRequest.clear();
        mCache.clear();
        mNamePending.clear();
        mShouldBreak = true;
    }

    class LoadingThread extends HandlerThread implements Handler.Callback {

        private LoadingThread(Context c) {
            super("local");
        }

        public void ensureHandler() {
            if (mHandler == null) {
                mHandler = new Handler(getLooper(), this);
            }
        }

        /**
         * Drops any queued message 1, so a burst of misses needs one pass.
         */
        public void requestLoading() {
            ensureHandler();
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
                // Snapshot then clear; requests arriving mid-pass wait for the next 1001.
                mTempRequest.clear();
                mTempRequest.addAll(mRequest);
                mRequest.clear();
                StringBuilder mStringBuilder = new StringBuilder();

                mStringBuilder.setLength(0);
                mStringBuilder.append("raw_contact_id IN( ");
                for (Data data : mTempRequest) {
                    String number = data.number;
                    int sub_id = data.sub_id;
                    // -1 marks an ordinary number; it is still cached so it is not checked again.
                    int type = -1;
                    boolean isEmergencyNumber = mPhoneNumberHelper
                            .isEmergencyNumber(number, mContext);
                    if (isEmergencyNumber) {
                        type = 1;
                    } else {
                        boolean isVoiceMailNumer = mPhoneNumberHelper
                                .isVoiceMailNumberForMtk(number, sub_id);
                        if (isVoiceMailNumer) {
                            type = 2;
                        }
                    }
                    NumberType t = new NumberType();
                    t.type = type;
                    // Keyed by number only. If one number is queued for two SIM ids in a pass, the
                    // later iteration's type wins.
                    mCache.put(number, t);
                }

                // Remove then send, so only one 1002 waits.
                mMainThreadHandler.removeMessages(1002);
                mMainThreadHandler.sendEmptyMessage(1002);
                mTempRequest.clear();
            }
        }
    }

    /**
     * Pending label target: the number as keyed in mCache plus its name and number views.
     */
    private class Request {
        public String formattedNumber;
        public TextView number;
        public TextView name;
    }

    /**
     * Work item for the loader: number and SIM id.
     */
    private class Data {
        public String number;
        public int sub_id;
    }

    private class NumberType {
        public int type;
    }
}
