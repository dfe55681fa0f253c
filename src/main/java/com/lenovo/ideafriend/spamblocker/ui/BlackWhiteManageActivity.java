/*
 * Hosts the blacklist and the whitelist as two pager tabs and adds entries to whichever list is
 * showing. The pager built in onCreate holds one BlackWhiteListFragment per mode, in mode order,
 * so a mode value doubles as the tab and page position, and currentMode reads the mode back from
 * the pager. Adding starts in showBlackWhitePickerDialog: the first choice opens
 * EditBlackWhiteActivity with the mode, and the other picks a phone contact. The picked contact
 * arrives in onActivityResult and is handed to SpamBlockerSuperHelper. onMultiSelectModeChange
 * recolours the bars when a list enters or leaves multi-select.
 */
package com.lenovo.ideafriend.spamblocker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toolbar;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.common.uicontrol.IdeafriendViewPager;
import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;
import com.lenovo.ideafriend.spamblocker.data.BlackWhiteData;

import lenovo.support.design.widget.TabLayout;
import lenovo.support.v7.app.FragmentPagerAdapter;

/**
 * The black list and the white list, one tab each (BlackWhiteListFragment of each mode). The add
 * button of a list asks how to add: typed in (EditBlackWhiteActivity) or picked from the contacts.
 */
public class BlackWhiteManageActivity extends Activity implements TabLayout.OnTabSelectedListener {
    /** The list modes; also the loader ids of the lists (0 black, 1 white). */
    public static final int BLACK_LIST_MODE = 0;
    public static final int WHITE_LIST_MODE = 1;

    /**
     * The request code that onActivityResult checks to tell the contact pick apart from other
     * results.
     */
    private static final int REQUEST_PICK_CONTACT = 1;
    /** A blacklisted number blocks calls and SMS unless the user narrows it. */
    private static final int BLOCK_ALL = 2;

    private TabLayout mTabLayout;
    private IdeafriendViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spamblocker_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        mViewPager = (IdeafriendViewPager) findViewById(R.id.pager);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            // Both fragments are created once with the adapter. Their array order must match the
            // mode values, because positions 0 and 1 are used as modes.
            private final Fragment[] mLists = new Fragment[] {
                    new BlackWhiteListFragment(BLACK_LIST_MODE),
                    new BlackWhiteListFragment(WHITE_LIST_MODE) };

            @Override
            public Fragment getItem(int position) {
                return mLists[position];
            }

            @Override
            public int getCount() {
                return mLists.length;
            }
        });
        // Creates the tabs from the pager's two pages; the next two lines then title them by
        // position.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.getTabAt(BLACK_LIST_MODE).setText(R.string.blacklist_tab_title);
        mTabLayout.getTabAt(WHITE_LIST_MODE).setText(R.string.whitelist_tab_title);
        mTabLayout.setOnTabSelectedListener(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.black_white_manage_title);
    }

    private int currentMode() {
        // Any position other than 1 counts as the blacklist, e.g. page 0 gives BLACK_LIST_MODE.
        return mViewPager.getCurrentItem() == 1 ? WHITE_LIST_MODE : BLACK_LIST_MODE;
    }

    /**
     * Asks how to add to the list shown: typed in, or a contact's number.
     */
    public void showBlackWhitePickerDialog() {
        new AlertDialog.Builder(this)
                .setTitle(currentMode() == BLACK_LIST_MODE ? R.string.blacklist_tab_title
                        : R.string.whitelist_tab_title)
                .setItems(R.array.black_white_add_ways, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 of black_white_add_ways is the typed-in choice; any other index
                        // picks a contact.
                        if (which == 0) {
                            Intent it = new Intent(BlackWhiteManageActivity.this,
                                    EditBlackWhiteActivity.class);
                            // The mode is read when the item is tapped, not when the dialog was
                            // built.
                            it.putExtra("block_mode", currentMode());
                            startActivity(it);
                        } else {
                            // Picking from Phone.CONTENT_URI returns the uri of one phone data
                            // row, which onActivityResult then queries for its name and number.
                            Intent it = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
                            startActivityForResult(it, REQUEST_PICK_CONTACT);
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without a uri.
        if (requestCode != REQUEST_PICK_CONTACT || resultCode != RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Uri picked = data.getData();
        Cursor c = getContentResolver().query(picked,
                new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
        if (c == null) {
            return;
        }
        try {
            // Column 0 is DISPLAY_NAME and column 1 is NUMBER, matching the projection. A row with
            // an empty number adds nothing.
            if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(1))) {
                BlackWhiteData item = new BlackWhiteData();
                item.itemName = c.getString(0);
                item.itemNumber = c.getString(1);
                // The list is the one showing when the result arrives. itemId is not set and stays
                // 0.
                item.isBlack = (currentMode() == BLACK_LIST_MODE);
                // A picked contact is added with block type 2, blocking both calls and SMS.
                item.blockType = BLOCK_ALL;
                SpamBlockerSuperHelper.fillBlackWhiteList(this, item);
            }
        } finally {
            // Closed in finally, so an exception while reading the row still releases the cursor.
            c.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager on the tapped tab's position.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Multi-select darkens the tab bar, the status bar and the action bar and hides the title and
     * the up arrow.
     */
    public void onMultiSelectModeChange(boolean isMultiSelectMode) {
        // The darker shade marks multi-select. Leaving multi-select returns the tab bar, status
        // bar and action bar to darktheme_primary_dark together.
        int color = getResources().getColor(isMultiSelectMode
                ? com.lenovo.internal.R.color.darktheme_primary_darker
                : com.lenovo.internal.R.color.darktheme_primary_dark);
        mTabLayout.setBackgroundColor(color);
        getWindow().setStatusBarColor(color);
        getActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getActionBar().setDisplayShowTitleEnabled(!isMultiSelectMode);
        getActionBar().setDisplayHomeAsUpEnabled(!isMultiSelectMode);
    }
}
