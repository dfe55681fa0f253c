/*
 * Holds one dialer-search candidate: contact and call-log ids, the name with full and short pinyin
 * lists, the numbers, match results and offset buffers. Arrays of these are passed to
 * SqliteInterface.DialerSearcheFiltItems, and items sort by mMainSortkey.
 */
package com.lenovo.ideafriend.provider;

import java.util.ArrayList;

public class SearchCacheItem implements Comparable<SearchCacheItem> {
    public long mContactId;

    public long mPhotoId;

    public long mCalllogId;

    public int mCallSimId;

    public String mDate;

    public int mType;

    public String mLookupKey;

    public ArrayList<String> mNameQP;// pinyin full

    public ArrayList<String> mNameSZM;// pinyin short

    public String mMainSortkey;

    public int mMatchType;

    public int mCallType;

    public int mVTCall;

    public int mIndicatePhoneSim;

    public int mIndex;

    public boolean mIsMatch;

    public ArrayList<String> mNameSortKeys;

    public String mName;

    public ArrayList<String> mNumbers;

    public int mNumberType;

    public String mSourceId;

    public String mSystemId;

    public byte[] mDataOffset;

    public byte[] mNameOffset;

    /**
     * Allocates the lists and two 18-byte offset arrays so that they are never null. The other
     * fields keep their defaults of 0, false or null.
     */
    public SearchCacheItem() {
        mNumbers = new ArrayList<String>();
        mNameSZM = new ArrayList<String>();
        mNameQP = new ArrayList<String>();
        mNameSortKeys = new ArrayList<String>();
        mDataOffset = new byte[18];
        mNameOffset = new byte[18];
    }

    @Override
    public int compareTo(SearchCacheItem other) {
        // Plain lexical String order, so "B" sorts before "a" by char code. Either mMainSortkey
        // being null throws a NullPointerException, so sorting needs every key set.
        return mMainSortkey.compareTo(other.mMainSortkey);
    }

}
