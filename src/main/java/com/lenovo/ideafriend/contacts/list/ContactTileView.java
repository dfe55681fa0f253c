package com.lenovo.ideafriend.contacts.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A contact tile of the dial screen's frequent list: a click opens the contact of its lookup URI.
 */
public class ContactTileView extends FrameLayout implements View.OnClickListener {
    private Uri mLookupUri;

    public ContactTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tile handles its own clicks, so every instance is clickable from the moment it is
        // built.
        setOnClickListener(this);
    }

    /** The contact the tile stands for (set once the number's contact is found). */
    public void setLookupUri(Uri lookupUri) {
        mLookupUri = lookupUri;
    }

    @Override
    public void onClick(View v) {
        // Until a lookup URI is set, a click does nothing.
        if (mLookupUri == null) {
            return;
        }
        try {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, mLookupUri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
