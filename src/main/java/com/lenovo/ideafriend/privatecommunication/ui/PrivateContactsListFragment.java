/*
 * Shows the private number table through a CursorLoader that is restarted on every resume, so
 * coming back from the edit screen reloads the list. The adapter starts with no cursor, gets each
 * loaded cursor through changeCursor and gets null on a loader reset. A row click passes the row
 * id to the edit screen. The single context menu item reads the PrivateData tag of the pressed row
 * view and removes that number on a new background thread.
 */
package com.lenovo.ideafriend.privatecommunication.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.privatecommunication.PrivateSpaceSuperHelper;
import com.lenovo.ideafriend.privatecommunication.data.PrivateData;
import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceDBHelper;

import java.util.ArrayList;

/**
 * The list of private contacts (private_person, sorted by name). A click opens the row in
 * EditPrivateContactsActivity; the long-press menu removes the number from the private list,
 * which also clears the private flag of its conversations.
 */
public class PrivateContactsListFragment extends ListFragment {

    /* Projection of the private number queries, as PrivateData.fromCursor reads it */
    public interface PrivateDataQuery {
        /**
         * This fragment's loader also uses this projection, so its cursor rows carry exactly these
         * five columns in this order.
         */
        public static final String[] PRIVATE_FILTER_PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "formalized_number",
                "add_date",
        };
    }

    /**
     * This is the only menu item the fragment adds; any other id is left to the superclass.
     */
    private static final int MENU_REMOVE = 1;

    private PrivateContactsListAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.private_contacts_empty));
        // The adapter starts without a cursor; rows arrive in onLoadFinished.
        mAdapter = new PrivateContactsListAdapter(getActivity(), null);
        setListAdapter(mAdapter);
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader drops any earlier load, so the table is queried again each time the
        // fragment comes back to the front.
        getLoaderManager().restartLoader(0, null, mLoaderListener);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), EditPrivateContactsActivity.class);
        // The row id is cast to int and sent as an int extra; an id beyond the int range would
        // wrap.
        intent.putExtra("extra_private_contacts_item_id", (int) id);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_REMOVE, 0, R.string.delete_label_ok);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_REMOVE) {
            return super.onContextItemSelected(item);
        }
        // A row whose view tag is not a PrivateData is ignored, yet true is still returned, so the
        // menu event ends here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Object tag = info.targetView.getTag();
        if (tag instanceof PrivateData) {
            final ArrayList<String> numbers = new ArrayList<String>();
            numbers.add(((PrivateData) tag).itemNumber);
            // The removal runs on its own thread so the database work stays off the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    PrivateSpaceSuperHelper.removeFromPrivatelist(getActivity(), numbers);
                }
            }).start();
        }
        return true;
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getActivity());
            // No selection is set, so every private number is loaded, ordered by name.
            loader.setUri(PrivateSpaceDBHelper.PrivateSpaceDatabase.TablePrivateNumber.TABLE_URI);
            loader.setProjection(PrivateDataQuery.PRIVATE_FILTER_PROJECTION);
            loader.setSortOrder("name ASC");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mAdapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Leaves the adapter with no cursor once the loader's data is no longer valid.
            mAdapter.changeCursor(null);
        }
    };
}
