/*
 * Holder for one search hit's index, type, sort key, match type and offsets.
 */
package com.lenovo.ideafriend.provider;

public class SearchCacheResult {

    public int mIndex;

    public int mType;

    public String mMainSortkey;

    public int mMatchType;

    public byte[] mDataOffset = null;

    public byte[] mNameOffset = null;

}
