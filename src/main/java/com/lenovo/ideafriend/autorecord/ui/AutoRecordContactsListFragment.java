/*
 * Lists the recorded numbers from the autorecord number table, with a name line and a number line
 * per row. The loader callbacks fill a SimpleCursorAdapter each time the fragment resumes. A row's
 * _id travels to the edit screen on click. On long-press, the row's number is removed on a
 * background thread through AutoRecordSuperHelper.
 */
package com.lenovo.ideafriend.autorecord.ui;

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
import android.widget.SimpleCursorAdapter;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.autorecord.AutoRecordSuperHelper;
import com.lenovo.ideafriend.autorecord.provider.AutoRecordDBHelper;

import java.util.ArrayList;

/**
 * The list of numbers whose calls are recorded (autorecord_person, sorted by name). A click opens
 * the row in EditAutoRecordContactsActivity; the long-press menu removes the number.
 */
public class AutoRecordContactsListFragment extends ListFragment {

    /* Projection of the auto record number queries, as AutoRecordData.fromCursor reads it */
    public interface AutoRecordDataQuery {
        /**
         * "_id" is needed because CursorAdapter requires that column, and it becomes the id that
         * onListItemClick receives.
         */
        public static final String[] AUTO_RECORD_FILTER_PROJECTION = new String[] {
                "_id",
                "name",
                "number",
                "formalized_number",
                "add_date",
        };
    }

    private static final int MENU_REMOVE = 1;

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.auto_record_contacts_empty));
        // The adapter starts with no cursor and flags 0, so it neither requeries nor observes by
        // itself; only the loader supplies cursors. "name" maps to text1 and "number" maps to
        // text2.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[] { "name", "number" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        setListAdapter(mAdapter);
        // Without this, a long-press would never reach onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader rather than initLoader, so every return to the screen (for example, back
        // from the edit screen) runs a fresh query.
        getLoaderManager().restartLoader(0, null, mLoaderListener);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), EditAutoRecordContactsActivity.class);
        // The row's _id from the projection, narrowed to int.
        intent.putExtra("extra_auto_record_contacts_item_id", (int) id);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_REMOVE, 0, R.string.delete_label_ok);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any other menu item is left to the default handling.
        if (item.getItemId() != MENU_REMOVE) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // CursorAdapter.getItem moves the shared cursor to that row and returns it, so the number
        // is read right away, before anything else moves the cursor.
        Cursor cursor = (Cursor) mAdapter.getItem(info.position);
        if (cursor != null) {
            final ArrayList<String> numbers = new ArrayList<String>();
            numbers.add(cursor.getString(cursor.getColumnIndexOrThrow("number")));
            // The number is copied into its own list first, so the background removal never
            // touches the adapter's cursor. The database work stays off the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    AutoRecordSuperHelper.removeFromAutoRecordlist(getActivity(), numbers);
                }
            }).start();
        }
        // Returns true so the remove item counts as handled.
        return true;
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getActivity());
            loader.setUri(AutoRecordDBHelper.AutoRecordDatabase.TableAutoRecordNumber.TABLE_URI);
            loader.setProjection(AutoRecordDataQuery.AUTO_RECORD_FILTER_PROJECTION);
            loader.setSortOrder("name ASC");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            mAdapter.changeCursor(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor when the loader's data is reset, so the list no longer
            // refers to it.
            mAdapter.changeCursor(null);
        }
    };
}
