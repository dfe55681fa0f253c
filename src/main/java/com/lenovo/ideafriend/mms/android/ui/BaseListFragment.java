package com.lenovo.ideafriend.mms.android.ui;

import android.app.ListFragment;

public class BaseListFragment extends ListFragment {
    protected boolean mIsVisible                 = false;
    protected int     mFragmentId                = -1;

    public void setFragmentId (int fragmentId) {
        mFragmentId = fragmentId;
    }

    public int getFragmentId() {
        return mFragmentId;
    }

    public void changeVisibleState (boolean isVisible) {
        mIsVisible = isVisible;
    }

    public boolean getVisibleState () {
        return mIsVisible;
    }

    public int getFragmentContextMentId (int contextMenuId) {
        // Packs the fragment id above four low bits, so menu ids from 0 to 15 stay distinct per
        // fragment. Example: fragment 2, menu 3 gives 35.
        return (mFragmentId << 4) + contextMenuId;
    }

    public int getContextMenuId (int fragmentContextMenuId) {
        // Reverses the packing above; this holds only when the same fragment id is used both ways.
        return fragmentContextMenuId - (mFragmentId << 4);
    }

    public void startCommmand (int command) {
    }

    public interface FragmentStateListener {
        void onFragmentStart();
    }

    /** Set by the messaging home when the list sits in the left pane of the two-pane layout. */
    protected boolean mIsForTwoPane = false;

    public void setAdapterForTwoPane(boolean isForTwoPane) {
        mIsForTwoPane = isForTwoPane;
    }

    /**
     * Back key: a fragment that uses it (for example to leave its edit mode) returns false;
     * true lets the activity go on with its own back handling.
     */
    public boolean onBackPressed() {
        return true;
    }

    /** What the list fragments tell the messaging home (MmsMainActivity). */
    public interface ListUpdateListener {
        void onListUpdate(BaseListFragment fragment, int count);

        void onUnreadMsgCountUpdate(BaseListFragment fragment, int unreadCount);

        void onIsInSearchMode(BaseListFragment fragment, boolean isInSearchMode);

        /** page: 0 left pane full, 1 both panes, 2 right pane full. */
        void onIsEditmode(BaseListFragment fragment, boolean isEditMode, int page);

        void onPullChoiceChangeFragment(int position);

        void onListitemCheckedCountUpdate(BaseListFragment fragment, int size, int checkedCount);
    }
}
