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
 * The multi-select delete of a list of messages (a folder page, the messages of a thread): a delete
 * item that asks, then deletes the checked messages on a thread of its own. The messaging home
 * hears of the edit mode (editPage while selecting, both panes after) and of the checked count.
 */
abstract class MessageDeleteModeCallback implements AbsListView.MultiChoiceModeListener {
    private static final int MENU_DELETE = 1;

    private final BaseListFragment mFragment;
    private final BaseListFragment.ListUpdateListener mListUpdateListener;
    private final int mEditPage;

    MessageDeleteModeCallback(BaseListFragment fragment,
            BaseListFragment.ListUpdateListener listUpdateListener, int editPage) {
        mFragment = fragment;
        mListUpdateListener = listUpdateListener;
        mEditPage = editPage;
    }

    /** The message of the cursor's row. */
    abstract Uri getMessageUri(Cursor cursor);

    /** The selection started (mode) or ended (null). */
    abstract void setActionMode(ActionMode mode);

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        setActionMode(mode);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
        if (mListUpdateListener != null) {
            mListUpdateListener.onIsEditmode(mFragment, true, mEditPage);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        if (item.getItemId() != MENU_DELETE) {
            return false;
        }
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        ListView listView = mFragment.getListView();
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.isItemChecked(i)) {
                Cursor cursor = (Cursor) listView.getItemAtPosition(i);
                if (cursor != null) {
                    uris.add(getMessageUri(cursor));
                }
            }
        }
        if (uris.isEmpty()) {
            mode.finish();
            return true;
        }
        Activity activity = mFragment.getActivity();
        final ContentResolver resolver = activity.getContentResolver();
        final String threadName = mFragment.getClass().getSimpleName() + ".delete";
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            public void run() {
                                for (Uri uri : uris) {
                                    resolver.delete(uri, null, null);
                                }
                            }
                        }, threadName).start();
                        mode.finish();
                    }
                })
                .show();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        setActionMode(null);
        if (mListUpdateListener != null) {
            mListUpdateListener.onIsEditmode(mFragment, false, 1);
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
            boolean checked) {
        if (mListUpdateListener != null) {
            ListView listView = mFragment.getListView();
            mListUpdateListener.onListitemCheckedCountUpdate(mFragment, listView.getCount(),
                    listView.getCheckedItemCount());
        }
    }
}
