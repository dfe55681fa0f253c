/*
 * Wraps one phone number as an Action whose main intent places a call and whose alternate intent
 * opens an SMS composer, both built from the stored number. It has no backing data row, so the
 * data URI is null and the id is -1. It never merges with another action.
 */
package com.lenovo.ideafriend.contacts.quickcontact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lenovo.ideafriend.R;

public class PhoneNumberAction implements Action {
    Context mContext;
    String mNumber;

    public PhoneNumberAction(Context context, String num) {
        mContext = context;
        mNumber = num;
    }

    @Override
    public CharSequence getBody() {
        return mNumber;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public String getMimeType() {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri getDataUri() {
        return null;
    }

    @Override
    public long getDataId() {
        return -1;
    }

    @Override
    public Drawable getAlternateIcon() {
        // The SMS icon and label pair with the alternate intent, not the call intent.
        return mContext.getResources().getDrawable(R.drawable.ic_text_holo_light);
    }

    @Override
    public String getAlternateIconDescription() {
        return mContext.getResources().getString(R.string.sms);
    }

    @Override
    public Intent getIntent() {
        // Each call builds a new intent from mNumber with a tel URI.
        return new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", mNumber, null));
    }

    @Override
    public Intent getAlternateIntent() {
        return new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("smsto", mNumber, null));
    }

    @Override
    public Boolean isPrimary() {
        return true;
    }

    @Override
    public boolean shouldCollapseWith(Action t) {
        return false;
    }

    @Override
    public boolean collapseWith(Action t) {
        // This only asks shouldCollapseWith, so it returns false and changes nothing.
        return shouldCollapseWith(t);
    }

}
