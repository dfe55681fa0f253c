package com.lenovo.ideafriend.contacts.quickcontact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.lenovo.ideafriend.contacts.Collapser;

/**
 * Something the quick contact offers for one piece of a contact's data (call a number, write an
 * e-mail ...): its text, the intent that performs it and an alternate intent (e.g. text the
 * number).
 */
public interface Action extends Collapser.Collapsible<Action> {
    public CharSequence getBody();

    public CharSequence getSubtitle();

    public String getMimeType();

    /** Icon of the alternate action (e.g. the SMS icon next to a number); may be null. */
    public Drawable getAlternateIcon();

    public String getAlternateIconDescription();

    /** The URI of the data row; null when not backed by one. */
    public Uri getDataUri();

    /** The id of the data row; -1 when not backed by one. */
    public long getDataId();

    /**
     * Whether this is the contact's default (super-primary) row of its kind.
     */
    public Boolean isPrimary();

    public Intent getIntent();

    /**
     * May be null. DataAction sets it only for phone numbers, where it is the SMS intent.
     */
    public Intent getAlternateIntent();
}
