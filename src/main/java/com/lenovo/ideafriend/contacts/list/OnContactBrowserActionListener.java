package com.lenovo.ideafriend.contacts.list;

import android.net.Uri;

/**
 * Told what the user does in a contact browse list.
 */
public interface OnContactBrowserActionListener {
    /** The selected contact changed. */
    void onSelectionChange();

    /**
     * View and edit get the contact's lookup URI; favorites, call, SMS and delete get its contact
     * URI.
     */
    void onViewContactAction(Uri contactLookupUri);

    void onCreateNewContactAction();

    void onEditContactAction(Uri contactLookupUri);

    void onAddToFavoritesAction(Uri contactUri);

    void onRemoveFromFavoritesAction(Uri contactUri);

    void onCallContactAction(Uri contactUri);

    void onSmsContactAction(Uri contactUri);

    void onDeleteContactAction(Uri contactUri);

    /** The list wants its screen closed. */
    void onFinishAction();

    /** The selected contact is gone from the list. */
    void onInvalidSelection();
}
