package com.lenovo.ideafriend.contacts;

import android.content.Context;
import android.content.CursorLoader;

import com.lenovo.ideafriend.suggestions.provider.ContactsSuggestionsProvider;

/**
 * Loaders of the contact tiles of the dial screen.
 */
public final class ContactTileLoaderFactory {
    /**
     * Only static factory methods; no instances.
     */
    private ContactTileLoaderFactory() {
    }

    /** The suggested contacts (ranked by the call scoreboard), in the provider's columns. */
    public static CursorLoader createSuggestionsLoader(Context context) {
        // Null projection, selection and order: every column, rows in the provider's own order.
        return new CursorLoader(context, ContactsSuggestionsProvider.CONTENT_SUGGESTION_URI,
                null, null, null, null);
    }
}
