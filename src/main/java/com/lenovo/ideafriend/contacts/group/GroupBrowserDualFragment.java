/*
 * Shows contact groups on a two-pane screen. One side holds a list pane, and the other holds
 * either a group detail pane or an account detail pane, with only one of the two visible at a
 * time. The three panes are child fragments taken from this fragment's layout in onCreateView. The
 * list fragment reports load completion and item clicks through three listener objects, which
 * choose the visible detail container and call the matching load method. A picked group travels as
 * a URI carrying group id, slot id, account name and type, which onGroupListClickForUri unpacks;
 * the SIM id it derives is kept in mSimId and reused when the detail pane asks to edit.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainlayoutListener;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.contacts.LenovoContactsFeature;
import com.lenovo.ideafriend.contacts.model.AccountTypeManager;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSet;
import com.lenovo.ideafriend.contacts.model.AccountWithDataSetEx;
import com.lenovo.ideafriend.contacts.util.Constants;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import java.util.List;

public class GroupBrowserDualFragment extends Fragment implements IdeafriendMainlayoutListener {
    private static final String TAG = "GroupBrowserDualFragment";
    /**
     * Id of the one detail-fragment loader that doFragmentHide destroys.
     */
    private static final int LOADER_METADATA = 0;

    /**
     * Both hold the activity set in onAttach and are cleared in onDetach, so code that can run
     * after detach must check them for null, as the add-button click does.
     */
    Context mContext;
    Activity mParentActivity;

    GroupDetailFragment mGroupDetailFragment;
    GroupAccountDetailFragment mGroupAccountDetailFragment;
    GroupBrowseListFragment mGroupBrowseListFragment;

    /**
     * Created once per fragment instance and handed to the list fragment in onCreateView; the
     * load-finish listener is cleared in onDetach.
     */
    GroupBrowserLoadFinishActionListener mGroupBrowserLoadFinishActionListener = new GroupBrowserLoadFinishActionListener();
    GroupBrowserListItemClickActionListener mGroupBrowserListItemClickActionListener = new GroupBrowserListItemClickActionListener();
    GroupAccountBrowserListItemClickActionListener mGroupAccountBrowserListItemClickActionListener = new GroupAccountBrowserListItemClickActionListener();

    /**
     * The two detail containers are switched between VISIBLE and GONE so that only one shows, and
     * updataDoubleViewWidth sizes all three.
     */
    LinearLayout mGroupBrowseListFragmentContainer;
    LinearLayout mGroupDetailFragmentContainer;
    LinearLayout mGroupAccountDetailFragmentContainer;

    /**
     * SIM id of the group opened last, or -1 when that group has no slot; reset on every group
     * pick and sent with edit requests.
     */
    int mSimId = -1;

    // Layout
    ImageView mContactLine;

    /**
     * Only onEditRequested acts; the other callbacks from the group detail pane are accepted and
     * ignored.
     */
    private final GroupDetailFragment.Listener mFragmentListener = new GroupDetailFragment.Listener() {
        // Slot id from the most recent edit request, -1 until one arrives.
        private int mSlotId = -1;

        @Override
        public void onGroupSizeUpdated(String size) {
        }

        @Override
        public void onGroupTitleUpdated(String title) {

        }

        @Override
        public void onAccountTypeUpdated(String accountTypeString, String dataSet) {
        }

        // Opens the group editor for the shown group. The group id comes from path segment 1 and
        // is rebuilt under CONTACTS_URI_BASE/groups without the account parts, while the slot id
        // and the current mSimId travel as extras. A last segment that is not a number makes
        // parseInt throw NumberFormatException, which nothing here catches.
        @Override
        public void onEditRequested(Uri groupUri) {
            final Intent intent = new Intent();
            intent.setClassName(mParentActivity, "com.lenovo.ideafriend.contacts.group.GroupEditorActivity");
            // The last path segment carries the slot id
            mSlotId = Integer.parseInt(groupUri.getLastPathSegment().toString());
            // Segment 1 holds the group id in URIs of the form groups/<id>/..., the shape built by
            // getGroupUriFromIdAndAccountInfo.
            final String grpId =groupUri.getPathSegments().get(1).toString();
            groupUri = Uri.parse(Constants.CONTACTS_URI_BASE+"/groups").buildUpon().appendPath(grpId).build();
            intent.setData(groupUri);
            intent.setAction(Intent.ACTION_EDIT);
            intent.putExtra("SLOT_ID", mSlotId);
            intent.putExtra("SIM_ID", mSimId);

            StaticUtility1.setActivityIntentInternalComponent(mParentActivity, intent);
            
            // If no activity handles the intent, the exception is swallowed and nothing opens.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }

        @Override
        public void onContactSelected(Uri contactUri) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child panes opt into options menu callbacks separately in onCreateView.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.group_browser_dual_fragment, container, false);

        // The three child fragments come from this fragment's layout through its child fragment
        // manager and must exist there. They are dereferenced without null checks.
        mGroupBrowseListFragment = (GroupBrowseListFragment) getChildFragmentManager().findFragmentById(
                R.id.group_browser_fragment_browser);
        mGroupBrowseListFragment.setHasOptionsMenu(true);
        mGroupBrowseListFragment
                .setOnGroupBrowserLoadFinishActionListener(mGroupBrowserLoadFinishActionListener);
        mGroupBrowseListFragment
                .setGroupBrowseListItemClickListener(mGroupBrowserListItemClickActionListener);
        mGroupBrowseListFragment
                .setAccountItemOnClickListener(mGroupAccountBrowserListItemClickActionListener);

        mGroupDetailFragment = (GroupDetailFragment) getChildFragmentManager().findFragmentById(
                R.id.group_browser_fragment_detail);
        mGroupDetailFragment.setHasOptionsMenu(true);
        mGroupAccountDetailFragment = (GroupAccountDetailFragment) getChildFragmentManager()
                .findFragmentById(R.id.group_browser_fragment_account_detail);
        mGroupAccountDetailFragment.setHasOptionsMenu(true);
        
        mGroupBrowseListFragmentContainer = (LinearLayout) fragmentView
                .findViewById(R.id.dual_group_browse_list_fragment_container);
        mGroupDetailFragmentContainer = (LinearLayout) fragmentView
                .findViewById(R.id.dual_group_browse_fragment_detail_container);
        mGroupAccountDetailFragmentContainer = (LinearLayout) fragmentView
                .findViewById(R.id.dual_group_browse_fragment_account_container);
        mContactLine = (ImageView) fragmentView.findViewById(R.id.contact_line);
        // The divider gets a fixed width from a dimension resource and full height, with all
        // margins cleared.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		(int)getResources().getDimension(R.dimen.multi_panel_divider_width), LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mContactLine.setLayoutParams(lp);
        mGroupDetailFragmentContainer.setPadding(0, 0, 0, 0);
        Log.i("KING","mGroupBrowseListFragmentContainer = "+mGroupBrowseListFragmentContainer);
        // Runs before the view is laid out, so mContactLine.getWidth() still returns 0 and the
        // whole display width is split; onConfigurationChanged repeats the sizing later.
        updataDoubleViewWidth();
        
        return fragmentView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields point to the same activity: mParentActivity is used for intents and SIM
        // lookups, mContext for the account manager.
        mContext = activity;
        mParentActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After these are cleared, the null checks in the tab, intent, save and show/hide methods
        // skip their work.
        mGroupBrowseListFragment = null;
        mGroupDetailFragment = null;
        mGroupAccountDetailFragment = null;
        mGroupBrowserLoadFinishActionListener = null;
        mContext = null;
        mParentActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden keeps its panes hidden; onHiddenChanged shows them once
        // it becomes visible.
        if (!isHidden()) {
            doFragmentShow();
        } else {
            Log.i(TAG, "onResume fragment is hidden!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing differ: hiding also destroys the detail loader, while showing only
        // unhides the panes.
        if (hidden) {
            doFragmentHide();
        } else {
            doFragmentShow();
        }
    }

    private void doFragmentHide() {
        Log.i(TAG, "doFragmentHide");
        if (mGroupDetailFragment != null) {
            // Destroying the loader first stops its callbacks to the detail pane while that pane
            // is hidden.
            mGroupDetailFragment.getLoaderManager().destroyLoader(LOADER_METADATA);
        }
        hideAllFragment();
    }

    private void doFragmentShow() {
        Log.i(TAG, "doFragmentShow");
        showAllFragment();
    }

    private void hideAllFragment() {
        // Every pane present is hidden in a single transaction, so all of them go together; null
        // panes are skipped, and commit only schedules the change.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mGroupBrowseListFragment != null) {
            ft.hide(mGroupBrowseListFragment);
        }

        if (mGroupDetailFragment != null) {
            ft.hide(mGroupDetailFragment);
        }

        if (mGroupAccountDetailFragment != null) {
            ft.hide(mGroupAccountDetailFragment);
        }

        ft.commit();
    }

    private void showAllFragment() {
        // Mirrors hideAllFragment, showing every existing pane in one committed transaction.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mGroupBrowseListFragment != null) {
            ft.show(mGroupBrowseListFragment);
        }

        if (mGroupDetailFragment != null) {
            ft.show(mGroupDetailFragment);
        }

        if (mGroupAccountDetailFragment != null) {
            ft.show(mGroupAccountDetailFragment);
        }

        ft.commit();
    }

    @Override
    public void onTabChanged() {
        Log.i("KING", "onTabChanged run ");
    }

    @Override
    public void onTabUnchanged() {
        // Forwarded to the list pane only; the detail panes are not told.
        if (mGroupBrowseListFragment != null) {
            mGroupBrowseListFragment.onTabUnchanged();
        }
    }

    /**
     * Sets up-navigation, the groups title and an add button in the host's action bar. The casts
     * require the activity to be a LenovoReaperActivity, or they throw ClassCastException.
     */
    @Override
    public void setActionBar() {
        ((LenovoReaperActivity) getActivity()).getIdeafriendBaseInterface().setDisplayOption(
                ActionBar.DISPLAY_HOME_AS_UP, true);
        ((LenovoReaperActivity) getActivity()).getIdeafriendBaseInterface().setActionBarTitle(
                R.string.contactsGroupsLabel);
        View mButtonGroupAdd = ((LenovoReaperActivity) getActivity()).getIdeafriendBaseInterface()
                .setActionBarButton(R.drawable.btn_ideafriend_group_add,
                        "btn_ideafriend_group_add", 1);
        mButtonGroupAdd.setVisibility(View.VISIBLE);
        mButtonGroupAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// mParentActivity is null after onDetach, so a late click does nothing. The editor
            	// starts with ACTION_INSERT and no data URI, which makes it create a new group.
            	if(mParentActivity !=null){
                    final Intent intent = new Intent();
                    intent.setClassName(mParentActivity, "com.lenovo.ideafriend.contacts.group.GroupEditorActivity");
                    intent.setAction(Intent.ACTION_INSERT);

                    StaticUtility1.setActivityIntentInternalComponent(mParentActivity, intent);
                    mParentActivity.startActivity(intent);
            	}
            }
        });
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // Forwarded only to the list pane, and skipped once detached.
        if (mGroupBrowseListFragment != null) {
            mGroupBrowseListFragment.onNewIntent(newIntent);
        }
    }

    /**
     * Does nothing when the fragment or its view is null, and calls setVisibility only when the
     * value would change.
     */
    private void setViewVisibility(Fragment fragment, int visibility) {
        if (fragment != null) {
            View view = fragment.getView();
            int currentVisibility;
            if (view != null) {
                currentVisibility = view.getVisibility();
                if (visibility != currentVisibility) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * True only for an existing view that is VISIBLE; INVISIBLE, GONE, a null fragment and a view
     * not yet created all give false.
     */
    private boolean getViewVisibility(Fragment fragment) {
        View view;
        int visibility;
        boolean isVisible = false;

        if (fragment != null) {
            view = fragment.getView();
            if (view != null) {
                visibility = view.getVisibility();
                isVisible = visibility == View.VISIBLE;
            }
        }

        return isVisible;
    }

    // Appends the slot id of the matching writable account, then the account name and type
    private Uri GroupUriWithAccountInfo(Uri groupUri, String accountName, String accountType) {
        // Matches the writable group accounts by name and type. When several match, the last one
        // wins, and slotId stays -1 when none matches or the match is not an AccountWithDataSetEx.
        // Example: groups/7 with account "a","t" found at slot 1 becomes groups/7/1/a/t, and with
        // no match it becomes groups/7/-1/a/t.
        if (groupUri != null) {
            final List<AccountWithDataSet> accounts = AccountTypeManager.getInstance(mContext)
                    .getGroupWritableAccounts();
            AccountWithDataSet account;
            int index = 0;
            int slotId = -1;
            for (final AccountWithDataSet s : accounts) {
                if (s.name.equals(accountName) && s.type.equals(accountType)) {
                    // index counts loop steps, so accounts.get(index) is the same element as s.
                    account = accounts.get(index);
                    if (account instanceof AccountWithDataSetEx) {
                        slotId = ((AccountWithDataSetEx) account).getSlotId();
                    }
                }
                index++;
            }
            groupUri = groupUri.buildUpon().appendPath(String.valueOf(slotId))
                    .appendPath(accountName).appendPath(accountType).build();
        }

        return groupUri;
    }

    private Uri getGroupUriFromIdAndAccountInfo(long groupId, String accountName, String accountType) {
        Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
        if (accountName != null && accountType != null) {
            groupUri = GroupUriWithAccountInfo(groupUri, accountName, accountType);
        }
        return groupUri;
    }

    /**
     * Unpacks a group URI and loads it into the detail pane, which must already exist since it is
     * used without a null check. A URI with fewer than two path segments throws
     * IndexOutOfBoundsException.
     */
    private void onGroupListClickForUri(Uri groupUri) {
        if (groupUri != null) {
            // Reset first, so a group without a slot never inherits the SIM id of the group opened
            // before it.
            mSimId = -1;
            int slotId = -1;
            String accountType = "";
            String accountName = "";
            List groupUriPathSegments = groupUri.getPathSegments();
            // Segments 0 and 1 (groups and the id) are rebuilt under CONTACTS_URI_BASE, and the
            // optional segments 2, 3 and 4 give slot id, account name and type. Example:
            // groups/7/1/a/t yields slot 1, name "a", type "t", while plain groups/7 leaves slot
            // -1 and both strings empty.
            groupUri = Uri
                    .parse(Constants.CONTACTS_URI_BASE).buildUpon()
                    .appendPath(groupUriPathSegments.get(0).toString())
                    .appendPath(groupUriPathSegments.get(1).toString()).build();
            if(groupUriPathSegments.size()>2){
            	slotId = Integer.parseInt(groupUriPathSegments.get(2).toString());
            }if(groupUriPathSegments.size()>3){
            	accountName = groupUriPathSegments.get(3).toString();
            }if(groupUriPathSegments.size()>4){
            	accountType = groupUriPathSegments.get(4).toString();
            }

            // A slot of -1, which GroupUriWithAccountInfo writes when no account slot was found,
            // skips the SIM lookup and leaves mSimId at -1.
            if (slotId >=0) {
                mSimId = SIMInfoWrapper.getDefault(mParentActivity).getSimIdBySlotId(slotId);
            }

            mGroupDetailFragment.setListener(mFragmentListener);
            mGroupDetailFragment.setShowGroupSourceInActionBar(false);
            mGroupDetailFragment.setQuickContact(true);
            // Account, slot and SIM values are handed over before loadGroup gets the rebuilt URI,
            // which no longer carries them.
            mGroupDetailFragment.loadExtras(accountType, slotId, mSimId, accountName);
            mGroupDetailFragment.loadGroup(groupUri);
            mGroupDetailFragment.closeActivityAfterDelete(false);
        }
    }

    /**
     * Loads the group at a list position into the detail pane. Positions at or beyond the adapter
     * count fall back to 0: with 3 items, position 5 loads item 0 and position 2 loads item 2.
     * Negative positions are passed on unchanged.
     */
    private void onActionClickGroupBrowserItem(int position) {
        if (mGroupDetailFragment != null) {
            GroupBrowseListAdapter adapter = mGroupBrowseListFragment.getGroupBrowserListAdapter();
            if (adapter != null) {
                int index = 0;
                int adapterItemCount = adapter.getCount();
                if (position < adapterItemCount) {
                    index = position;
                }
                GroupListItem gli = adapter.getItem(index);
                if (gli != null) {
                    Uri groupUri = getGroupUriFromIdAndAccountInfo(gli.getGroupId(),
                            gli.getAccountName(), gli.getAccountType());
                    onGroupListClickForUri(groupUri);
                }
            }
        }
    }

    /**
     * Shows an account's groups in the account pane, and does nothing when that pane is absent.
     */
    private void onAccountGroupListClick(String accountName, String accountType, String accountDataSet) {
        if (mGroupAccountDetailFragment != null) {
            mGroupAccountDetailFragment.setQuickContact(true);
            mGroupAccountDetailFragment.loadGroup(accountName, accountType, accountDataSet, null);
        }
    }

    /**
     * Reads the account from the adapter's cursor at the position, taking the name from column 1,
     * the type from column 2 and the data set from column 5. A null or closed cursor leaves the
     * account pane as it was, and the position is not range-checked here.
     */
    private void onActionClickAccountGroupBrowserItem(int position) {
        if (mGroupAccountDetailFragment != null) {
            GroupAccountBroswerListAdapter adapter = mGroupBrowseListFragment
                    .getAccountGroupBrowserListAdapter();
            if (adapter != null) {
                adapter.getCount();
                Cursor cursor = (Cursor)adapter.getItem(position);
                if (cursor != null && !cursor.isClosed()) {
                	String accountName = cursor.getString(1);
                	String accountType = cursor.getString(2);
                	String accountDataSet = cursor.getString(5);
                	onAccountGroupListClick(accountName, accountType, accountDataSet);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list pane writes its state into the same bundle before this fragment's own state is
        // saved.
        if (mGroupBrowseListFragment != null) {
            mGroupBrowseListFragment.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false once detached, so the menu item falls through to other handlers.
        return (mGroupBrowseListFragment != null && mGroupBrowseListFragment.onContextItemSelected(item));
    }

    /**
     * Public listener that the list pane calls after its lists load; it drives the first selection
     * shown in the detail panes.
     */
    public final class GroupBrowserLoadFinishActionListener implements
            GroupBrowseListFragment.OnGroupBrowserLoadFinishActionListener {

        /**
         * When both lists are empty, both detail containers are hidden. When exactly one is empty,
         * the other one shows, and when neither is empty, isGroupDetail chooses. The chosen pane
         * then loads groupListIndex or accoutGroupListIndex. Example: groups present, accounts
         * empty and index 4 show the group container and load group 4, or group 0 if the list has
         * fewer than five.
         */
        @Override
        public void onGroupBrowserListLoadFinish(boolean isGroupEmpty, boolean isAccountGroupEmtpy,
                boolean isGroupDetail, int groupListIndex, int accoutGroupListIndex) {
            boolean showGroup = false;
            boolean showAccountGroup = false;
            if (isGroupEmpty && isAccountGroupEmtpy) {
                // Show nothing!
                if (mGroupDetailFragmentContainer != null
                        && mGroupAccountDetailFragmentContainer != null) {
                    mGroupDetailFragmentContainer.setVisibility(View.GONE);
                    mGroupAccountDetailFragmentContainer.setVisibility(View.GONE);
                }
            } else if (isGroupEmpty && !isAccountGroupEmtpy) {
                // Group details is empty
                if (mGroupDetailFragmentContainer != null
                        && mGroupAccountDetailFragmentContainer != null) {
                    mGroupDetailFragmentContainer.setVisibility(View.GONE);
                    mGroupAccountDetailFragmentContainer.setVisibility(View.VISIBLE);
                }
                showAccountGroup = true;
            } else if (!isGroupEmpty && isAccountGroupEmtpy) {
                // Group account details is empty
                if (mGroupDetailFragmentContainer != null
                        && mGroupAccountDetailFragmentContainer != null) {
                    mGroupDetailFragmentContainer.setVisibility(View.VISIBLE);
                    mGroupAccountDetailFragmentContainer.setVisibility(View.GONE);
                }
                showGroup = true;
            } else {
                // Not empty
                if (isGroupDetail) {
                    // show group
                    if (mGroupDetailFragmentContainer != null
                            && mGroupAccountDetailFragmentContainer != null) {
                        mGroupDetailFragmentContainer.setVisibility(View.VISIBLE);
                        mGroupAccountDetailFragmentContainer.setVisibility(View.GONE);
                    }
                    showGroup = true;
                } else {
                    // show account group
                    if (mGroupDetailFragmentContainer != null
                            && mGroupAccountDetailFragmentContainer != null) {
                        mGroupDetailFragmentContainer.setVisibility(View.GONE);
                        mGroupAccountDetailFragmentContainer.setVisibility(View.VISIBLE);
                    }
                    showAccountGroup = true;
                }

            }
            // Loading runs even when a null container stopped the visibility switch; with both
            // lists empty, nothing loads.
            if (showGroup) {
                onActionClickGroupBrowserItem(groupListIndex);
            }

            if (showAccountGroup) {
                onActionClickAccountGroupBrowserItem(accoutGroupListIndex);
            }
        }

    }

    private final class GroupBrowserListItemClickActionListener implements
            GroupBrowseListFragment.OnGroupBrowserListItemActionListener {

        /**
         * For a clicked group, shows the group container, clears any search text left in the group
         * detail pane, then loads the clicked URI; the position is not used.
         */
        @Override
        public void onViewGroupAction(int postion, Uri groupUri) {
            if (mGroupAccountDetailFragmentContainer != null
                    && mGroupDetailFragmentContainer != null) {
                mGroupDetailFragmentContainer.setVisibility(View.VISIBLE);
                mGroupAccountDetailFragmentContainer.setVisibility(View.GONE);
            }
            if (mGroupDetailFragment != null) {
                Editable oQueryString = mGroupDetailFragment.getSearchView().getEditText()
                        .getText();
                // The search box is cleared only when it holds text, so an empty box is left
                // untouched.
                if (!TextUtils.isEmpty(oQueryString)) {
                    mGroupDetailFragment.getSearchView().clearEditText();
                }
            }
            onGroupListClickForUri(groupUri);
        }

    }

    private final class GroupAccountBrowserListItemClickActionListener implements
            GroupBrowseListFragment.OnGroupAccountBrowserActionListener {

        /**
         * For a clicked account, shows the account container and clears the account pane's search
         * box unconditionally before loading that account; the position is ignored.
         */
        @Override
        public void onViewGroupAction(int postion, String accountName, String accountType,
                String accountDataset) {
            if (mGroupAccountDetailFragmentContainer != null
                    && mGroupDetailFragmentContainer != null) {
                mGroupDetailFragmentContainer.setVisibility(View.GONE);
                mGroupAccountDetailFragmentContainer.setVisibility(View.VISIBLE);
            }
            if (mGroupAccountDetailFragment != null) {
                mGroupAccountDetailFragment.getSearchView().clearEditText();
            }
            onAccountGroupListClick(accountName, accountType, accountDataset);
        }

    }

    @Override
    public void onTabHide() {
        Log.i("KING", "onTabHide run ");
    }

	/**
	 * Returning false leaves the back key unhandled by this fragment.
	 */
	@Override
	public boolean onBackKeyPress() {
		return false;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-splits the pane widths for the new orientation, using the divider's width as measured
        // by then.
        updataDoubleViewWidth();
    }

    // Landscape gives the list a third of the width, portrait half; the detail panes take the rest
    private void updataDoubleViewWidth() {
        // Applies only when CONTACT_LANDSCAPE is set; otherwise the widths from the layout stay.
        // Example: a 1280 px landscape display with a 2 px divider gives the list (1280-2)/3 = 426
        // and the detail pane 1280-2-426 = 852, while a 720 px portrait display gives 359 and 359.
        // Integer division puts any remainder into the detail width.
        if (LenovoContactsFeature.CONTACT_LANDSCAPE) {
            // The width is the whole display's width in pixels, not this fragment's.
            int mScrWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int contactLineWidth = 0;
            if (mContactLine != null) {
                contactLineWidth = mContactLine.getWidth();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams LayoutLeft = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                LayoutLeft.width = (mScrWidth - contactLineWidth) / 3;
                if (mGroupBrowseListFragmentContainer != null) {
                    mGroupBrowseListFragmentContainer.setLayoutParams(LayoutLeft);
                }

                LinearLayout.LayoutParams LayoutRight = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                LayoutRight.width = (mScrWidth - contactLineWidth - LayoutLeft.width);
                if (mGroupDetailFragmentContainer != null) {
                    mGroupDetailFragmentContainer.setLayoutParams(LayoutRight);
                }
                // Both detail containers share one LayoutParams object and width, since only one
                // of them is visible at a time.
                if (mGroupAccountDetailFragmentContainer != null)
                    mGroupAccountDetailFragmentContainer.setLayoutParams(LayoutRight);
            } else {
                LinearLayout.LayoutParams LayoutLeft = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                LayoutLeft.width = (mScrWidth - contactLineWidth) / 2;
                if (mGroupBrowseListFragmentContainer != null) {
                    mGroupBrowseListFragmentContainer.setLayoutParams(LayoutLeft);
                }
                LinearLayout.LayoutParams LayoutRight = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                LayoutRight.width = (mScrWidth - contactLineWidth - LayoutLeft.width);
                if (mGroupDetailFragmentContainer != null) {
                    mGroupDetailFragmentContainer.setLayoutParams(LayoutRight);
                }
                if (mGroupAccountDetailFragmentContainer != null)
                    mGroupAccountDetailFragmentContainer.setLayoutParams(LayoutRight);
            }
        }
    }

}
