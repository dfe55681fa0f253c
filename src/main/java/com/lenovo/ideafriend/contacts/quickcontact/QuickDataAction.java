package com.lenovo.ideafriend.contacts.quickcontact;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.ideafriend.contacts.model.DataKind;

/**
 * The action of a data row offered by the quick contact badge.
 */
public class QuickDataAction extends DataAction {
    public QuickDataAction(Context context, String mimeType, DataKind kind, long dataId,
            Cursor cursor) {
        // Adds nothing to DataAction; all intents and texts are set up there.
        super(context, mimeType, kind, dataId, cursor);
    }
}
