/*
 * Adds multi-select delete to a message list of the messaging home. A subclass supplies
 * getMessageUri and calls setMultiChoiceDelete on its list. ModeCallback then runs the selection:
 * it adds the delete item, reports edit mode and checked counts to the activity's listener, and
 * deletes the checked messages once confirmed. mActionMode is shared with onBackPressed: it is set
 * when a selection starts and cleared when it ends.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lenovo.ideafriend.R;

import java.util.ArrayList;

/**
 * A list of messages of the messaging home (a folder page, the messages of a thread) with the
 * multi-select delete: a delete item that asks, then deletes the checked messages on a thread of
 * its own. The home (a ListUpdateListener) hears of the edit mode (the page given while selecting,
 * both panes after) and of the checked count; the back key ends the selection.
 */
abstract class MessageSelectListFragment extends BaseListFragment {
    private static final int MENU_DELETE = 1;

    protected Activity mActivity;
    protected ActionMode mActionMode;
    protected BaseListFragment.ListUpdateListener mListUpdateListener;

    /** The message of the cursor's row. */
    abstract Uri getMessageUri(Cursor cursor);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The activity need not implement the listener; without one the selection still works, but
        // nothing hears of it.
        if (activity instanceof BaseListFragment.ListUpdateListener) {
            mListUpdateListener = (BaseListFragment.ListUpdateListener) activity;
        }
    }

    @Override
    public boolean onBackPressed() {
        // While selecting, the back key only ends the selection and returns false; with no
        // selection it returns true.
        if (mActionMode != null) {
            mActionMode.finish();
            return false;
        }
        return true;
    }

    /** Checks every row (select all of the multi-select mode). */
    public void setAllItemChecked() {
        // The list exists only once the fragment's view is created, so before that this does
        // nothing.
        if (getView() == null) {
            return;
        }
        ListView listView = getListView();
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, true);
        }
    }

    /** A long press starts the multi-select delete; editPage is the page shown meanwhile. */
    void setMultiChoiceDelete(ListView listView, int editPage) {
        // The modal mode starts the action mode on the first long press and ends it when the last
        // check is cleared.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new ModeCallback(editPage));
    }

    private final class ModeCallback implements AbsListView.MultiChoiceModeListener {
        private final int mEditPage;

        ModeCallback(int editPage) {
            mEditPage = editPage;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so that onBackPressed can end this selection.
            mActionMode = mode;
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
            if (mListUpdateListener != null) {
                mListUpdateListener.onIsEditmode(MessageSelectListFragment.this, true, mEditPage);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is built once in onCreateActionMode, so returning false means no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            if (item.getItemId() != MENU_DELETE) {
                return false;
            }
            // The URIs are collected now, while the cursor rows are still in place; the delete
            // later uses only this list.
            final ArrayList<Uri> uris = new ArrayList<Uri>();
            ListView listView = getListView();
            for (int i = 0; i < listView.getCount(); i++) {
                if (listView.isItemChecked(i)) {
                    // In a cursor-backed list the item at a position is the cursor moved to that
                    // row, so getMessageUri reads that row.
                    Cursor cursor = (Cursor) listView.getItemAtPosition(i);
                    if (cursor != null) {
                        uris.add(getMessageUri(cursor));
                    }
                }
            }
            // With nothing checked there is nothing to confirm, so the selection just ends.
            if (uris.isEmpty()) {
                mode.finish();
                return true;
            }
            final ContentResolver resolver = mActivity.getContentResolver();
            final String threadName = MessageSelectListFragment.this.getClass().getSimpleName()
                    + ".delete";
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.delete)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Each message is deleted through the resolver on a new named thread,
                            // so a long delete runs off the main thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    for (Uri uri : uris) {
                                        resolver.delete(uri, null, null);
                                    }
                                }
                            }, threadName).start();
                            // The selection ends when the delete starts, without waiting for the
                            // thread to finish.
                            mode.finish();
                        }
                    })
                    .show();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared so that the back key no longer counts a selection as open.
            mActionMode = null;
            if (mListUpdateListener != null) {
                mListUpdateListener.onIsEditmode(MessageSelectListFragment.this, false, 1);
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                boolean checked) {
            if (mListUpdateListener != null) {
                // Each change reports the row count and how many are checked now. For example,
                // checking a third row in a list of ten sends 10 and 3.
                ListView listView = getListView();
                mListUpdateListener.onListitemCheckedCountUpdate(MessageSelectListFragment.this,
                        listView.getCount(), listView.getCheckedItemCount());
            }
        }
    }
}
