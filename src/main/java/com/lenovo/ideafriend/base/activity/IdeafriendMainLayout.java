/*
 * Builds the main screen as a custom view group: a status-bar inset at the top, an optional custom
 * action bar, a FrameLayout that hosts one fragment per tab, and a bottom tab bar of draggable tab
 * views (plus a square option-menu button on tablets). A tab click posts a message to a Handler,
 * which calls setCurrentTab. That method hides the previous tab's fragment and shows, finds or
 * creates the new one in a single FragmentTransaction, then swaps the tab icons and text colors.
 * The same alias strings (for example ".alias.PeopleActivity") serve as view tags, fragment tags
 * and keys of the icon and text maps. The surrounding activity must be an IdeafriendMainActivity,
 * because several methods cast the context to it.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.calllog.CallLogDualFragment;
import com.lenovo.ideafriend.call.calllog.CallLogFragment;
import com.lenovo.ideafriend.call.dialpad.DialpadFragment;
import com.lenovo.ideafriend.contacts.group.GroupBrowseListFragment;
import com.lenovo.ideafriend.contacts.group.GroupBrowserDualFragment;
import com.lenovo.ideafriend.contacts.list.ContactsGroupListFragment;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingViewGroup;
import com.lenovo.ideafriend.ideaUI.view.DragLayer;
import com.lenovo.ideafriend.ideaUI.view.DropTargetTextView;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.LoadMethod;
import com.lenovo.yellowpage.activities.mainactivity.YPMainFragment;

import java.io.PrintWriter;
import java.util.HashMap;

public class IdeafriendMainLayout extends SlidingViewGroup {
    /**
     * View id given to the fragment FrameLayout; every show* method adds newly created fragments
     * into the container with this id.
     */
    public static final int FRAGMENT_CONTAINER_ID = 14540037;
    /**
     * Color resources handed to the status-bar background call: the dark one is used for every tab
     * except the dial tab, which uses the light one.
     */
    private static final int sActionbarDark = R.color.theme_actionbar_bg;
    private static final int sActionbarLight = R.color.theme_actionbar_white_bg;
    private Context mContext;
    private final Resources mResources;
    private int mScreenWidthInPixel = 0;
    private int mScreenHeightInPixel = 0;
    /**
     * Width of one tab slot and the x position of the first slot. Both are computed in
     * initailTabWidth; on phones tabOffset is never assigned and stays 0.
     */
    private int tabWidth = 0;
    private int tabOffset = 0;
    private int mOptionMenuLength = 0;
    private TextView mOptionMenu;
    /**
     * Fixed pixel heights of the bottom tab bar and of the custom action bar; the fragment area is
     * sized by subtracting them.
     */
    private int heightOfGroupContainer = 0;
    private int heightOfCustomActionbar = 0;
    private FrameLayout mFragmentContainer;
    private View mCustomActionbarView = null;
    private TabContainer mTabContainer;
    /**
     * Alias string of the selected tab. It is null until the first setCurrentTab or setCurrentTab2
     * call.
     */
    private String mCurrentTabTag = null;
    private int offsetOfTabIcon = 0;
    private int textUnselectedColor;
    private int textSelecedColor;
    private FragmentManager fManager = null;
    /**
     * Icon and label lookups keyed by tab alias. The selected-icon map can gain entries later
     * through getSelectedTabImage.
     */
    private HashMap<String, Drawable> tabImageUnselectedList;
    private HashMap<String, Drawable> tabImageSelectedList;
    private HashMap<String, String> tabTextList;
    private int mIconTextSize;
    private onTabContainerClickListenr mTabContainerClickListenr;
    private onTabContainerLongClickListenr mTabContainerLongClickListenr;
    private Fragment mContactListFragment;
    private Fragment mDialpadFragment;
    private Fragment mCalllogFragment;
    private Fragment mYellowPageFragment;
    private Fragment mGroupFragment;
    private DropTargetTextView mDialTab;
    private DropTargetTextView mCalllogTab;
    private DropTargetTextView mContactTab;
    private DropTargetTextView mYellowPageTab;

    /**
     * Gate checked by the tab click listener: while false, clicks do not switch tabs. It is set
     * back to true on configuration change and in hideAllFragmentOnResume, or set through
     * setmIsChangeTab.
     */
    private boolean mIsChangeTab = true;

    /**
     * Last background color applied by changeStatusbarBackground. It starts dark, so a first call
     * for a non-dial tab makes no reflective call.
     */
    private int mActionBarColor = sActionbarDark;

    private int mIconPadding;

    /**
     * Top inset from fitSystemWindows; every child is placed below it.
     */
    private int mStatusBarHeight;

    /**
     * Tab bar that holds the tab views and registers each of them as a drop target of the
     * DragLayer, so that tabs can be long-pressed and dragged. Each tab's horizontal slot is
     * derived from the packed value field.
     */
    private class TabContainer extends DragLayer {

        public TabContainer(Context context) {
            super(context);
            initialization();
        }

        /**
         * Packed tab-order value. It is either read from preferences or built up through
         * MainLayoutTabMethod.setLayoutPosition, and each tab's getPositionTag(value) turns it
         * into that tab's slot index in onLayout.
         */
        int value = 0;

        /**
         * Decides whether the default tab order must be written to preferences, creates the tabs
         * in order (dial, call log, contacts, yellow page), and stores the new order when needed.
         * It runs from the constructor, after the inner field initializer has set value to 0, and
         * needs the outer icon maps and listeners to exist already.
         */
        public void initialization() {

            // Tab positions are (re)saved on first use, after a voice-support change,
            // or when no saved layout exists.
            boolean isSaveTabPosition = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor ed = prefs.edit();
            {
                // The voice flag defaults to true when it has never been stored. When the stored
                // flag differs from IdeafriendAdapter.VOICE_SUPPORT, the number of tabs has
                // changed, so the saved order is discarded and rebuilt.
                boolean isLastSupportVoice = prefs.getBoolean("last.support.voice", true);
                if (isLastSupportVoice != IdeafriendAdapter.VOICE_SUPPORT) {
                    ed.putBoolean("first_set_tab", true);
                    ed.putBoolean("last.support.voice", IdeafriendAdapter.VOICE_SUPPORT);
                    ed.apply();
                    isSaveTabPosition = true;
                }
            }
            // Without a voice change, a missing or true "first_set_tab" also forces a rebuild.
            // Otherwise the saved value is loaded, and a stored 0 (or an absent key) is treated as
            // having no layout.
            if (!isSaveTabPosition) {
                isSaveTabPosition = prefs.getBoolean("first_set_tab", true);
            }
            if (!isSaveTabPosition) {
                value = prefs.getInt("mainlayout_tab_tag", 0);
                if (value == 0) {
                    isSaveTabPosition = true;
                }
            }
            // Next free slot while rebuilding. With voice support the slots are dial 0, call log
            // 1, contacts 2, yellow page 3; without it they are contacts 0, yellow page 1.
            int index = 0;
            if (IdeafriendAdapter.VOICE_SUPPORT) {
                // A tab view is created and wired only when its outer field is null; an existing
                // view is only added and registered again.
                if (mDialTab == null) {
                    mDialTab = new DropTargetTextView(mContext);
                    mDialTab.setmTabSharedpreTagString(1);
                    if (isSaveTabPosition) {
                        mDialTab.setPositionTag(index);
                        // Folds this tab's id (1 for dial) and its slot into value. When the order
                        // is not being rebuilt, the slot comes from the saved value instead.
                        value = MainLayoutTabMethod.setLayoutPosition(value, index, 1);
                        index++;
                    }
                    mDialTab.setTag(".alias.DialtactsActivity");
                    initialTabImageandText(mDialTab, ".alias.DialtactsActivity");
                    mDialTab.setOnClickListener(mTabContainerClickListenr);
                    mDialTab.setOnLongClickListener(mTabContainerLongClickListenr);
                }
                // addView puts the tab in this layout; addDropTarget lets dragged tabs be dropped
                // onto it.
                if (mDialTab != null) {
                    addView(mDialTab);
                    addDropTarget(mDialTab);
                }
            }
            if (IdeafriendAdapter.VOICE_SUPPORT) {
                if (mCalllogTab == null) {
                    mCalllogTab = new DropTargetTextView(mContext);
                    mCalllogTab.setmTabSharedpreTagString(2);
                    if (isSaveTabPosition) {
                        mCalllogTab.setPositionTag(index);
                        value = MainLayoutTabMethod.setLayoutPosition(value, index, 2);
                        index++;
                    }
                    mCalllogTab.setTag(".alias.callLogsActivity");
                    initialTabImageandText(mCalllogTab, ".alias.callLogsActivity");
                    mCalllogTab.setOnClickListener(mTabContainerClickListenr);
                    mCalllogTab.setOnLongClickListener(mTabContainerLongClickListenr);
                }
                if (mCalllogTab != null) {
                    addView(mCalllogTab);
                    addDropTarget(mCalllogTab);
                }
            }
            if (mContactTab == null) {
                mContactTab = new DropTargetTextView(mContext);
                mContactTab.setmTabSharedpreTagString(3);
                if (isSaveTabPosition) {
                    mContactTab.setPositionTag(index);
                    value = MainLayoutTabMethod.setLayoutPosition(value, index, 3);
                    index++;
                }
                mContactTab.setTag(".alias.PeopleActivity");
                initialTabImageandText(mContactTab, ".alias.PeopleActivity");
                mContactTab.setOnClickListener(mTabContainerClickListenr);
                mContactTab.setOnLongClickListener(mTabContainerLongClickListenr);
            }
            if (mContactTab != null) {
                addView(mContactTab);
                addDropTarget(mContactTab);
            }
            
            if (mYellowPageTab == null) {
            	mYellowPageTab = new DropTargetTextView(mContext);
            	mYellowPageTab.setTag(".alias.YellowPageActivity");
            	initialTabImageandText(mYellowPageTab, ".alias.YellowPageActivity");
            	mYellowPageTab.setOnClickListener(mTabContainerClickListenr);
	            mYellowPageTab.setOnLongClickListener(mTabContainerLongClickListenr);
	            mYellowPageTab.setmTabSharedpreTagString(4);
	            // The yellow page tab is always placed last, so index is not advanced after it.
	            if (isSaveTabPosition) {
	                mYellowPageTab.setPositionTag(index);
	                value = MainLayoutTabMethod.setLayoutPosition(value, index, 4);
	            }
            }
            if (mYellowPageTab != null) {
            	addView(mYellowPageTab);
            	addDropTarget(mYellowPageTab);
            }
            
            // Save tab layout position
            if (isSaveTabPosition) {
                // Clearing "first_set_tab" together with a non-zero value means later starts skip
                // the rebuild and use the stored order.
                ed.putBoolean("first_set_tab", false);
                ed.putInt("mainlayout_tab_tag", value);
                ed.apply();
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Takes the size the parent offers, then gives every tab and the drag view an exact
            // tabWidth by heightOfGroupContainer spec. For example, 1080 px wide with voice
            // support gives 270 px tabs.
            int width = getDefaultSize(0, widthMeasureSpec);
            int height = getDefaultSize(0, heightMeasureSpec);
            setMeasuredDimension(width, height);

            int HeightSpecOfGroupContainer = getChildMeasureSpec(heightMeasureSpec, 0,
                    heightOfGroupContainer);
            int WidthSpecOfGroupContainer = getChildMeasureSpec(widthMeasureSpec, 0,
                    tabWidth);
            if (mYellowPageTab != null)
            mYellowPageTab.measure(WidthSpecOfGroupContainer, HeightSpecOfGroupContainer);
            if (mCalllogTab != null)
                mCalllogTab.measure(WidthSpecOfGroupContainer, HeightSpecOfGroupContainer);
            if (mContactTab != null)
                mContactTab.measure(WidthSpecOfGroupContainer, HeightSpecOfGroupContainer);
            if (mDialTab != null)
                mDialTab.measure(WidthSpecOfGroupContainer, HeightSpecOfGroupContainer);

            // setup dragLayer's drag src
            if (getDragView() != null) {
                getDragView().measure(WidthSpecOfGroupContainer, HeightSpecOfGroupContainer);
            }

        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            int height = bottom - top;
            int index = 0;
            if (mDialTab != null) {
                // The slot index places each tab at x = tabOffset + tabWidth * index. With
                // tabWidth 270 and tabOffset 0, slot 2 spans 540 to 810.
                index = mDialTab.getPositionTag(value);
                mDialTab.layout(tabOffset + tabWidth * index, 0, tabOffset + tabWidth * (index + 1),
                        height);
            }
            if (mCalllogTab != null) {
                index = mCalllogTab.getPositionTag(value);
                mCalllogTab.layout(tabOffset + tabWidth * index, 0, tabOffset + left + tabWidth
                        * (index + 1), height);
            }
            if (mContactTab != null) {
                index = mContactTab.getPositionTag(value);
                mContactTab.layout(tabOffset + tabWidth * index, 0, tabOffset + tabWidth
                        * (index + 1), height);
            }
            if (mYellowPageTab != null) {
            	index = mYellowPageTab.getPositionTag(value);
            	mYellowPageTab.layout(tabOffset + tabWidth * index, 0, tabOffset + tabWidth 
            			* (index + 1), height);
            }
            // setup dragLayer's drag src
            if (getDragView() != null) {
                // The drag view is always laid out at the first slot's width from x 0; getDragView
                // returns null when nothing is being dragged.
                getDragView().layout(0, 0, tabWidth, height);
            }
        }

    }

    /**
     * fm is used for every fragment lookup and transaction, and the context must be an
     * IdeafriendMainActivity because initialCustomActionbar casts it.
     */
    public IdeafriendMainLayout(Context context, FragmentManager fm) {
        super(context);
        mContext = context;
        fManager = fm;
        mResources = mContext.getResources();
        initialization();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fragment area gets an exact height. For example, a height of 1920, a tab bar of 150,
        // a status inset of 72 and a visible 168 px action bar give 1920-150-240-1 = 1529 px.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        // The fragment area leaves room for the bottom tab bar, the status bar inset and the shown
        // custom action bar, plus one more pixel.
        int HeightSpecOfFragmentContainer = getChildMeasureSpec(heightMeasureSpec, 0, height
                - heightOfGroupContainer - getFragmentContainerTop() - 1);
        int WidthSpecOfFragmentContainer = getChildMeasureSpec(widthMeasureSpec, 0, width);

        if (mFragmentContainer != null) {
            mFragmentContainer.measure(WidthSpecOfFragmentContainer,
                    HeightSpecOfFragmentContainer);
        }

        // The action bar is measured only while VISIBLE; when GONE or INVISIBLE it keeps its
        // previous measurement.
        int HeightSpecOfCustomActionbar = getChildMeasureSpec(heightMeasureSpec, 0,
                heightOfCustomActionbar);
        if (mCustomActionbarView != null
                && mCustomActionbarView.getVisibility() == View.VISIBLE) {
            mCustomActionbarView.measure(WidthSpecOfFragmentContainer,
                    HeightSpecOfCustomActionbar);
        }

        int HeightSpecOfGroupContainer = getChildMeasureSpec(heightMeasureSpec, 0,
                heightOfGroupContainer);
        if (mTabContainer != null) {
            // On tablets with the dial tab current, the option menu is measured as a square whose
            // side equals the tab bar height. The endsWith test is true when the current tag
            // equals the dial alias.
            if (IdeafriendAdapter.isTablet()) {
                if (".alias.DialtactsActivity".endsWith(getCurrentTabTag())) {
                    int widthSpecOfOptionMenu = getChildMeasureSpec(WidthSpecOfFragmentContainer,
                            0, mOptionMenuLength);
                    int hightSpecOfOptionMenu = getChildMeasureSpec(HeightSpecOfGroupContainer, 0,
                            mOptionMenuLength);
                    mOptionMenu.measure(widthSpecOfOptionMenu, hightSpecOfOptionMenu);
                }
            }
            mTabContainer.measure(WidthSpecOfFragmentContainer, HeightSpecOfGroupContainer);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        if (mCustomActionbarView != null) {
            // Child views start below the status bar inset reported by fitSystemWindows; while the
            // action bar is shown, the fragment area starts below it.
            mCustomActionbarView.layout(0, mStatusBarHeight, width, heightOfCustomActionbar
                    + mStatusBarHeight);
        }

        // The fragment area runs from below the status bar (and below the action bar when it is
        // visible) down to the top of the tab bar.
        if (mFragmentContainer != null) {
            mFragmentContainer.layout(0, getFragmentContainerTop(), width, height - heightOfGroupContainer);
        }

        if (mTabContainer != null) {
            // The option menu sits at the bottom-right corner over the tab bar. It was added after
            // the tab container, so it is drawn on top of it.
            if (IdeafriendAdapter.isTablet()) {
                if (".alias.DialtactsActivity".endsWith(getCurrentTabTag())) {
                    mOptionMenu.layout(width - mOptionMenuLength, height - heightOfGroupContainer,
                            width, height);
                }
            }
            mTabContainer.layout(0, height - heightOfGroupContainer, width, height);
        }

    }

    /**
     * Returns the status inset plus the action bar height only while the action bar is VISIBLE.
     * For example, 72 + 168 = 240 when visible and 72 when GONE or INVISIBLE.
     */
    private int getFragmentContainerTop() {
        return mStatusBarHeight + (mCustomActionbarView != null
                && mCustomActionbarView.getVisibility() == View.VISIBLE ? heightOfCustomActionbar : 0);
    }

    /**
     * The order matters. Dimensions, icon and text maps, and both listeners must exist before
     * TabContainer is built, because its initialization sets icons and labels and attaches these
     * listeners to each tab. Adding children in this order makes the fragment area draw above the
     * action bar, the tab bar above the fragment area, and the option menu above the tab bar.
     */
    private void initialization() {
        initialScreenSize();

        initialTabContainerMeasure(mScreenWidthInPixel, mScreenHeightInPixel);

        initialTabImageText();

        if (mTabContainerClickListenr == null) {
            mTabContainerClickListenr = new onTabContainerClickListenr();
        }
        if (mTabContainerLongClickListenr == null) {
            mTabContainerLongClickListenr = new onTabContainerLongClickListenr();
        }
        // Adds the action bar as the first child, hidden (GONE) until a fragment shows it.
        initialCustomActionbar();

        if (mFragmentContainer == null) {
            mFragmentContainer = new FrameLayout(mContext);
            mFragmentContainer.setId(FRAGMENT_CONTAINER_ID);
        }
        if (mFragmentContainer != null) {
            addView(mFragmentContainer);
        }

        if (mTabContainer == null) {
            mTabContainer = new TabContainer(mContext);
            mTabContainer.setBackgroundResource(R.drawable.bottomtab_background);
            addView(mTabContainer);
        }

        // The option menu exists only on tablets; on phones mOptionMenu stays null and
        // getmOptionMenu returns null.
        if (mOptionMenu == null) {
            if (IdeafriendAdapter.isTablet()) {
                mOptionMenu = new TextView(mContext);
                mOptionMenu.setBackground(mResources
                        .getDrawable(R.drawable.more_option_menu));
                addView(mOptionMenu);
            }
        }

        initailTabWidth();
        // Turning off splitting keeps a multi-touch gesture on a single child, so two tabs cannot
        // be pressed at once.
        setMotionEventSplittingEnabled(false);

    }

    /**
     * Divides the display width into equal tab slots and centres them on tablets. For example, a
     * 2560 px landscape tablet with voice gives tabWidth 320 and offset 640, so the four tabs span
     * 640 to 1920. Without voice the offset is 960, so the two tabs span 960 to 1600. On a
     * portrait tablet, 4 tabs of w/5 from w/10 end at 9w/10.
     */
    private void initailTabWidth() {
        DisplayMetrics dm = mResources.getDisplayMetrics();
        if (!IdeafriendAdapter.isTablet()) {
            if (IdeafriendAdapter.VOICE_SUPPORT) {
                tabWidth = dm.widthPixels / 4;
            } else {
                tabWidth = dm.widthPixels / 2;
            }
        } else {
            if (Configuration.ORIENTATION_LANDSCAPE == mResources.getConfiguration().orientation) {
                tabWidth = dm.widthPixels / 8;
                if (IdeafriendAdapter.VOICE_SUPPORT) {
                    tabOffset = dm.widthPixels / 4;
                } else {
                    tabOffset = dm.widthPixels / 4 + tabWidth;
                }
            } else {
                tabWidth = dm.widthPixels / 5;
                if (IdeafriendAdapter.VOICE_SUPPORT) {
                    tabOffset = dm.widthPixels / 10;
                } else {
                    tabOffset = dm.widthPixels / 10 + tabWidth;
                }
            }
        }
    }

    /**
     * Stores the current display size. It is called again after configuration changes.
     */
    private void initialScreenSize() {
        DisplayMetrics dm = mResources.getDisplayMetrics();
        setScreenWidthInPixel(dm.widthPixels);
        setScreenHeightInPixel(dm.heightPixels);
    }

    /**
     * Loads both icon sets, the labels and the two text colors once. The maps share the alias keys
     * that initialTabImageandText and setTabImage look up.
     */
    private void initialTabImageText() {
        tabImageUnselectedList = new HashMap<String, Drawable>();
        tabImageUnselectedList.put(".alias.YellowPageActivity",
                mResources.getDrawable(R.drawable.tab_yellowpage));
        tabImageUnselectedList.put(".alias.callLogsActivity",
                mResources.getDrawable(R.drawable.tab_calllog));
        tabImageUnselectedList.put(".alias.PeopleActivity",
                mResources.getDrawable(R.drawable.tab_contact));
        tabImageUnselectedList.put(".alias.DialtactsActivity",
                mResources.getDrawable(R.drawable.tab_call));

        tabImageSelectedList = new HashMap<String, Drawable>();
        tabImageSelectedList.put(".alias.YellowPageActivity",
                mResources.getDrawable(R.drawable.tab_yellowpage_select));
        tabImageSelectedList.put(".alias.callLogsActivity",
                mResources.getDrawable(R.drawable.tab_calllog_select));
        tabImageSelectedList.put(".alias.PeopleActivity",
                mResources.getDrawable(R.drawable.tab_contact_select));
        tabImageSelectedList.put(".alias.DialtactsActivity",
                mResources.getDrawable(R.drawable.tab_call_presss));

        tabTextList = new HashMap<String, String>();
        tabTextList.put(".alias.YellowPageActivity", mResources.getString(R.string.yellow_page_lable));
        tabTextList.put(".alias.callLogsActivity", mResources.getString(R.string.calllog));
        tabTextList.put(".alias.PeopleActivity", mResources.getString(R.string.contactsList));
        tabTextList.put(".alias.DialtactsActivity",
                mResources.getString(R.string.launcherDialer));
        textUnselectedColor = mResources.getColor(R.color.tab_bar_text_color_normal);
        textSelecedColor = mResources.getColor(R.color.tab_bar_text_color_select);

        mIconTextSize = (int) mResources.getDimension(R.dimen.text_size_small);
    }

    /**
     * Gets the action bar view from the activity, adds it hidden, and reads the theme's
     * actionBarSize as its height. The height is 0 when the theme does not define it.
     */
    private void initialCustomActionbar() {
        if (mCustomActionbarView == null) {
            mCustomActionbarView = ((IdeafriendMainActivity) mContext)
                    .getIdeafriendBaseInterface().getActionBarView(false);
        }
        if (mCustomActionbarView != null) {
            mCustomActionbarView.setVisibility(View.GONE);
            addView(mCustomActionbarView);
        }
        TypedArray ta = mContext.getTheme().obtainStyledAttributes(
                new int[]{
                        android.R.attr.actionBarSize
                });
        heightOfCustomActionbar = ta.getDimensionPixelSize(0, 0);
        ta.recycle();

    }

    /**
     * The screen-size parameters are not used here; only dimension resources are read. The option
     * menu side is set equal to the tab bar height.
     */
    private void initialTabContainerMeasure(int ScreenWidthInPixel,
            int ScreenHeightInPixel) {
        heightOfGroupContainer = mResources
                .getDimensionPixelSize(R.dimen.ideafriend_bottom_panel_height);
        offsetOfTabIcon = mResources
                .getDimensionPixelOffset(R.dimen.ideafriend_bottom_panel_icon_offset);
        mIconPadding = mResources
                .getDimensionPixelSize(R.dimen.ideafriend_bottom_panel_icon_padding);

        mOptionMenuLength = heightOfGroupContainer;
    }

    /**
     * Recomputes the screen size and tab widths so the next layout pass uses the new width, and
     * re-enables tab switching. Icons and labels are not reloaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        initialScreenSize();
        initailTabWidth();
        mIsChangeTab = true;
    }

    private void setScreenWidthInPixel(int screenWidth) {
        mScreenWidthInPixel = screenWidth;
    }

    private void setScreenHeightInPixel(int screenHeight) {
        mScreenHeightInPixel = screenHeight;
    }
    
    /**
     * Switches the visible tab. It stores the new tag first, because showNewFragment reads
     * mCurrentTabTag rather than a parameter.
     */
    public void setCurrentTab(String newTab) {
        String oldTab = mCurrentTabTag;
        mCurrentTabTag = newTab;

        Log.d("MainLayoutDbg",
                " 498 setCurrentTab flow in ideaFriendMainLayout oldTab==" + oldTab + ",newTab=="
                        + newTab);

        // Must run after mCurrentTabTag is set, since it chooses the color from the new tag; a
        // null tag makes its equals call throw.
        changeStatusbarBackground();
        // Making the dial tab's action bar INVISIBLE rather than GONE still removes its height
        // from getFragmentContainerTop.
        if (".alias.DialtactsActivity".equals(newTab)) {
            if (mCustomActionbarView != null) {
                mCustomActionbarView.setVisibility(View.INVISIBLE);
            }
        }

        // Reselecting the current tab starts no transaction. Only the dial fragment is told
        // through onTabUnchanged, and it must implement IdeafriendMainlayoutListener or the cast
        // throws ClassCastException.
        if (oldTab != null && oldTab.equals(newTab)) {
            if (".alias.DialtactsActivity".equals(newTab)) {
                Fragment f = fManager.findFragmentByTag(newTab);
                if (f != null) {
                    ((IdeafriendMainlayoutListener) f).onTabUnchanged();
                }
            }
            return;
        }
        if (newTab != null) {
            setTabTextColor(newTab, true);
        }
        // The hide and show steps share one transaction, so both fragment changes are applied
        // together when the committed transaction runs. The icon and color updates below take
        // effect immediately.
        FragmentTransaction ft = fManager.beginTransaction();
        if (ft != null) {
            // Writes the fragment manager's state to standard output on every switch.
            fManager.dump("MainLayoutDbg", null, new PrintWriter(System.out, true), null);
            // Only the previous tab's fragment is hidden here, unlike setCurrentTab2, which hides
            // every fragment except the current one.
            hideOldFragment(oldTab, ft);

            showNewFragment(ft);

            ft.commit();

            if (oldTab != null) {
                setTabImage(oldTab, false);
                setTabTextColor(oldTab, false);
            }
            if (newTab != null) {
                setTabImage(newTab, true);
            }

            // Reports which tab is now current through trackEvent.
            LenovoReaperApi.trackEvent("IdeafriendMainLayout", "current tab is " + newTab, null, 0);
        }

    }

    /**
     * Hides the contacts fragment if it is showing. When the cached reference is null or already
     * hidden, the fragment is looked up again by tag, and the cache is replaced with the result,
     * which may be null.
     */
    private void hideContact(FragmentTransaction ft) {
        if (ft != null) {
            if (mContactListFragment != null && !mContactListFragment.isHidden()) {
                Log.d("MainLayoutDbg", "660 findxx mContactListFragment");
                ft.hide(mContactListFragment);

            } else {
                mContactListFragment = fManager.findFragmentByTag(".alias.PeopleActivity");
                if (mContactListFragment != null && !mContactListFragment.isHidden()) {
                    Log.d("MainLayoutDbg", "666 findxx from the activity");
                    ft.hide(mContactListFragment);

                }
            }

        }
    }

    /**
     * Shows the cached contacts fragment, otherwise one found by tag, otherwise a new
     * ContactsGroupListFragment. A new fragment is added to the container under the contacts alias
     * so that later lookups by tag find it.
     */
    private void showContact(FragmentTransaction ft) {
        if (ft != null) {
            if (mContactListFragment != null) {
                Log.d("MainLayoutDbg", "688 findxx mContactListFragment");

                ft.show(mContactListFragment);
            } else {
                mContactListFragment = fManager.findFragmentByTag(".alias.PeopleActivity");

                if (mContactListFragment != null) {
                    Log.d("MainLayoutDbg", "695 findxx contact fragment from activity");

                    ft.show(mContactListFragment);
                } else {
                    mContactListFragment = new ContactsGroupListFragment();

                    ft.add(FRAGMENT_CONTAINER_ID, mContactListFragment, ".alias.PeopleActivity");
                    Log.d("MainLayoutDbg", "700 findxx create contact fragment");
                }
            }
        }

    }
    
    /**
     * Same hide logic as hideContact, keyed by the yellow page alias.
     */
    private void hideYellowPage(FragmentTransaction ft) {
        if (ft != null) {
            if (mYellowPageFragment != null && !mYellowPageFragment.isHidden()) {
                Log.d("MainLayoutDbg", "716 findxx mYellowPageFragment");
                ft.hide(mYellowPageFragment);

            } else {
                mYellowPageFragment = fManager.findFragmentByTag(".alias.YellowPageActivity");
                if (mYellowPageFragment != null && !mYellowPageFragment.isHidden()) {
                    Log.d("MainLayoutDbg", "722 findxx mYellowPageFragment from the activity");
                    ft.hide(mYellowPageFragment);

                }
            }

        }
    }
    
    /**
     * Same find-or-create logic as showContact; a new YPMainFragment is created when no fragment
     * has the yellow page tag.
     */
    private void showYellowPage(FragmentTransaction ft) {
        if (ft != null) {
            if (mYellowPageFragment != null) {
                Log.d("MainLayoutDbg", "739 findxx mYellowPageFragment");

                ft.show(mYellowPageFragment);
            } else {
                mYellowPageFragment = fManager.findFragmentByTag(".alias.YellowPageActivity");
                if (mYellowPageFragment != null) {
                    Log.d("MainLayoutDbg", "745 findxx mYellowPageFragment from the activity");

                    ft.show(mYellowPageFragment);
                } else {
                    mYellowPageFragment = new YPMainFragment();
                    ft.add(FRAGMENT_CONTAINER_ID, mYellowPageFragment, ".alias.YellowPageActivity");
                    Log.d("MainLayoutDbg", "751 findxx new yellow page fragment");
                }
            }
        }

    }

    /**
     * Same hide logic as hideContact, keyed by the call log alias.
     */
    private void hideCalllog(FragmentTransaction ft) {
        if (ft != null) {
            if (mCalllogFragment != null && !mCalllogFragment.isHidden()) {
                Log.d("MainLayoutDbg", "764 findxx mCalllogFragment");
                ft.hide(mCalllogFragment);

            } else {
                mCalllogFragment = fManager.findFragmentByTag(".alias.callLogsActivity");
                if (mCalllogFragment != null && !mCalllogFragment.isHidden()) {
                    Log.d("MainLayoutDbg", "770 findxx mCalllogFragment from the activity");
                    ft.hide(mCalllogFragment);

                }
            }

        }
    }

    /**
     * Same find-or-create logic as showContact, except that the new fragment's class depends on
     * the device.
     */
    private void showCalllog(FragmentTransaction ft) {
        if (ft != null) {
            if (mCalllogFragment != null) {
                Log.d("MainLayoutDbg", "783 findxx mCalllogFragment");

                ft.show(mCalllogFragment);
            } else {
                mCalllogFragment = fManager.findFragmentByTag(".alias.callLogsActivity");
                if (mCalllogFragment != null) {
                    Log.d("MainLayoutDbg", "790 findxx mCalllogFragment from activity");

                    ft.show(mCalllogFragment);
                } else {
                    // Phones get CallLogFragment; tablets get the dual-pane CallLogDualFragment.
                    if (!IdeafriendAdapter.isTablet()) {
                        mCalllogFragment = new CallLogFragment();
                    } else {
                        mCalllogFragment = new CallLogDualFragment();
                    }
                    ft.add(FRAGMENT_CONTAINER_ID, mCalllogFragment, ".alias.callLogsActivity");
                    Log.d("MainLayoutDbg", "799 findxx in ideafriendmainlyaout new calllog fragment");
                }
            }
        }

    }

    /**
     * Hides the dial fragment like hideContact, and also hides the tablet option menu. The menu
     * change happens at once, not when the transaction commits.
     */
    private void hideDialpad(FragmentTransaction ft) {
        if (ft != null) {
            if (mDialpadFragment != null && !mDialpadFragment.isHidden()) {

                Log.d("MainLayoutDbg", "811 findxx mDialpadFragment");
                ft.hide(mDialpadFragment);
            } else {
                mDialpadFragment = fManager.findFragmentByTag(".alias.DialtactsActivity");
                if (mDialpadFragment != null && !mDialpadFragment.isHidden()) {
                    Log.d("MainLayoutDbg", "817 findxx mDialpadFragment from activity");
                    ft.hide(mDialpadFragment);

                }
            }

            if (mOptionMenu != null) {
                mOptionMenu.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows, finds or creates the DialpadFragment, then makes the tablet option menu visible. On
     * phones mOptionMenu is null and that step is skipped.
     */
    private void showDialpad(FragmentTransaction ft) {
        if (ft != null) {
            if (mDialpadFragment != null) {
                Log.d("MainLayoutDbg", "834 findxx dialpad fragment");

                ft.show(mDialpadFragment);
            } else {
                mDialpadFragment = fManager.findFragmentByTag(".alias.DialtactsActivity");
                if (mDialpadFragment != null) {
                    ft.show(mDialpadFragment);
                    Log.d("MainLayoutDbg", "841 findxx dialpad fragment from activity");
                } else {
                    mDialpadFragment = new DialpadFragment();

                    ft.add(FRAGMENT_CONTAINER_ID, mDialpadFragment, ".alias.DialtactsActivity");
                    Log.d("MainLayoutDbg", "847 findxx new dialpad fragment");
                }
            }

            if (mOptionMenu != null) {
                mOptionMenu.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Unlike the other hide methods, this hides the cached group fragment without checking
     * isHidden, and it uses ft without a null check.
     */
    private void hideGroup(FragmentTransaction ft) {
        if (mGroupFragment != null) {
            Log.d("MainLayoutDbg", "865 findxx group fragment");
            ft.hide(mGroupFragment);

        } else {
            mGroupFragment = fManager.findFragmentByTag(".alias.GroupActivity");
            if (mGroupFragment != null) {
                Log.d("MainLayoutDbg", "870 findxx group fragment from activity");

                ft.hide(mGroupFragment);
            }
        }
    }

    /**
     * Shows the cached or tagged group fragment, or adds a new one. Phones get
     * GroupBrowseListFragment; tablets get GroupBrowserDualFragment.
     */
    private void showGroup(FragmentTransaction ft) {
        if (mGroupFragment != null) {

            ft.show(mGroupFragment);
        } else {
            mGroupFragment = fManager.findFragmentByTag(".alias.GroupActivity");
            if (mGroupFragment != null) {
                ft.show(mGroupFragment);
            } else {
                if (!IdeafriendAdapter.isTablet()) {
                    mGroupFragment = new GroupBrowseListFragment();
                } else {
                    mGroupFragment = new GroupBrowserDualFragment();
                }
                ft.add(FRAGMENT_CONTAINER_ID, mGroupFragment, ".alias.GroupActivity");
            }
            Log.d("MainLayoutDbg", "860 new group fragment");
        }

    }

    public String getCurrentTabTag() {

        return mCurrentTabTag;
    }

    /**
     * Tab views carry their alias as the view tag, so this finds the tab view for an alias. It
     * returns null when no tab has that tag.
     */
    public TextView getTabContainer(String tabTag) {
        return (TextView) findViewWithTag(tabTag);

    }

    /**
     * Replaces a tab's icon with an arbitrary drawable resource, shifted down by offsetOfTabIcon.
     * Empty or null tags are ignored.
     */
    public void changeTabImage(String tabTag, int ResID) {
        if (tabTag == null || tabTag.length() == 0) {
            return;
        }
        TextView tv = getTabContainer(tabTag);

        Drawable drawable = mResources.getDrawable(ResID);
        if (drawable != null) {
            drawable.setBounds(0, offsetOfTabIcon, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight() + offsetOfTabIcon);
            tv.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Sets up a tab view: centered text, the unselected icon above the label, the label as the
     * content description, and pixel text size and icon padding. A tag missing from the maps
     * leaves the view unchanged.
     */
    public void initialTabImageandText(TextView tv, String tabTag) {

        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
            if (tabImageUnselectedList != null) {
                Drawable d = tabImageUnselectedList.get(tabTag);
                if (d != null) {
                    // setCompoundDrawables uses the drawable's own bounds. They are set from its
                    // minimum size and moved down by offsetOfTabIcon; for example, with an offset
                    // of 6 a 48x48 icon gets bounds 0,6,48,54.
                    d.setBounds(0, offsetOfTabIcon, d.getMinimumWidth(), d.getMinimumHeight()
                            + offsetOfTabIcon);
                    tv.setCompoundDrawables(null, d, null, null);
                }
            }

            if (tabTextList != null) {
                String t = tabTextList.get(tabTag);
                if (t != null) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconTextSize);
                    tv.setText(t);
                    tv.setCompoundDrawablePadding(mIconPadding);
                    tv.setContentDescription(t);
                }
            }
        }
    }

    /**
     * Loads the selected icon for a known alias and caches it in the selected map. An unknown tag
     * caches and returns null.
     */
    private Drawable getSelectedTabImage(String tab) {
        Drawable d = null;
        if (".alias.callLogsActivity".equals(tab)) {
            d = mResources.getDrawable(R.drawable.tab_calllog_select);
        } else if (".alias.DialtactsActivity".equals(tab)) {
            d = mResources.getDrawable(R.drawable.tab_call_presss);
        } else if (".alias.PeopleActivity".equals(tab)) {
            d = mResources.getDrawable(R.drawable.tab_contact_select);
        } else if (".alias.YellowPageActivity".equals(tab)) {
        	d = mResources.getDrawable(R.drawable.tab_yellowpage_select);
        }
        tabImageSelectedList.put(tab, d);
        return d;
    }
    /**
     * Applies the selected or unselected icon to the tab with this alias. When the selected map
     * has no entry, the icon is loaded through getSelectedTabImage; there is no such fallback for
     * unselected icons.
     */
    public void setTabImage(String tabTag, boolean isSelected) {
        if (tabTag == null || tabTag.length() == 0) {
            return;
        }
        TextView tv = getTabContainer(tabTag);
        if (tv != null) {
            Drawable d = null;
            if (isSelected) {
                if (tabImageSelectedList != null) {
                    d = tabImageSelectedList.get(tabTag);
                    if (d == null) {
                        d = getSelectedTabImage(tabTag);
                    }
                }
            } else {
                if (tabImageUnselectedList != null) {
                    d = tabImageUnselectedList.get(tabTag);
                }
            }
            Log.d("MainLayoutDbg", "903 in ideafriendmainlayout selected drawable ==" + d);
            if (d != null) {
                d.setBounds(0, offsetOfTabIcon, d.getMinimumWidth(), d.getMinimumHeight()
                        + offsetOfTabIcon);
                tv.setCompoundDrawables(null, d, null, null);
            }

        }
    }

    /**
     * Sets the tab label to the selected or normal color. A color that resolves to 0 is never
     * applied, and an unknown tag is ignored.
     */
    public void setTabTextColor(String tabTag, boolean isSelected) {

        TextView tv = getTabContainer(tabTag);

        int c = isSelected ? textSelecedColor : textUnselectedColor;
        if ((tv != null) && (c != 0)) {
            tv.setTextColor(c);
        }
    }

    /**
     * Turns a tab click into a message for mHandler, so the switch runs on a later pass of the
     * handler's message loop rather than inside the click callback.
     */
    private class onTabContainerClickListenr implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Log.d("MainLayoutDbg",
                    "455 in onTabContainerClickListenr of IdeafriendMainLayout tab container clicked tab == "
                            + (String) v.getTag());
            Log.d("TabStateDbg", "mIsChangeTab" + mIsChangeTab);
            // Clicks are ignored while the activity's sliding menu reports an action in progress,
            // or while mIsChangeTab is false.
            if (!((IdeafriendMainActivity) mContext).getSlidingMenu().isSlidingMenuAction() 
                      && mIsChangeTab) {
                // The clicked tab's alias travels in the message bundle under "tab", which
                // handleMessage reads back.
                Message mMsg = new Message();
                mMsg.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("tab", (String) v.getTag());
                mMsg.setData(bundle);

                // Only the latest pending tab switch is kept
                if (mHandler.hasMessages(0)) {
                    Log.d("MainLayoutDbg", "524 in the ideafriend main layout remove the redundant message"); 
                    mHandler.removeMessages(0);
                }
                
                mHandler.sendMessage(mMsg);
            }
        }

    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * this layout. Every message it receives is treated as a tab switch.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String tab = msg.getData().getString("tab");

            Log.d("MainLayoutDbg", "542 in ideafriend main layout  the tab==" + tab);
            setCurrentTab(tab);

        }

    };

   /**
    * Passes long presses on tab views to the DragLayer's own long-click handling so that a drag
    * can start. For any other view it returns false, so the event is not consumed.
    */
   private class onTabContainerLongClickListenr implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            Log.d("MainLayoutDbg", "431 on tab long click listener");
            if (mTabContainer != null) {
                if (v instanceof DropTargetTextView) {
                    Log.d("tabstatedbg", "onlong click");
                    return mTabContainer.onLongClick(v);
                }
            }
            return false;
        }

    }

    /**
     * Forwards Back to the current tab's fragment and, when contacts is not current, also to the
     * contacts fragment. Both must implement IdeafriendMainlayoutListener.
     */
    public void onBackKeyPress() {
        Fragment f = fManager.findFragmentByTag(mCurrentTabTag);
        if (f != null) {
            ((IdeafriendMainlayoutListener) f).onBackKeyPress();
        }

        if(!".alias.PeopleActivity".equals(mCurrentTabTag)){
        	f = fManager.findFragmentByTag(".alias.PeopleActivity");
            if (f != null) {
                ((IdeafriendMainlayoutListener) f).onBackKeyPress();
            }
        }
        
    }

    /**
     * Passes the intent only to the current tab's fragment; the FragmentTag argument is not read.
     */
    public void onNewIntent(Intent intent, String FragmentTag) {

        Fragment f = fManager.findFragmentByTag(mCurrentTabTag);
        if (f != null) {
            ((IdeafriendMainlayoutListener) f).onNewIntent(intent);
        }

    }

    public TextView getmOptionMenu() {
        return mOptionMenu;
    }

    /**
     * Variant of setCurrentTab for entering a tab: it always runs a transaction, even when the tab
     * is unchanged. It hides every tab fragment except the new one before showing it.
     */
    public void setCurrentTab2(String newTab) {
        String oldTab = mCurrentTabTag;
        mCurrentTabTag = newTab;

        Log.d("MainLayoutDbg",
                " 964 setCurrentTab2 flow in ideaFriendMainLayout oldTab==" + oldTab + ",newTab=="
                        + newTab);

        changeStatusbarBackground();
        FragmentTransaction ft = fManager.beginTransaction();
        if (ft != null) {
            fManager.dump("MainLayoutDbg", null, new PrintWriter(System.out, true), null);

            // Hiding all non-current fragments, not just the old one, covers the case where
            // several fragments are left visible at once.
            hideAllFragment(ft);

            showNewFragment(ft);

            ft.commit();

            
            // When the tab really changed, the old tab is reset. When it did not change, or there
            // was no old tab, the dial icon is reset unless dial is the new tab; if dial is the
            // new tab, its action bar is made INVISIBLE.
            if (oldTab != null && !oldTab.equals(newTab)) {
                setTabImage(oldTab, false);
                setTabTextColor(oldTab, false);
            } else {
                if (!".alias.DialtactsActivity".equals(newTab)) {
                    setTabImage(".alias.DialtactsActivity", false);
                }else if(mCustomActionbarView != null){
                	mCustomActionbarView.setVisibility(View.INVISIBLE);
                }
            }
            // The new tab is highlighted only when it differs from the old one. For example,
            // oldTab null and newTab contacts resets the dial icon and then selects the contacts
            // tab.
            if (newTab != null && !newTab.equals(oldTab)) {
                setTabImage(newTab, true);
                setTabTextColor(newTab, true);
            }

            LenovoReaperApi.trackEvent("IdeafriendMainLayout", "enter tab " + newTab, null, 0);
        }
    }

    /**
     * Hides only the fragment belonging to oldTab. A null or unknown tag hides nothing.
     */
    private void hideOldFragment(String oldTab, FragmentTransaction ft) {
        if (ft != null) {
            if (".alias.PeopleActivity".equals(oldTab)) {
                hideContact(ft);
            }
            if (".alias.callLogsActivity".equals(oldTab)) {
                hideCalllog(ft);
            }
            if (".alias.DialtactsActivity".equals(oldTab)) {
                hideDialpad(ft);
            }
            if (".alias.YellowPageActivity".equals(oldTab)) {
            	hideYellowPage(ft);
            }
        }

    }

    /**
     * Shows the fragment for mCurrentTabTag, so callers must update that field first. An unknown
     * or null tag shows nothing.
     */
    private void showNewFragment(FragmentTransaction ft) {
        if (ft != null) {
        	Log.d("MainLayoutDbg",
                    "1173 showNewFragment in ideafriend main layout mCurrentTabTag==" + mCurrentTabTag);
        	
            if (".alias.PeopleActivity".equals(mCurrentTabTag)) {
                showContact(ft);
            } else if (".alias.callLogsActivity".equals(mCurrentTabTag)) {
                showCalllog(ft);
            } else if (".alias.DialtactsActivity".equals(mCurrentTabTag)) {
                showDialpad(ft);
            } else if (".alias.YellowPageActivity".equals(mCurrentTabTag)) {
            	showYellowPage(ft);
            }
        }
    }

    private void hideAllFragment(FragmentTransaction ft) {
        if (ft != null) {
        	 Log.d("MainLayoutDbg",
                     "1203 hideAllFragment in ideafriend main layout mCurrentTabTag==" + mCurrentTabTag);
             
            if (!".alias.PeopleActivity".equals(mCurrentTabTag)) {
                hideContact(ft);
            }
            if (!".alias.callLogsActivity".equals(mCurrentTabTag)) {
                hideCalllog(ft);
            }
            if (!".alias.DialtactsActivity".equals(mCurrentTabTag)) {
                hideDialpad(ft);
            }
            if (!".alias.YellowPageActivity".equals(mCurrentTabTag)) {
            	hideYellowPage(ft);
            }
        }
    }

    /**
     * Hides every tab fragment except the current one in its own committed transaction, without
     * showing the current one. Afterwards it re-enables tab clicks.
     */
    public void hideAllFragmentOnResume() {
        changeStatusbarBackground();
        FragmentTransaction ft = fManager.beginTransaction();
        if (ft != null) {
            if (!".alias.PeopleActivity".equals(mCurrentTabTag)) {
                hideContact(ft);
            }
            if (!".alias.callLogsActivity".equals(mCurrentTabTag)) {
                hideCalllog(ft);
            }
            if (!".alias.DialtactsActivity".equals(mCurrentTabTag)) {
                hideDialpad(ft);
            }
            if (!".alias.YellowPageActivity".equals(mCurrentTabTag)) {
            	hideYellowPage(ft);
            }

            ft.commit();
            Log.d("TabStateDbg", "onResume" + mIsChangeTab);
            mIsChangeTab = true;
        }
        
    }

    /**
     * Records the system window's top inset as the status bar height, passes it to the activity's
     * sliding menu, then applies the default handling. The next layout uses the stored value.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        mStatusBarHeight = insets.top;
        ((IdeafriendMainActivity) mContext).getSlidingMenu().setStatusBarHeight(mStatusBarHeight);
        return super.fitSystemWindows(insets);
    }

    /**
     * Lets callers block or allow tab switching by click; see mIsChangeTab.
     */
    public void setmIsChangeTab(boolean change) {
        mIsChangeTab = change;
    }
    public boolean getmIsChangeTab() {
        return mIsChangeTab;
    }
    /**
     * Chooses the light color for the dial tab and dark for all others, and returns early when
     * that color is already applied. This way the reflective call is made only when the color
     * actually changes.
     */
    private void changeStatusbarBackground() {

        if (mCurrentTabTag.equals(".alias.DialtactsActivity")) {
            if (mActionBarColor == sActionbarLight) {
                return;
            } else {
                mActionBarColor = sActionbarLight;
            }
        } else {
            if (mActionBarColor == sActionbarDark) {
                return;
            } else {
                mActionBarColor = sActionbarDark;
            }
        }
        // Passes a class name, the method name "setBackground", the parameter types (View,
        // Drawable, Drawable) and the arguments (the action bar view, the color drawable, null) to
        // LoadMethod.MethodInvoke with a null target.
        Class[] types = new Class[]{
                View.class, Drawable.class, Drawable.class
        };
        Object[] params = new Object[]{
                mCustomActionbarView, mContext.getResources().getDrawable(mActionBarColor), null
        };
        LoadMethod.MethodInvoke(null,
                "com.lenovo.romui.RomUI_v2_ActionBarStatusBackground", "setBackground", types, params);
    }

}
