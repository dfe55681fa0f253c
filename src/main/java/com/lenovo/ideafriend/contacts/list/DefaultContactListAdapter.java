/*
 * Configures the cursor loader behind the contacts tab's list and tracks which row shows its
 * action panel. configureLoader chooses one of three queries. In search mode it is a filter-URI
 * lookup of the trimmed query in the given directory, or an always-empty query when the query is
 * blank. Otherwise it is every contact of the default directory, narrowed by the current
 * ContactListFilter through configureSelection. In every case the sort key follows the user's
 * sort-order preference. bindView draws the action panel only on the row at mClickedPosition, and
 * only while a menu listener is set.
 */
package com.lenovo.ideafriend.contacts.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;

import com.lenovo.ideafriend.contacts.preference.ContactsPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the contact list of the contacts tab: all contacts, or those of the filter, or
 * those whose name or number matches the search query; a row can open an action panel.
 */
public class DefaultContactListAdapter extends ContactListAdapter {
    private int mClickedPosition = -1;
    private View.OnClickListener mOnContactMenuClickListener;

    public DefaultContactListAdapter(Context context) {
        super(context);
    }

    @Override
    public void configureLoader(CursorLoader loader, long directoryId) {
        // The profile row is requested only for the unsearched, unrestricted list; see
        // shouldIncludeProfile.
        if (loader instanceof ProfileAndContactsLoader) {
            ((ProfileAndContactsLoader) loader).setLoadProfile(shouldIncludeProfile());
        }
        final ContactListFilter filter = getFilter();
        if (isSearchMode()) {
            String query = getQueryString();
            // The query is trimmed first, so a query of only spaces counts as empty.
            query = query == null ? "" : query.trim();
            if (TextUtils.isEmpty(query)) {
                // An empty search shows nothing.
                loader.setUri(Contacts.CONTENT_URI);
                loader.setProjection(getProjection());
                // The selection 0 is always false in SQL, so the loader gets a cursor with the
                // projection's columns but no rows.
                loader.setSelection("0");
            } else {
                final Uri.Builder builder = Contacts.CONTENT_FILTER_URI.buildUpon();
                // appendPath encodes the query as one path segment, so characters such as a slash
                // stay inside it. Example: ann becomes .../contacts/filter/ann with the directory
                // id as a query parameter. The search ignores the ContactListFilter.
                builder.appendPath(query);
                builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                        String.valueOf(directoryId));
                loader.setUri(builder.build());
                loader.setProjection(getProjection());
            }
        } else {
            // address_book_index_extras asks the provider to put the section titles and row counts
            // in the cursor's extras, from which a section indexer can be built.
            loader.setUri(Contacts.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                            String.valueOf(Directory.DEFAULT))
                    .appendQueryParameter("address_book_index_extras", "true")
                    .build());
            loader.setProjection(getProjection());
            configureSelection(loader, filter);
        }
        // Any preference value other than SORT_ORDER_ALTERNATIVE sorts by the primary sort key.
        loader.setSortOrder(ContactsPreferences.getSortOrder(mContext)
                == ContactsPreferences.SORT_ORDER_ALTERNATIVE ? Contacts.SORT_KEY_ALTERNATIVE
                        : Contacts.SORT_KEY_PRIMARY);
    }

    private boolean shouldIncludeProfile() {
        final ContactListFilter filter = getFilter();
        // True only outside search mode and with no filter, the default filter or the all-accounts
        // filter; any narrower filter leaves the profile out.
        return !isSearchMode() && (filter == null
                || filter.filterType == ContactListFilter.FILTER_TYPE_DEFAULT
                || filter.filterType == ContactListFilter.FILTER_TYPE_ALL_ACCOUNTS);
    }

    /**
     * Sets the loader's selection and arguments from the filter. A null filter returns before
     * touching the loader, which keeps whatever selection it already had.
     */
    private void configureSelection(CursorLoader loader, ContactListFilter filter) {
        if (filter == null) {
            return;
        }
        final StringBuilder selection = new StringBuilder();
        final List<String> selectionArgs = new ArrayList<String>();
        switch (filter.filterType) {
            case ContactListFilter.FILTER_TYPE_CUSTOM:
                selection.append(Contacts.IN_VISIBLE_GROUP + "=1");
                break;
            case ContactListFilter.FILTER_TYPE_STARRED:
                selection.append(Contacts.STARRED + "!=0");
                break;
            case ContactListFilter.FILTER_TYPE_WITH_PHONE_NUMBERS_ONLY:
                selection.append(Contacts.HAS_PHONE_NUMBER + "=1");
                break;
            case ContactListFilter.FILTER_TYPE_ACCOUNT:
            case ContactListFilter.FILTER_TYPE_MULTI_ACCOUNTS: {
                // One account, or parallel comma-separated lists of types and names.
                final String[] types = TextUtils.isEmpty(filter.accountType) ? new String[0]
                        : filter.accountType.split(",");
                final String[] names = TextUtils.isEmpty(filter.accountName) ? new String[0]
                        : filter.accountName.split(",");
                // Example: types a,b with names x give deleted=0 AND ((account_type=? AND
                // account_name=? AND data_set IS NULL) OR (the same again)), with args a, x, b and
                // an empty name.
                selection.append(Contacts._ID + " IN (SELECT " + RawContacts.CONTACT_ID
                        + " FROM raw_contacts WHERE " + RawContacts.DELETED + "=0 AND (");
                // With no types the inner condition is the constant 0, so the subquery finds no
                // contact and the list is empty.
                if (types.length == 0) {
                    selection.append("0");
                }
                for (int i = 0; i < types.length; i++) {
                    if (i != 0) {
                        selection.append(" OR ");
                    }
                    selection.append("(" + RawContacts.ACCOUNT_TYPE + "=? AND "
                            + RawContacts.ACCOUNT_NAME + "=?");
                    selectionArgs.add(types[i]);
                    // A type with no name at the same index is matched against an empty account
                    // name.
                    selectionArgs.add(i < names.length ? names[i] : "");
                    // Only a single-account filter with a data set matches that data set.
                    // Multi-account filters, and single-account filters with a null dataSet, match
                    // only raw contacts with no data set.
                    if (filter.filterType == ContactListFilter.FILTER_TYPE_ACCOUNT
                            && filter.dataSet != null) {
                        selection.append(" AND " + RawContacts.DATA_SET + "=?");
                        selectionArgs.add(filter.dataSet);
                    } else {
                        selection.append(" AND " + RawContacts.DATA_SET + " IS NULL");
                    }
                    selection.append(")");
                }
                selection.append("))");
                break;
            }
            default:
                break;
        }
        // Filter types without a case, such as the default and all-accounts types, leave both
        // selection and args null, so every contact of the directory is listed.
        loader.setSelection(selection.length() == 0 ? null : selection.toString());
        loader.setSelectionArgs(selectionArgs.isEmpty() ? null
                : selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    @Override
    protected void bindView(View itemView, int position, Cursor cursor) {
        // bindView passes true only for the clicked row and only while a listener is set; every
        // other row is bound with the panel off.
        super.bindView(itemView, position, cursor);
        ((ContactListItemView) itemView).setContactMenu(
                mOnContactMenuClickListener != null && position == mClickedPosition,
                mOnContactMenuClickListener);
    }

    /** The row whose action panel is open; -1 when none is. */
    public int getClickedPosition() {
        return mClickedPosition;
    }

    /**
     * The value is not checked against the row count, and it takes effect only when rows are next
     * bound, since bindView reads it there.
     */
    public void setClickedPosition(int position) {
        mClickedPosition = position;
    }

    public void resetClickedPosition() {
        mClickedPosition = -1;
    }

    public void setOnContactMenuClickListener(View.OnClickListener listener) {
        mOnContactMenuClickListener = listener;
    }
}
