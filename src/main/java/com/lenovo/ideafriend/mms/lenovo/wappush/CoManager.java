/*
 * Extends WapPushManager, passing the context to its constructor, and overrides handleIncoming
 * with a body that takes no action on the parsed message.
 */
package com.lenovo.ideafriend.mms.lenovo.wappush;

import android.content.Context;

import com.lenovo.ideafriend.mms.lenovo.pushparser.ParsedMessage;

public class CoManager extends WapPushManager {
    protected CoManager(Context context) {
        super(context);
    }

    @Override // com.lenovo.ideafriend.mms.lenovo.wappush.WapPushManager
    public void handleIncoming(ParsedMessage parsedMsg) {
    }
}
