/*
 * Shows the blocked-SMS history table in a list fed by a CursorLoader with id 1, newest first by
 * date_received. A long press starts multi-choice mode, run by ModeCallback. It tracks the
 * selected row ids and checked positions, passes the ids to the adapter and asks the host activity
 * to recolor itself. Delete removes each selected row through the content resolver on a worker
 * thread. Restore broadcasts the selected ids to a receiver in another package. Both paths send
 * message 100 to mHandler, which restarts the loader on the main thread so the list reloads.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.mms.android.MmsConfig;
import com.lenovo.ideafriend.android.util.MessageUtils;
import com.lenovo.ideafriend.common.uicontrol.ActionModeCustomView;
import com.lenovo.ideafriend.spamblocker.provider.SpamBlockerDBHelper;

import java.util.HashSet;

public class SmsBlockerListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {
	private Activity mActivity;
	private SmsBlockerCursorAdapter mAdapter;
	private ListView mListView;
	private boolean mIsSmsEnabled;
	private View mSmsPromoBannerView;
	private ModeCallback mModeCallback = null;
	private ActionModeCustomView mActionModeCustomView=null;
	/**
	 * The handler is bound to the thread that creates the fragment, so restartLoader runs there
	 * even when the delete worker thread posts the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Reload the blocked SMS list
				getLoaderManager().restartLoader(1, null,
						SmsBlockerListFragment.this);
				break;
			default:
				;
			}
		}
	};
	public interface OnSmsBlockerInteractionListener {
	}

	/**
	 * Columns read from the history table. The adapter uses _id as the selection key, and a null
	 * SELECTION returns all rows.
	 */
	public interface SmsBlockerQuery {
		@SuppressLint("InlinedApi")
		static final String[] PROJECTION = new String[] {
				"_id",
				"number",
				"formalized_number",
				"date_received",
				"date_sent",
				"body",
				"read",
				"sub_id",
				"mms_type",
				"push_data", };

		static final String SELECTION = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The adapter starts with no cursor. onLoadFinished supplies one once the query completes.
		mAdapter = new SmsBlockerCursorAdapter(this.getActivity(), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.sms_blocker_fragment,
				container, false);
		mSmsPromoBannerView = fragmentView
				.findViewById(R.id.banner_sms_promo);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		setListAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		// In modal multiple-choice mode, a long press starts an action mode. Every change in a
		// row's checked state is reported to mModeCallback.
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		mModeCallback = new ModeCallback();
		mListView.setMultiChoiceModeListener(mModeCallback);

		// initLoader reuses an existing loader with id 1 if there is one. onCreateLoader runs only
		// when none exists.
		getLoaderManager().initLoader(1, null, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();

		// SmsPromoBanner visibility is set every time

		final boolean isSmsEnabled = MmsConfig.isSmsEnabled(mActivity);
		// mIsSmsEnabled starts false, so the first resume with SMS enabled invalidates the menu.
		// Later resumes invalidate it only when the state flips. The same field enables or
		// disables restore in onPrepareActionMode.
		if (isSmsEnabled != mIsSmsEnabled) {
			mIsSmsEnabled = isSmsEnabled;
			mActivity.invalidateOptionsMenu();
		}

		// The banner is hidden when SMS is enabled or the promo was dismissed. Otherwise it is
		// initialised and shown. This relies on onCreateView having found the banner view.
		if ((isSmsEnabled) || (MmsConfig.isSmsPromoDismissed(mActivity))) {
			mSmsPromoBannerView.setVisibility(View.GONE);
		} else {
			MessageUtils.initSmsPromoBanner(mActivity, mSmsPromoBannerView);
			mSmsPromoBannerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToPosition(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 1 is served. Any other id is logged and gets a null loader.
        if (id == 1) {
            return new CursorLoader(getActivity(),
                    SpamBlockerDBHelper.SpamBlockerDatabase.TableSmsBlockHistory.TABLE_URI,
                    SmsBlockerQuery.PROJECTION,
                    SmsBlockerQuery.SELECTION,
                    null,
                    "date_received DESC");

		} else {
			Log.e("SmsBlockerListFragment",
					"onCreateLoader - incorrect ID provided (" + id + ")");
			return null;
		}
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 1) {
        	if (data != null) {
            	// Changes notified on the table URI make the loader requery on its own.
            	data.setNotificationUri(getActivity().getContentResolver(), SpamBlockerDBHelper.SpamBlockerDatabase.TableSmsBlockHistory.TABLE_URI);
            }
			// swapCursor does not close the previous cursor; the loader owns it and closes it.
			mAdapter.swapCursor(data);
		}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == 1) {
			// Swap in a null Cursor
			mAdapter.swapCursor(null);
		}
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if ((!isVisibleToUser) && (mListView != null)) {
			final int choiceMode = mListView.getChoiceMode();
			// Reapplying the current choice mode makes AbsListView finish any running action mode
			// and clear the checks, so leaving the tab ends multi-select.
			mListView.setChoiceMode(choiceMode);
		}
	}

	public void confirmDeleteThread(HashSet<Integer> rowId) {
		DeleteThreadListener listener = new DeleteThreadListener(rowId);
		// The listener keeps its own reference to the set, so ModeCallback nulling its field when
		// the mode finishes does not empty the set.
		confirmDeleteThreadDialog(listener, false, getActivity());
	}

	public static void confirmDeleteThreadDialog(
			DeleteThreadListener listener,
			boolean deleteAll, Context context) {

		// Back or the negative button just closes the dialog. Only the positive button runs the
		// listener.
		new AlertDialog.Builder(context).setCancelable(true)
				.setPositiveButton(com.lenovo.internal.R.string.delete, listener)
				.setNegativeButton(com.lenovo.internal.R.string.cancel, null)
				.setMessage(R.string.confirm_delete_blocked_sms).show();
	}

	public void confirmRestoreThread(HashSet<Integer> rowId) {
		RestoreThreadListener listener = new RestoreThreadListener(rowId);
		confirmRestoreThreadDialog(listener, false, getActivity());
	}

	public static void confirmRestoreThreadDialog(
			RestoreThreadListener listener,
			boolean deleteAll, Context context) {
		new AlertDialog.Builder(context).setCancelable(true)
				.setPositiveButton(com.lenovo.internal.R.string.delete, listener)
				.setNegativeButton(com.lenovo.internal.R.string.cancel, null)
				.setMessage(R.string.confirm_restore_blocked_sms).show();
	}

	public class RestoreThreadListener implements
			DialogInterface.OnClickListener {
		private final HashSet<Integer> mRowId;

		public RestoreThreadListener(HashSet<Integer> rowId) {
			mRowId = rowId;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// The set is copied into an int[] for the extra. HashSet order is unspecified, so {7,
			// 3} may be sent as [3, 7] or [7, 3].
			int[] ids = new int[mRowId.size()];
			int i = 0;
			for (int id : mRowId) {
				ids[i] = id;
				i++;
			}
			// Ask the messaging app to restore the selected rows
			Intent intent = new Intent();
			// The explicit component means only that receiver gets this broadcast.
			ComponentName comp = new ComponentName("com.android.messaging",
					"com.android.messaging.sms.SpamDataRestoreReceiver");
			intent.setComponent(comp);

			intent.setAction("com.android.messaging.intent.action.RESTORE_SPAMDATA");
			intent.putExtra("IDs", ids);
			mActivity.sendBroadcast(intent);

			// sendBroadcast returns without waiting for the receiver, so the list reload is posted
			// 500 ms later instead of right away.
			mHandler.sendEmptyMessageDelayed(100, 500);
			dialog.dismiss();
		}
	}

	public interface SmsBlockerRestore {
		@SuppressLint("InlinedApi")
		static final String[] PROJECTION = new String[] {
				"_id", "number", "date_received", "date_sent",
				"subject", "body", "read", "service_center",
				"protocol", "sub_id", "error_code",
				"mms_type","push_data" };
	}

	public class DeleteThreadListener implements
			DialogInterface.OnClickListener {
		private final HashSet<Integer> mRowId;

		public DeleteThreadListener(HashSet<Integer> rowId) {
			mRowId = rowId;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int whichButton) {
			// Deletes run off the UI thread, one call per id. For example, {4, 9} gives "_id = 4"
			// then "_id = 9", followed by a single reload message. The dialog is dismissed without
			// waiting for the thread.
			new Thread() {
				public void run() {
					for (Integer id : mRowId) {
						int threadId = id;
						String where = "_id = " + threadId;
						mActivity.getContentResolver().delete(
								SpamBlockerDBHelper.SpamBlockerDatabase.TableSmsBlockHistory.TABLE_URI,
								where, null);
					}
					mHandler.sendEmptyMessage(100);
				}
			}.start();
			dialog.dismiss();
		}
	}
	
    /**
     * Both sets exist only between onCreateActionMode and onDestroyActionMode and are null
     * otherwise. Ids drive row checkmarks; positions drive the selected count.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {
        private HashSet<Integer> mSelectedThreadIds;
        private HashSet<Integer> mCheckedPosition;

    	@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = getActivity().getMenuInflater();
			// Fresh sets on every start mean a new multi-select never inherits an earlier
			// selection.
			mSelectedThreadIds = new HashSet<Integer>();
			mCheckedPosition = new HashSet<Integer>();

			inflater.inflate(R.menu.action_mode_menu, menu);

			mActionModeCustomView = new ActionModeCustomView(getActivity());
			mode.setCustomView(mActionModeCustomView);
			mActionModeCustomView
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_select_all:
								// ListView.setItemChecked reports each row to
								// onItemCheckedStateChanged. Repeats are harmless because
								// setItemChecked below skips unchanged rows. Deselecting all also
								// ends the action mode once no row is checked.
								updateListCheckBoxeState(true);
								break;
							case R.id.menu_deselect_all:
								updateListCheckBoxeState(false);
								break;
							}
							return false;
						}
					});

			((SpamBlockerMainActivity) getActivity())
					.onMultiSelectModeChange(true);
			mAdapter.setActionModeState(true);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			MenuItem RestoreItem = menu.findItem(R.id.menu_restore);
			// Restore is enabled only when SMS is enabled, as last seen in onResume.
			if (!mIsSmsEnabled) {
				RestoreItem.setEnabled(false);
			} else {
				RestoreItem.setEnabled(true);
			}
			return true;
		}

		private int getSelectedCount() {
			// Returns 0 when no action mode is active and the sets are null.
			return mCheckedPosition==null?0:mCheckedPosition.size();
		}

		public void setItemChecked(int position, boolean checked) {
			final ListView listView = mListView;
			// A CursorAdapter returns its cursor moved to that position, so _id is read from the
			// clicked row.
			Cursor cursor = (Cursor) listView.getItemAtPosition(position);
			if ((cursor == null) || (0 == cursor.getCount()))
				return;
			int threadId = cursor.getInt(cursor
					.getColumnIndexOrThrow("_id"));
			// Acts only on a real change. Checking an already-checked row leaves both sets as they
			// are.
			boolean bHasChecked=mSelectedThreadIds.contains(threadId);
			if (bHasChecked!=checked) {
				if (checked) {
					mSelectedThreadIds.add(threadId);
					mCheckedPosition.add(position);
				} else {
					mSelectedThreadIds.remove(threadId);
					mCheckedPosition.remove(position);
				}
				// The same set object is passed each time. The rows show its new contents after
				// notifyDataSetChanged in onItemCheckedStateChanged.
				mAdapter.setSelectThreads(mSelectedThreadIds);
        	}
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_delete:
				// With nothing checked no dialog appears, but the mode finishes either way.
				if (mCheckedPosition.size()>0) {
					confirmDeleteThread(mSelectedThreadIds);
				}
				mode.finish();
				break;
			case R.id.menu_restore:
				if (mCheckedPosition.size()>0) {
					confirmRestoreThread(mSelectedThreadIds);
				}
				mode.finish();
				break;
			}
			return true;
		}

		private void updateListCheckBoxeState(boolean flag) {
			// Loops over every adapter row, not just the visible ones.
			final int N = mAdapter.getCount();
			for (int i = 0; i < N; i++) {
					mListView.setItemChecked(i, flag);
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mSelectedThreadIds = null;
			mCheckedPosition = null;
			// Hides the checkboxes and restores the activity colors and title.
			mAdapter.setActionModeState(false);
			((SpamBlockerMainActivity) getActivity())
					.onMultiSelectModeChange(false);
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// Order matters: update the sets, redraw the rows, then show the count. For example, 2
			// checked of 5 rows passes (5, 2).
			setItemChecked(position, checked);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

			int checkedCount = getSelectedCount();
			if (mActionModeCustomView != null) {
				mActionModeCustomView.setMultiSelectedCount(
						mAdapter.getCount(), checkedCount);
			}
		}
	}
}
