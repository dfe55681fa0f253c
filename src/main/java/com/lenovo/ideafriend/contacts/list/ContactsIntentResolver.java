/*
 * Turns the intent that launched the contacts list into a ContactsRequest. resolveIntent starts
 * from a request holding its defaults and checks the intent's action against a fixed chain of
 * action strings. The matching branch fills in the action code, the search query, the contact URI
 * or a redirect intent; an optional title extra is applied last. The mContext activity is used
 * only to resolve the intent's MIME type for ACTION_VIEW. For the view and suggestion-clicked
 * actions the launching intent itself is changed, so the caller sees it modified after the call.
 */
package com.lenovo.ideafriend.contacts.list;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.text.TextUtils;

/**
 * Works out from the intent that started the contacts list what the list is asked to do.
 */
public class ContactsIntentResolver {
    private static final String LIST_DEFAULT = "com.android.contacts.action.LIST_DEFAULT";
    private static final String LIST_ALL_CONTACTS_ACTION =
            "com.android.contacts.action.LIST_ALL_CONTACTS";
    private static final String LIST_CONTACTS_WITH_PHONES_ACTION =
            "com.android.contacts.action.LIST_CONTACTS_WITH_PHONES";
    private static final String LIST_STARRED_ACTION = "com.android.contacts.action.LIST_STARRED";
    private static final String LIST_FREQUENT_ACTION = "com.android.contacts.action.LIST_FREQUENT";
    private static final String LIST_STREQUENT_ACTION =
            "com.android.contacts.action.LIST_STREQUENT";
    private static final String FILTER_CONTACTS_ACTION =
            "com.android.contacts.action.FILTER_CONTACTS";
    private static final String FILTER_TEXT_EXTRA_KEY = "com.android.contacts.extra.FILTER_TEXT";
    private static final String TITLE_EXTRA_KEY = "com.android.contacts.extra.TITLE_EXTRA";
    private static final String SEARCH_SUGGESTION_CLICKED =
            "android.provider.Contacts.SEARCH_SUGGESTION_CLICKED";
    private static final String SEARCH_SUGGESTION_DIAL_NUMBER_CLICKED =
            "android.provider.Contacts.SEARCH_SUGGESTION_DIAL_NUMBER_CLICKED";
    private static final String SEARCH_SUGGESTION_CREATE_CONTACT_CLICKED =
            "android.provider.Contacts.SEARCH_SUGGESTION_CREATE_CONTACT_CLICKED";

    /**
     * Needed by Intent.resolveType, which looks up the type of a content URI through this
     * activity's content resolver.
     */
    private final Activity mContext;

    public ContactsIntentResolver(Activity context) {
        this.mContext = context;
    }

    /**
     * Builds a new request on each call. An intent with no action, or with an action no branch
     * matches, gives a request with only the ContactsRequest defaults (ACTION_DEFAULT, not in
     * search mode), plus the title if one is given.
     */
    public ContactsRequest resolveIntent(Intent intent) {
        ContactsRequest request = new ContactsRequest();

        String action = intent.getAction();
        if (LIST_DEFAULT.equals(action)) {
            request.setActionCode(ContactsRequest.ACTION_DEFAULT);
        } else if (LIST_ALL_CONTACTS_ACTION.equals(action)) {
            request.setActionCode(ContactsRequest.ACTION_ALL_CONTACTS);
        } else if (LIST_CONTACTS_WITH_PHONES_ACTION.equals(action)) {
            request.setActionCode(ContactsRequest.ACTION_CONTACTS_WITH_PHONES);
        } else if (LIST_STARRED_ACTION.equals(action)) {
            request.setActionCode(ContactsRequest.ACTION_STARRED);
        } else if (LIST_FREQUENT_ACTION.equals(action)) {
            request.setActionCode(ContactsRequest.ACTION_FREQUENT);
        } else if (LIST_STREQUENT_ACTION.equals(action)) {
            request.setActionCode(ContactsRequest.ACTION_STREQUENT);
        } else if (Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
            request.setActionCode(ContactsRequest.ACTION_INSERT_OR_EDIT_CONTACT);
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            // No action code is set in this branch, so a search keeps ACTION_DEFAULT. Example: an
            // empty query with phone extra 555 gives the query 555.
            String query = intent.getStringExtra(SearchManager.QUERY);
            // An empty query falls back to the phone number, then the e-mail, the intent gives.
            if (TextUtils.isEmpty(query)) {
                query = intent.getStringExtra(Insert.PHONE);
            }
            if (TextUtils.isEmpty(query)) {
                query = intent.getStringExtra(Insert.EMAIL);
            }
            // The query is still null if none of the three extras is present; the request is then
            // in search mode with a null query.
            request.setQueryString(query);
            request.setSearchMode(true);
        } else if (FILTER_CONTACTS_ACTION.equals(action)) {
            // Filtering is the default list in search mode, with the filter text as the query.
            request.setActionCode(ContactsRequest.ACTION_DEFAULT);
            request.setQueryString(intent.getStringExtra(FILTER_TEXT_EXTRA_KEY));
            request.setSearchMode(true);
        } else if (Intent.ACTION_VIEW.equals(action)) {
            // A contacts-directory type lists all contacts. Any other type, including null when no
            // type can be resolved, treats the data URI as one contact to view.
            final String resolvedType = intent.resolveType(mContext);
            if (Contacts.CONTENT_TYPE.equals(resolvedType)) {
                request.setActionCode(ContactsRequest.ACTION_ALL_CONTACTS);
            } else {
                request.setActionCode(ContactsRequest.ACTION_VIEW_CONTACT);
                request.setContactUri(intent.getData());
                // The intent is rewritten in place: its action is set to Intent.ACTION_DEFAULT and
                // its data is cleared, so the contact URI is kept only in the request.
                intent.setAction(Intent.ACTION_DEFAULT);
                intent.setData(null);
            }
        } else if (SEARCH_SUGGESTION_CLICKED.equals(action)) {
            // Handled like viewing a single contact: the suggestion's data is the contact URI, and
            // the intent is rewritten the same way.
            request.setActionCode(ContactsRequest.ACTION_VIEW_CONTACT);
            request.setContactUri(intent.getData());
            intent.setAction(Intent.ACTION_DEFAULT);
            intent.setData(null);
        } else if (SEARCH_SUGGESTION_DIAL_NUMBER_CLICKED.equals(action)) {
            // The suggestion's data is a tel: URI; it is called rather than listed.
            request.setRedirectIntent(new Intent(Intent.ACTION_CALL, intent.getData()));
        } else if (SEARCH_SUGGESTION_CREATE_CONTACT_CLICKED.equals(action)) {
            // The suggestion's data is a tel: or mailto: URI to create a contact with.
            final Uri data = intent.getData();
            // A null data or any scheme other than tel or mailto gives an insert with no phone or
            // e-mail extra. Example: tel:555 puts 555 in the phone extra, and mailto:a@b puts a@b
            // in the e-mail extra.
            final Intent newIntent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
            if (data != null && "tel".equals(data.getScheme())) {
                newIntent.putExtra(Insert.PHONE, data.getSchemeSpecificPart());
            } else if (data != null && "mailto".equals(data.getScheme())) {
                newIntent.putExtra(Insert.EMAIL, data.getSchemeSpecificPart());
            }
            // As in the dial branch, the action code is left at ACTION_DEFAULT.
            request.setRedirectIntent(newIntent);
        }

        // The title can be set by the caller with an extra.
        String title = intent.getStringExtra(TITLE_EXTRA_KEY);
        // An empty title still replaces the null default; only a missing extra leaves the title
        // unset.
        if (title != null) {
            request.setActivityTitle(title);
        }
        return request;
    }
}
