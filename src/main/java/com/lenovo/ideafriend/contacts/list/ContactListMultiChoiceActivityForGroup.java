/*
 * Lets the user pick contacts to add to a group from two pager tabs: an all-contacts list and a
 * no-group list, each hosted by a MultiContactsDuplicationFragment. The fragments report each
 * check change through addOrDeleteContactList, which keeps the chosen ids in mContactId and each
 * id's SIM index in mSimIndexs, capped at mLimit. Every change refreshes the per-tab select-all
 * flags and the action bar. The pager listener keeps mTapIndex and mFragment pointing at the
 * visible tab, and the select-all and status code read both. Confirming through the context menu
 * posts a handler message that leads to doOkButtonAction, which returns the ids and SIM indices as
 * array extras with RESULT_OK and finishes.
 */
package com.lenovo.ideafriend.contacts.list;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendBaseActivity;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.ideaUI.view.CustomContextMenu;
import com.lenovo.ideafriend.utils.StaticUtility1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as click listener for the select-all action bar button and as callback for the bottom
 * context menu, and onClick tells the two apart by view identity.
 */
public class ContactListMultiChoiceActivityForGroup extends LenovoReaperActivity implements View.OnClickListener,
        CustomContextMenu.OnCustomContextMenuItemClickListener {

    /**
     * Upper bound on selected ids: with 1000 already held, a further add is refused with a toast
     * and returns false.
     */
    int mLimit = 1000;
    //需要添加的联系人ID
    private ArrayList<Long> mContactId;
    /**
     * Extra keys under which doOkButtonAction returns the id array and the matching SIM index
     * array to the caller.
     */
    private static final String resultIntentExtraContactIds = "GroupAddReturnContactId";
    private static final String resultIntentExtraSimindexArray = "GroupAddReturnContactSimIndex";
    /**
     * Maps each selected contact id to the SIM index passed to addOrDeleteContactList; it is
     * updated together with mContactId, so both hold the same ids.
     */
    private Map<Long, Integer> mSimIndexs;
    // 菜单栏
    private CustomContextMenu mCustomContextMenu;
    // 是否达到选择上限
    private boolean mIsMaxSeleced = false;
    // 当前选中的页签序号
    private int mTapIndex = 0;
    /**
     * One entry per pager page, indexed by mTapIndex: true when that tab counts as fully selected,
     * which makes the select-all button act as clear.
     */
    private boolean[] mIsSelectedAll = { false, false };
    /**
     * Per tab, whether the select-all button is enabled; setSelectStatues writes it and
     * updateButtonPanel reads it.
     */
    private boolean[] mIsTabShow = { true, true };
    private final String TAG = "ContactListMultiChoiceActivityForGroup";
    private View mSelectAllButton;
    // 主要的展示页
    private ViewPager mTabPager;
    private TabPagerAdapter mTabPagerAdapter;
    private final TabPagerListener mTabPagerListener = new TabPagerListener();
    private LayoutInflater mLayoutInflater;
    private MultiContactsDuplicationFragment mContactFragment;
    private View mContactFragmentView;
    private MultiContactsDuplicationFragment mNoGroupContactFragment;
    private View mNoGroupContactFragmentView;
    private FragmentManager mFragmentManager;
    /**
     * Fragment of the tab currently shown; onClick ignores every click while it is null.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, so the option is already set when the superclass's
        // onCreate runs.
        getIdeafriendBaseInterface().setDisplayOption(IdeafriendBaseActivity.DISPLAY_IN_MULTI_ACTIVITY, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_picker_for_sms);
        setTitle(R.string.contact_list_choose_contact);

        // Init always returns true, so the activity goes on to build its panel and tabs.
        if (!Init()) {
            finish();
        } else {
            // The button panel is built first so mSelectAllButton and mCustomContextMenu exist
            // before initialize attaches the fragments.
            initButtonPanel();
            initialize(savedInstanceState);
        }
    }

    /**
     * Creates the empty selection containers that addOrDeleteContactList and doOkButtonAction
     * dereference without null checks.
     */
    private boolean Init() {
        mContactId = new ArrayList<Long>();
        mSimIndexs = new HashMap<Long, Integer>();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Finishing here sets no result, so the caller receives the default RESULT_CANCELED.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a single confirm option tagged SAVE_TAG, shows a selected count of zero, and creates
     * the select-all button with the select icon.
     */
    private void initButtonPanel() {
        mCustomContextMenu = (CustomContextMenu) findViewById(R.id.context_menu);
        if (mCustomContextMenu != null) {
            mCustomContextMenu.setVisibility(View.VISIBLE);
            mCustomContextMenu
                    .setOnCustomContextMenuItemClickListener(ContactListMultiChoiceActivityForGroup.this);
        }
        ArrayList<CustomContextMenu.CustomContextOptionItem> options = new ArrayList<CustomContextMenu.CustomContextOptionItem>();
        CustomContextMenu.CustomContextOptionItem item = new CustomContextMenu.CustomContextOptionItem(this,
                R.string.yes, R.drawable.multi_add, true, SAVE_TAG);
        options.add(item);

        if (mCustomContextMenu != null) {
            mCustomContextMenu.setOptions(options);
            mCustomContextMenu.showBasicOptPanel();
        }
        getIdeafriendBaseInterface().setActionBarTitle(
                getString(R.string.selected_item_count, 0));
        // The returned view is kept as mSelectAllButton; onClick compares against this exact
        // reference.
        mSelectAllButton = getIdeafriendBaseInterface().setActionBarButton(
                R.drawable.actionbar_btn_select, "actionbar_btn_select", 0);
        mSelectAllButton.setVisibility(View.VISIBLE);
        mSelectAllButton.setContentDescription(getResources().getString(
                R.string.menu_select_all));
        mSelectAllButton.setOnClickListener(this);
        mSelectAllButton.setEnabled(true);
    }

    /**
     * Redraws the action bar and menu from the current tab's flags. For example, with
     * mIsSelectedAll true for the tab, the cancel icon and the select-none description are shown,
     * so the next press clears the tab.
     */
    private void updateButtonPanel(int size, int selectedCount) {
        if (mIsTabShow[mTapIndex]) {
            mSelectAllButton.setEnabled(true);
        } else {
            mSelectAllButton.setEnabled(false);
        }
        if (mIsSelectedAll[mTapIndex]) {
            getIdeafriendBaseInterface().setActionBarButton(
                    R.drawable.actionbar_btn_cancel, "actionbar_btn_cancel",
                    0);
            mSelectAllButton.setContentDescription(getResources().getString(
                    R.string.menu_select_none));
        } else {
            getIdeafriendBaseInterface().setActionBarButton(
                    R.drawable.actionbar_btn_select, "actionbar_btn_select",
                    0);
            mSelectAllButton.setContentDescription(getResources().getString(
                    R.string.menu_select_all));
        }
        // Both branches show the same title; only the confirm option differs, being enabled once
        // at least one contact is chosen. For example, selectedCount 3 gives a title with 3 and an
        // enabled confirm.
        if (selectedCount <= 0) {
            getIdeafriendBaseInterface().setActionBarTitle(
                    getString(R.string.menu_actionbar_selected_items,
                            selectedCount));
            mCustomContextMenu.setOptionEnable(SAVE_TAG, false);

        } else {

            getIdeafriendBaseInterface().setActionBarTitle(
                    getString(R.string.menu_actionbar_selected_items,
                            selectedCount));
            mCustomContextMenu.setOptionEnable(SAVE_TAG, true);

        }
        // A size of zero overrides the choices above and disables both the confirm option and
        // select-all.
        if (size == 0) {
            mCustomContextMenu.setOptionEnable(SAVE_TAG, false);
            mSelectAllButton.setEnabled(false);
        }
    }

    /**
     * Being final with a constant initializer, this field is a compile-time constant, which lets
     * it serve as a case label in the switch below.
     */
    private final int SAVE_TAG = 1000;

    @Override
    public void onCustomContextMenuItemClickListener(int tag) {
        // Tags other than SAVE_TAG are ignored.
        switch (tag) {
        case SAVE_TAG:
            onOKButtonClick();
            break;
        }
    }

    @Override
    public void onMoreOptionItemClickListener() {
    }

    /** 通过Handler异步执行确定按钮的操作 */
    public void onOKButtonClick() {
        // Message code 1 is handled by mHandler; posting it runs the confirm on a later pass of
        // the handler's message loop instead of inside the menu callback.
        Message message = new Message();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Passing mCustomContextMenu as the view routes onClick to doOkButtonAction.
                onClick(mCustomContextMenu);
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // Without a current fragment neither confirm nor select-all does anything.
        if (mFragment == null) {
            return;
        }
        if (v == mCustomContextMenu) {
            doOkButtonAction();
        } else if (v == mSelectAllButton) {
            doSelectAllButtonAction();
        }

    }

    /** 如果没有选中则提示，否则返回选中的联系人 */
    private void doOkButtonAction() {
        // An empty selection shows a toast and keeps the activity open.
        if (mContactId.size() <= 0) {
            Toast.makeText(this, R.string.multichoice_no_select_alert,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent mIntent = new Intent();
        long[] idArray = new long[mContactId.size()];
        int[] simindexArray = new int[mSimIndexs.size()];
        int i;
        if (mContactId.size() == mSimIndexs.size()) {
            for (i = 0; i < mContactId.size(); i++) {
                idArray[i] = mContactId.get(i);
                long contactId = idArray[i];
                // Slot i of simindexArray holds the SIM index stored for the id at idArray[i], so
                // the two arrays line up in selection order.
                simindexArray[i] = mSimIndexs.get(contactId);
            }
        }
        for (long item : idArray) {
            Log.d(TAG, "result array: item " + item);
        }
        mIntent.putExtra(resultIntentExtraContactIds, idArray);
        mIntent.putExtra(resultIntentExtraSimindexArray, simindexArray);
        // 设置返回的结果
        setResult(RESULT_OK, mIntent);
        // Finishes only after setResult, so the caller receives both arrays.
        finish();
    }

    /**
     * Toggles the current tab. When it is flagged fully selected it asks the fragment to clear,
     * otherwise to select all. It then recomputes the flags from the list view and redraws.
     */
    private void doSelectAllButtonAction() {
        if (mFragment instanceof MultiContactsPickerBaseFragment) {
            MultiContactsPickerBaseFragment fragment = (MultiContactsPickerBaseFragment) mFragment;
            if (mIsSelectedAll[mTapIndex]) {
                fragment.onClearSelect();
            } else {
                fragment.onSelectAll();
            }
        }
        updateButtonPanel();
    }

    /** 当前页面的选择状态 */
    private void setSelectStatues(int allCount) {

        // A non-negative allCount is used as the tab's item count, and a negative one means the
        // count is read from the list adapter. The result is written to the two flag arrays for
        // mTapIndex, and the index is checked against their length.
        if (mTapIndex < mIsSelectedAll.length
                && mFragment instanceof MultiContactsPickerBaseFragment) {
            MultiContactsPickerBaseFragment fragment = (MultiContactsPickerBaseFragment) mFragment;
            // With no list view or adapter yet, the tab is treated as empty: not fully selected
            // and select-all disabled.
            if (fragment.getListView() == null
                    || fragment.getListView().getAdapter() == null) {
                mIsSelectedAll[mTapIndex] = false;
                mIsTabShow[mTapIndex] = false;
                return;
            }

            int itemCount = 0;
            if (allCount >= 0) {
                itemCount = allCount;
            } else {
                itemCount = fragment.getListView().getAdapter().getCount();

            }

            int checkItenCount = fragment.getListView().getCheckedItemCount();
            // Cases: 10 items with 10 checked below the limit gives fully selected and enabled. 10
            // items with 4 checked gives not fully selected and enabled. At the limit, any checked
            // row marks the tab fully selected so the next press clears it, and none checked
            // disables the button.
            if (itemCount <= 0) {
                mIsSelectedAll[mTapIndex] = false;
                mIsTabShow[mTapIndex] = false;
            } else {
                if (mIsMaxSeleced && checkItenCount <= 0) {
                    mIsSelectedAll[mTapIndex] = false;
                    mIsTabShow[mTapIndex] = false;
                } else if (mIsMaxSeleced && checkItenCount > 0) {
                    mIsSelectedAll[mTapIndex] = true;
                    mIsTabShow[mTapIndex] = true;
                } else {
                    boolean isAllSelected = (itemCount == checkItenCount) ? true
                            : false;
                    if (isAllSelected) {
                        mIsSelectedAll[mTapIndex] = true;
                        mIsTabShow[mTapIndex] = true;
                    } else {
                        mIsSelectedAll[mTapIndex] = false;
                        mIsTabShow[mTapIndex] = true;
                    }
                }
            }
        }
    }

    /**
     * 列表删除或添加选中的联系人
     * 
     * @param actionAdd
     *            true 添加，false 删除
     * @return true 有效
     */
    public boolean addOrDeleteContactList(int simIndex, long contactId,
            boolean actionAdd) {
        // Adding below the limit stores the id and SIM index and redraws. At the limit it shows a
        // toast with the limit value appended and returns false after refreshing only the limit
        // flag. Removing always returns true.
        if (actionAdd) {

            if (mContactId.size() >= mLimit) {
                Toast.makeText(
                        this,
                        getString(R.string.multichoice_contacts_limit2)
                                + String.valueOf(mLimit), Toast.LENGTH_SHORT)
                        .show();
                updataSelectStatus();
                return false;
            } else {
                // The duplicate guard keeps the list and map in step; re-adding an id keeps its
                // first SIM index and still returns true.
                if (!mContactId.contains(contactId)) {
                    mContactId.add(contactId);
                    mSimIndexs.put(contactId, simIndex);
                }
                updataSelectStatus();
                updateButtonPanel();
                return true;
            }
        } else {

            // Removing an id that is not held leaves both collections unchanged.
            mContactId.remove(Long.valueOf(contactId));
            if (mSimIndexs.containsKey(contactId)) {
                mSimIndexs.remove(Long.valueOf(contactId));
            }
            updataSelectStatus();
            updateButtonPanel();
            return true;
        }
    }

    /**
     * Sets the limit flag once the list reaches mLimit, for example at 1000 of 1000;
     * setSelectStatues reads it.
     */
    private void updataSelectStatus() {
        if (mContactId.size() >= mLimit) {
            mIsMaxSeleced = true;
        } else {
            mIsMaxSeleced = false;
        }

    }

    /**
     * Recomputes the current tab's flags from its adapter count, then redraws with the current
     * selection size.
     */
    public void updateButtonPanel() {
        setSelectStatues(-1);
        updateButtonPanel(mLimit, mContactId.size());
    }

    /**
     * Same as above, but with an item count supplied by the caller; passing 0 marks the tab empty
     * and disables select-all.
     */
    public void updateButtonPanel(int allCount) {
        setSelectStatues(allCount);
        updateButtonPanel(mLimit, mContactId.size());
    }

    /**
     * Returns the field itself, so callers see later changes and can alter the selection directly.
     */
    public ArrayList<Long> getContactDataList() {

        return mContactId;
    }

    /**
     * Tab 0 is the all-contacts page, given the page order set in initialize.
     */
    public boolean curTapIsContact() {
        return mTapIndex == 0;
    }

    /**
     * Reuses fragments the FragmentManager finds by tag, or creates both. It then builds the two
     * pager pages around container views and attaches any new fragments into those containers.
     */
    private void initialize(Bundle savedState) {
        boolean isNeedNew = false;
        mFragmentManager = getFragmentManager();
        mTabPager = (ViewPager) findViewById(R.id.tab_pager);
        final PagerTabStrip mPagerTabStrip = (PagerTabStrip) findViewById(R.id.tabs);
        mPagerTabStrip.setTabIndicatorColor(getResources().getColor(
                R.color.viewpager_indicator_color));

        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContactFragment = (MultiContactsDuplicationFragment) mFragmentManager
                .findFragmentByTag(TabPagerAdapter.ALL_TAG);
        mNoGroupContactFragment = (MultiContactsDuplicationFragment) mFragmentManager
                .findFragmentByTag(TabPagerAdapter.NO_GROUP_TAG);

        // Only the all-contacts fragment is checked, since both fragments are always created and
        // added together.
        if (mContactFragment == null) {
            isNeedNew = true;
            mContactFragment = new MultiContactsDuplicationFragment();
            mNoGroupContactFragment = new MultiContactsDuplicationFragment();
            Bundle args = new Bundle();
            // The activity's own intent gets the extra flags and goes to the all-contacts
            // fragment. The no-group fragment gets a fresh intent that copies only "fromaccount"
            // and "except" from it.
            Intent intent = getIntent();
            intent.putExtra("toSDCard", true);
            intent.putExtra("GroupAdd", true);
            intent.putExtra("NoGroupContact", false);
            args.putParcelable("intent", intent);

            mContactFragment.setArguments(args);

            Bundle argsNoGroup = new Bundle();
            Intent intentNoGroup = new Intent();

            intentNoGroup.putExtra("fromaccount",
                    (Account) intent.getParcelableExtra("fromaccount"));
            intentNoGroup.putExtra("except", intent.getStringExtra("except"));
            intentNoGroup.putExtra("toSDCard", true);
            intentNoGroup.putExtra("GroupAdd", true);
            intentNoGroup.putExtra("NoGroupContact", true);
            argsNoGroup.putParcelable("intent", intentNoGroup);
            mNoGroupContactFragment.setArguments(argsNoGroup);

        }

        // These settings are applied on every call, whether the fragments are new or were found by
        // tag.
        mContactFragment
                .setIsShowSearchView(true);
        mContactFragment.setBladeViewEnableShowDrawerWindow(false);
        mNoGroupContactFragment
                .setIsShowSearchView(true);
        mNoGroupContactFragment
                .setBladeViewEnableShowDrawerWindow(false);

        // Container views are inflated without attaching and are added to the pager below, before
        // the transaction, so the container ids it names can be found in the activity's views.
        mContactFragmentView = mLayoutInflater.inflate(
                R.layout.contact_detail_about_fragment_container, mTabPager,
                false);
        mNoGroupContactFragmentView = mLayoutInflater
                .inflate(
                        R.layout.lenovo_contact_detail_message_fragment_container,
                        mTabPager, false);

        mTabPagerAdapter = new TabPagerAdapter();
        mViewPages = new ArrayList<ContactListMultiChoiceViewPage>();
        // Page order fixes the tab indexes: 0 is all contacts and 1 is no-group, matching the
        // two-entry flag arrays and curTapIsContact.
        mViewPages.add(new ContactListMultiChoiceViewPage(mContactFragmentView,
                R.string.list_filter_all_accounts, TabPagerAdapter.ALL_TAG));
        mViewPages.add(new ContactListMultiChoiceViewPage(
                mNoGroupContactFragmentView,
                R.string.group_add_no_group_contacts,
                TabPagerAdapter.NO_GROUP_TAG));
        mTabPagerAdapter.setDetailViewPages(mViewPages);
        mTabPagerListener.setDetailViewPagesForPager(mViewPages);
        mTabPager.addView(mContactFragmentView);
        mTabPager.addView(mNoGroupContactFragmentView);

        mTabPager.setAdapter(mTabPagerAdapter);
        mTabPager.setOnPageChangeListener(mTabPagerListener);
        if (isNeedNew) {
            FragmentTransaction transaction = mFragmentManager
                    .beginTransaction();
            transaction
                    .add(R.id.about_fragment_container, mContactFragment,
                            TabPagerAdapter.ALL_TAG);
            transaction.add(R.id.message_fragment_container,
                    mNoGroupContactFragment, TabPagerAdapter.NO_GROUP_TAG);
            // commitAllowingStateLoss lets the commit proceed even after state was saved, and
            // executePendingTransactions runs it at once so the fragments are attached before
            // initialize returns.
            transaction.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
        
        // Starts on the first tab with the all-contacts fragment as current.
        if (savedState == null || mFragment == null) {
            mTapIndex = 0;
            mFragment = mContactFragment;
            StaticUtility1.sendAccessibility(mFragment.getActivity(),
                    this.getString(R.string.display_all_contacts));
        }
    }

    /**
     * The adapter and the page listener hold this same list, so a page removed by destroyItemByTag
     * disappears for both.
     */
    private ArrayList<ContactListMultiChoiceViewPage> mViewPages = new ArrayList<ContactListMultiChoiceViewPage>();

    /**
     * Holds one page's view, title string resource and tag; the adapter and listener read the
     * fields directly.
     */
    public static class ContactListMultiChoiceViewPage {
        private View mView;
        private int mTitleId;
        private String mTag;

        public ContactListMultiChoiceViewPage(View view, int titleStrId,
                String tag) {
            mView = view;
            mTitleId = titleStrId;
            mTag = tag;
        }
    }

    /**
     * Serves prebuilt views instead of creating pages: instantiateItem makes a view visible,
     * destroyItem hides it with GONE, and a hidden view is reported as POSITION_NONE.
     */
    public class TabPagerAdapter extends PagerAdapter {

        private ArrayList<ContactListMultiChoiceViewPage> mDetailViewPages = null;

        public void setDetailViewPages(
                ArrayList<ContactListMultiChoiceViewPage> detailViewPages) {
            mDetailViewPages = detailViewPages;
        }

        /**
         * Used both as the fragment tags in the FragmentManager and as page tags, which is how a
         * page is mapped to its fragment.
         */
        public static final String ALL_TAG = "tab-pager-all";
        public static final String NO_GROUP_TAG = "tab-pager-no-group";
        private static final String TAG = "TabPagerAdapter";

        @Override
        public int getCount() {
            return mDetailViewPages != null ? mDetailViewPages.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // For example, a visible first view returns 0, and the same view after destroyItem set
            // it GONE returns POSITION_NONE.
            if (mDetailViewPages != null) {
                for (int i = 0; i < mDetailViewPages.size(); i++) {
                    View v = mDetailViewPages.get(i).mView;
                    if (v == object && v.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "getItemPosition pos = " + i);
                        return i;
                    }
                }
            }
            Log.d(TAG, "getItemPosition pos = " + "POSITION_NONE");
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Nothing is added to the container here, because initialize already added both views
            // to the pager.
            final View view = mDetailViewPages.get(position).mView;
            view.setVisibility(View.VISIBLE);
            return view;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mDetailViewPages
                    .get(position)
                    .mView
                    .getContext()
                    .getString(
                            mDetailViewPages.get(position).mTitleId);
        }

        /**
         * Removes the first page whose tag matches and notifies the pager; later pages shift down
         * one index for the listener too.
         */
        public void destroyItemByTag(String tag) {
            for (int i = 0; i < mDetailViewPages.size(); i++) {
                if (mDetailViewPages.get(i).mTag.equals(tag)) {
                    mDetailViewPages.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.d(TAG, "destroyItem pos = " + position);

            // The view stays a child of the pager and is only hidden, so instantiateItem can show
            // it again.
            View view = (View) object;

            view.setVisibility(View.GONE);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return (View) object == view;
        }

        /**
         * No pager state is saved, and restoreState ignores whatever it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

    /**
     * On each page selection, sets mTapIndex to the position and mFragment to the fragment
     * matching the page's tag, then calls two methods on the new fragment when it is a
     * MultiContactsPickerBaseFragment.
     */
    private class TabPagerListener implements ViewPager.OnPageChangeListener {

        private ArrayList<ContactListMultiChoiceViewPage> mDetailViewPages = null;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        public void setDetailViewPagesForPager(
                ArrayList<ContactListMultiChoiceViewPage> detailViewPages) {
            mDetailViewPages = detailViewPages;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mTapIndex = position;
            String tag = mDetailViewPages.get(position).mTag;
            if (TabPagerAdapter.ALL_TAG.equals(tag)) {
                mFragment = mContactFragment;
                StaticUtility1.sendAccessibility(mFragment.getActivity(),
                        getString(R.string.display_all_contacts));
            } else if (TabPagerAdapter.NO_GROUP_TAG.equals(tag)) {
                mFragment = mNoGroupContactFragment;
                StaticUtility1.sendAccessibility(mFragment.getActivity(),
                        getString(R.string.group_add_no_group_contacts));
            } else {
                // A page whose tag matches neither constant stops with an exception naming the
                // position.
                throw new IllegalArgumentException("position: " + position);
            }
            if (mFragment instanceof MultiContactsPickerBaseFragment) {
                MultiContactsPickerBaseFragment fragment = (MultiContactsPickerBaseFragment) mFragment;
                fragment.setDefaultSelect();
                fragment.stopBladeView();
            }
        }
    }

    /**
     * Action-bar tab listener: on select it adds its fragment to list_container and sets mFragment
     * and mTapIndex, and on unselect it removes the fragment within the same transaction.
     */
    protected class MyTabsListener implements ActionBar.TabListener {
        private Fragment fragment;

        public MyTabsListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // A null fragment leaves the transaction unchanged but still sets mFragment to null,
            // so onClick then ignores clicks.
            if (this.fragment != null) {
                ft.add(R.id.list_container, this.fragment, null);
            }
            mFragment = this.fragment;
            mTapIndex = tab.getPosition();
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (this.fragment != null) {
                ft.remove(this.fragment);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // User selected the already selected tab. Usually do nothing.
        }
    }
}
