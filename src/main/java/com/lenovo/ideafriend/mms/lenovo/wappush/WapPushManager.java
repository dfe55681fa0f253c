package com.lenovo.ideafriend.mms.lenovo.wappush;

import android.content.Context;

import com.lenovo.ideafriend.mms.lenovo.pushparser.ParsedMessage;

/**
 * Handles one kind of parsed WAP push message (a subclass a kind, such as CoManager).
 */
public abstract class WapPushManager {
    protected Context mContext;

    protected WapPushManager(Context context) {
        mContext = context;
    }

    /**
     * Called with each parsed message of this manager's kind.
     */
    public abstract void handleIncoming(ParsedMessage parsedMsg);
}
