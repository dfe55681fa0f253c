/*
 * Holds the blocked numbers in memory for quick lookup and notifies registered listeners whenever
 * the list is replaced. setBlockInfo swaps in a whole new list and then calls each listener, and
 * isBlockNumber scans the current list.
 */
package com.lenovo.ideafriend.call;

import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class BlockNumberCache {
    /**
     * Starts empty, so every lookup before the first sync returns false.
     */
    private static ArrayList<String> mBlockNumbers = new ArrayList<String>();



    public static interface onBlockNumberCacheUpdatedListener {
        public void onBlockNumberCacheUpdated();
    }



    public static boolean isBlockNumber(String incomingNumber) {
        for (String blackListNumber : mBlockNumbers) {
            // PhoneNumberUtils.compare ignores formatting such as separators when matching.
            if (PhoneNumberUtils.compare(blackListNumber, incomingNumber)) {
                Log.d("BlockNumberCache", "[isNumberInBlacklist] get Matched!");
                return true;
            }
        }
        return false;
    }
    public static HashSet<onBlockNumberCacheUpdatedListener> sListeners = new HashSet<onBlockNumberCacheUpdatedListener>();
    /**
     * Listeners run on the caller's thread, after the list has been replaced.
     */
    public static void setBlockInfo(ArrayList<String> blockNumbers) {
        mBlockNumbers = blockNumbers;
        final Iterator<onBlockNumberCacheUpdatedListener> ite;
        synchronized (sListeners) {
            ite = sListeners.iterator();
        }
        while (ite.hasNext()) {
            final onBlockNumberCacheUpdatedListener listener = ite.next();
            listener.onBlockNumberCacheUpdated();
        }
    }
    public static void addListener(onBlockNumberCacheUpdatedListener listener) {
        synchronized (sListeners) {
            sListeners.add(listener);
        }
    }


}
