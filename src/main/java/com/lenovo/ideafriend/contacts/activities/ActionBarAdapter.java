/*
 * Drives a contacts screen's action bar, which switches between two custom views: a folder bar
 * with a dropdown of Groups, All and Favorites plus action buttons, and a SearchView that can
 * drive an optional on-screen entry keyboard. The constructor builds both views, but
 * initSpinnerListAdapter leaves the folder bar installed. initialize and then update pick the view
 * from the search-mode flag. Query edits arrive through the OnQueryTextListener callbacks and go
 * to the Listener as actions. The selected tab and the chosen keyboard type persist in default
 * SharedPreferences, and search mode, query and tab go to the instance-state Bundle.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SearchView.SearchAutoComplete;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.LoadMethod;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility1;
import com.lenovo.ideafriend.contacts.list.ContactsRequest;
import com.lenovo.ideafriend.contacts.util.PhoneCapabilityTester;
import com.lenovo.ideafriend.inputmethod.LenovoEntryKeyboardHelper;
import com.lenovo.ideafriend.theme.Theme_Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionBarAdapter implements OnQueryTextListener, OnCloseListener {
    /**
     * The three navBar.* keys pair onSaveInstanceState with the restore branch of initialize, so
     * each key must match on both sides.
     */
    private static final String EXTRA_KEY_SEARCH_MODE = "navBar.searchMode";
    private static final String EXTRA_KEY_QUERY = "navBar.query";
    private static final String EXTRA_KEY_SELECTED_TAB = "navBar.selectedTab";
    private static final String VIEW_ITEM_KEY_BOXNAME ="spinner_line";
    private static final String PERSISTENT_LAST_TAB = "actionBarAdapter.lastTab";
    private static final String PERSISTENT_LAST_KEYBRD = "actionBarAdapter.lastKeybrd";
    /**
     * Keyboard types stored under PERSISTENT_LAST_KEYBRD; any stored value other than
     * KEYBRD_LONOVO is handled like KEYBRD_ANROID, because each branch tests only for
     * KEYBRD_LONOVO.
     */
    private static final int KEYBRD_LONOVO = 1;
    private static final int KEYBRD_ANROID = 2;
    /**
     * Static caches of framework view ids found by name; -1 means not yet looked up, so each id is
     * resolved at most once per process and is shared by every instance.
     */
    private static int searchCloseId = -1;
    private static int searchSrcId = -1;
    private static int searchSrcTextId = -1;
    private static int searchSrcPlateId = -1;
    private LinearLayout mSearchviewPlate = null;
    
    private Listener mListener;
    private AccountDropdownPopup mAccountDropdown;
    private AccountDropdownPopup mAccountDropdown1;
    private TextView SpinnerTextView;
    private Button mButtonSearch;
    private Button mButtonContactAdd;
    private Button mButtonGroupAdd;
    private Button mButtonMenu;
    private View mFolderSpinner;
    private TextView mContactTitle;
    private boolean mIsVisible;
    private ViewGroup mvg;
    private SimpleAdapter mAdapter1;
    private SimpleAdapter mAdapter;
    private ViewPager mTabPager;

    private final SharedPreferences mPrefs;

    /**
     * A {@link TabListener} used to handle tab selection on an action bar.
     */
    private class MyTabListener implements TabListener {
        /**
         * When true, tab selections from the action bar are dropped instead of being forwarded to
         * setCurrentTab.
         */
        public boolean mIgnoreTabSelected;

        /**
         * {@inheritDoc} Updates the current tab.
         */
        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            if (!mIgnoreTabSelected) {
                // The tab's tag is the TabState that addTab stored on it, so this cast depends on
                // every tab being created through addTab.
                setCurrentTab((TabState) tab.getTag());
            }
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
        }
    }

    private final MyTabListener mTabListener = new MyTabListener();

    private boolean mShowHomeIcon;

    private ImageButton mVoiceSearchButton;

    private boolean mSearchMode;

    /** The current tab. */
    private TabState mCurrentTab = DEFAULT_TAB;

    public static enum TabState {
        GROUPS,
        ALL,
        FAVORITES;

        /**
         * Maps an ordinal back to its constant: 0 is GROUPS, 1 is ALL, 2 is FAVORITES. Any other
         * value, such as 3 or -1, throws IllegalArgumentException, which loadLastTabPreference
         * catches and initialize does not.
         */
        public static TabState fromInt(int value) {
            TabState tabState;

            if (GROUPS.ordinal() == value) {
                tabState = GROUPS;
            } else if (ALL.ordinal() == value) {
                tabState = ALL;
            } else if (FAVORITES.ordinal() == value) {
                tabState = FAVORITES;
            } else {
                throw new IllegalArgumentException("Invalid value: " + value);
            }
            return tabState;
        }
    }

    /**
     * ALL is both the starting tab and the fallback when a stored tab value cannot be decoded.
     */
    private static final TabState DEFAULT_TAB = TabState.ALL;

    private final Context mContext;
    private String mQueryString;
    private final ActionBar mActionBar;
    private View customSearchView;
    private ActionBar.LayoutParams layoutParams;
    private SearchView mSearchView;
    /**
     * Starts as KEYBRD_LONOVO and is replaced by the stored preference only once setKeyboardView
     * has created the keyboard helper.
     */
    private int mCurrentKeyboardType = KEYBRD_LONOVO;
    private LenovoEntryKeyboardHelper mKeyboardHelper = null;
    private Button mChangeKeyBrdBtn = null;
    private View mKeyboardSwitcherContainer;
    private ImageView mCloseButton = null;
    private SearchAutoComplete mQueryTextView = null;
    private Handler mHandler;
    private View mCustomSearchView = null;
    /**
     * Toggles between the two keyboard types, swaps the button icon to match, and stores the new
     * type so the next setKeyboardView starts with it. Focus goes to the search view first so the
     * switched keyboard has a target. This does nothing until setKeyboardView has created
     * mKeyboardHelper.
     */
    private final OnClickListener mChangeKeyBrdBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(null != mKeyboardHelper) {
                mSearchView.requestFocus();
                if(KEYBRD_LONOVO == mCurrentKeyboardType) {
                    mCurrentKeyboardType = KEYBRD_ANROID;
                    mKeyboardHelper.switchKeyboard(false);
                    mChangeKeyBrdBtn.setBackgroundResource(R.drawable.android_keyboard);
                } else {
                    mCurrentKeyboardType = KEYBRD_LONOVO;
                    mKeyboardHelper.switchKeyboard(true);
                    mChangeKeyBrdBtn.setBackgroundResource(R.drawable.lenovo_keyboard);
                }
                mPrefs.edit().putInt(PERSISTENT_LAST_KEYBRD, mCurrentKeyboardType)
                        .apply();
            }
        }
    };
    
    /**
     * The close button clears only non-empty text and keeps focus in the field. A click on the
     * text field brings back whichever keyboard type is current.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mCloseButton) {
                CharSequence text = mQueryTextView.getText();
                if(!TextUtils.isEmpty(text)) {
                    mQueryTextView.setText("");
                    mQueryTextView.requestFocus();
                }
            } else if((v == mQueryTextView) && (null != mKeyboardHelper)) {
                if(KEYBRD_LONOVO == mCurrentKeyboardType) {
                    mKeyboardHelper.switchKeyboard(true);
                } else {
                    mKeyboardHelper.switchKeyboard(false);
                }
            }
        }
    };
    
    /**
     * This works only in search mode with a keyboard helper. When the text field loses focus, the
     * keyboard is hidden. When it gains focus, the custom keyboard is made visible, or the helper
     * is switched to the system keyboard.
     */
    private final OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(isSearchMode() && (null != mKeyboardHelper) && (null != mQueryTextView)) {
                if(v.equals(mQueryTextView)) {
                    if(!hasFocus && KEYBRD_LONOVO == mCurrentKeyboardType) {
                        mKeyboardHelper.setVisibility(View.GONE, true);
                    } else if(hasFocus && KEYBRD_LONOVO == mCurrentKeyboardType) {
                        mKeyboardHelper.setVisibility(View.VISIBLE, true);
                    } else if(hasFocus && KEYBRD_ANROID == mCurrentKeyboardType) {
                        mKeyboardHelper.switchKeyboard(false);
                    } else if(!hasFocus && KEYBRD_ANROID == mCurrentKeyboardType) {
                        mKeyboardHelper.setVisibility(View.GONE, false);
                    }
                }
            }
        }
    };

    public ActionBarAdapter(Context context, Listener listener,
            ActionBar actionBar, boolean isUsingTwoPanes,ViewPager TabPager) {
        // The pager is what dropdown item clicks drive, so dropdown positions must line up with
        // the pager's pages.
        this.mTabPager = TabPager;
        mContext = context;
        mListener = listener;
        mActionBar = actionBar;

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mShowHomeIcon = mContext.getResources().getBoolean(R.bool.show_home_icon);
        mShowTabsAsText = false;
        // Views are inflated with the action bar's themed context so they take the bar's styling
        // rather than the activity's.
        LayoutInflater inflater = LayoutInflater.from(mActionBar.getThemedContext());
        customSearchView = inflater.inflate(R.layout.custom_action_bar, null);
        mKeyboardSwitcherContainer = inflater.inflate(R.layout.lenovo_keyboard_container, null);
        mChangeKeyBrdBtn = (Button) mKeyboardSwitcherContainer
                .findViewById(R.id.change_keybrd);
        int searchViewWidth = mContext.getResources().getDimensionPixelSize(R.dimen.search_view_width);
        // A zero search_view_width resource means no fixed width, so the search view fills the bar
        // instead.
        if(0 == searchViewWidth) {
            searchViewWidth = LayoutParams.MATCH_PARENT;
        }
        layoutParams = new ActionBar.LayoutParams(searchViewWidth,
                LayoutParams.WRAP_CONTENT);
        mSearchView = (SearchView) customSearchView.findViewById(R.id.search_view);

        Resources r = context.getResources();

        // These are framework ids looked up by name, not app resources. If a lookup fails it
        // returns 0, which is not below zero, so it is never retried.
        if(searchCloseId < 0) {
            searchCloseId = r.getIdentifier("android:id/search_close_btn", null, null);
        }
        if(searchSrcId < 0) {
            searchSrcId = r.getIdentifier("android:id/search_src_text", null, null);
        }
        if(searchSrcPlateId < 0) {
            searchSrcPlateId = r.getIdentifier("android:id/search_plate", null, null);
        }

        mCustomSearchView = customSearchView;
        // The keyboard switcher is inserted at index 0 of the search plate so it sits before the
        // query text.
        mSearchviewPlate = (LinearLayout) mSearchView.findViewById(searchSrcPlateId);
        if(null != mSearchviewPlate && null != mKeyboardSwitcherContainer) {
            mSearchviewPlate.addView(mKeyboardSwitcherContainer, 0);
        }
        mCloseButton = (ImageView) mSearchView.findViewById(searchCloseId);
        // The casts and listener calls here assume the framework SearchView has these child ids;
        // if one is missing, findViewById returns null and the constructor throws.
        mCloseButton.setOnClickListener(mOnClickListener);
        mQueryTextView = (SearchAutoComplete) mSearchView.findViewById(searchSrcId);
        mQueryTextView.setOnClickListener(mOnClickListener);
        mQueryTextView.setOnFocusChangeListener(mOnFocusChangeListener);
        mQueryTextView.setHintTextColor(0xFF888888);
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setQueryHint(mContext.getString(R.string.hint_findContacts));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        // mQueryString has not been set yet at this point, so this starts the search view with no
        // query.
        mSearchView.setQuery(mQueryString, false);
        // This search view is installed only briefly: initSpinnerListAdapter, called next,
        // replaces the custom view with the folder bar. update puts the search view back when
        // search mode starts.
        mActionBar.setCustomView(customSearchView, layoutParams);

        initSpinnerListAdapter();

        mHandler = new Handler();
    //  if not support ,will hide the widget.
        mVoiceSearchButton = (ImageButton) customSearchView.findViewById(R.id.search_voice_btn);
        // isVoiceSearchAvailable always returns false, so this click handler never starts
        // recognition.
        mVoiceSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isVoiceSearchAvailable()) {
                    Intent intent = createVoiceSearchIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Meant to be called on resume. When theming is enabled, it reapplies the themed background to
     * the folder spinner and the theme of the entry keyboard.
     */
    public void onResumeForTheme() {
        if (IdeafriendAdapterEx.THEME_SUPPORT) {
			Theme_Utils.setBackgroundResource(mFolderSpinner, R.drawable.action_drop_down_bg, "action_drop_down_bg");
			Theme_Utils.setLenovoEntryKeyboardTheme(mKeyboardHelper, 1);
		}
    }

    /**
     * Asks the package manager for the default activity that can handle the voice-search intent;
     * the result is null when none exists.
     */
    private ResolveInfo getResolveInfo() {
        Intent intent = createVoiceSearchIntent();

        ResolveInfo ri = mContext.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return ri;
    }

    /**
     * Hard-wired to false, which keeps the voice button hidden whenever setSearchMode runs.
     */
    public boolean isVoiceSearchAvailable() {
        //  always remove voice search anyway
    	return false;
    }

    protected Intent createVoiceSearchIntent() {
        return new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
    }

    /**
     * On a fresh start, the mode and query come from the request and the tab stays at DEFAULT_TAB.
     * On a restore, the Bundle from onSaveInstanceState also supplies the tab ordinal; a bad
     * ordinal there throws. update then installs the matching custom view and tells the listener.
     */
    public void initialize(Bundle savedState, ContactsRequest request) {
        if (savedState == null) { // Fresh start
            mSearchMode = request.isSearchMode();
            mQueryString = request.getQueryString();
        } else {
            mSearchMode = savedState.getBoolean(EXTRA_KEY_SEARCH_MODE);
            mQueryString = savedState.getString(EXTRA_KEY_QUERY);
            mCurrentTab = TabState.fromInt(savedState.getInt(EXTRA_KEY_SELECTED_TAB));
        }
        update();
    }

    public void setListener(Listener value) {
        mListener = value;
    }

    /**
     * Creates a tab tagged with its TabState so MyTabListener can map a selection back to a state.
     * mShowTabsAsText is never set to true here, so tabs show an icon, with the description used
     * for accessibility.
     */
    private void addTab(TabState tabState, int icon, int description) {
        Tab tab = mActionBar.newTab();
        tab.setTag(tabState);
        tab.setTabListener(mTabListener);
        if (mShowTabsAsText) {
            tab.setText(description);
        } else {
            tab.setIcon(icon);
            tab.setContentDescription(description);
        }

        mActionBar.addTab(tab);
    }

    public void setCurrentTab(TabState tabState) {
        setCurrentTab(tabState, true);
    }
    /**
     * Sets a current tab.
     *
     * @param notifyListener
     *            whether to trigger onSelectedTabChanged(). Set false when the method is called as
     *            a result of listener's action.
     */
    public void setCurrentTab(TabState tabState, boolean notifyListener) {
        // Null is rejected up front because saveLastTabPreference would call ordinal on it.
        if (tabState == null) {
            throw new NullPointerException();
        }

        // Re-selecting the current tab does nothing: there is no listener call and no preference
        // write.
        if (tabState != mCurrentTab) {
            mCurrentTab = tabState;
            // Callers acting on a listener callback pass false so the listener is not called back
            // again.
            if (notifyListener && mListener != null) {
                mListener.onSelectedTabChanged();
            }
            saveLastTabPreference(mCurrentTab);
        }
    }

    public TabState getCurrentTab() {
        return mCurrentTab;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    /**
     * Switches to or from search mode.  When switching to search mode, focus will be moved to
     * the search text field.
     */
    public void setSearchMode(boolean flag) {
        // After update swaps the custom view, entering search mode focuses the query and shows the
        // entry keyboard. Leaving it clears the query and hides the keyboard. The flag is set
        // before setQuery(null), so any query callback that this causes sees the mode already off
        // and does not re-enter search mode.
        if (mSearchMode != flag) {
            mSearchMode = flag;
            update();
            if (null != mSearchView) {
                if (mSearchMode) {
                    setFocusOnSearchView();
                    showKeyboard(View.VISIBLE);
                } else {
                    mSearchView.setQuery(null, false);
                    showKeyboard(View.GONE);
                }
                if(isVoiceSearchAvailable()) {
                    mVoiceSearchButton.setVisibility(View.VISIBLE);
                } else {
                    mVoiceSearchButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns the query string. Returns null when it's in non-search mode.
     */
    public String getQueryString() {
        // The stored query is kept when search mode ends, but callers only see it while search
        // mode is on.
        return (mSearchMode) ? mQueryString : null;
    }

    public void setQueryString(String queryString) {
        mQueryString = queryString;
        if (mSearchView != null) {
            mSearchView.setQuery(queryString, false);
        }
    }

    /**
     * The up affordance is tied to search mode, matching setHomeButtonEnabled in
     * updateDisplayOptions.
     */
    public boolean isUpShowing() {
        return mSearchMode;
    }

    private void updateDisplayOptions() {
        // Only these four display bits are managed; other action bar options are left alone.
        final int DISPLAY_OPTIONS_MASK = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;
        final int currentDisplayOptions = mActionBar.getDisplayOptions() & DISPLAY_OPTIONS_MASK;

        int newDisplayOptions = 0;

        // Default options
        newDisplayOptions |= ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;

        if (mShowHomeIcon) {
            newDisplayOptions |= ActionBar.DISPLAY_SHOW_HOME;
        }
        if(mSearchMode) {
            newDisplayOptions |= ActionBar.DISPLAY_SHOW_CUSTOM;
        }
        mActionBar.setHomeButtonEnabled(mSearchMode);
        // setDisplayOptions is called only when the managed bits differ, so repeated updates do
        // not touch the bar.
        if (currentDisplayOptions != newDisplayOptions) {
            mActionBar.setDisplayOptions(newDisplayOptions, DISPLAY_OPTIONS_MASK);
        }
    }

    /**
     * Installs the custom view that fits the mode and tells the listener. Search mode also forces
     * standard navigation and the search logo and icon. Leaving search mode restores the folder
     * bar and triggers onSelectedTabChanged so the listener can refresh the visible list.
     */
    private void update() {
        if(mSearchMode) {
            mActionBar.setCustomView(customSearchView, layoutParams);
            setFocusOnSearchView();
            // false marks the search view as expanded, and true collapses it in the other branch.
            updateViewsVisibility(false);
            if (mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
            mActionBar.setLogo(R.drawable.ic_see_contacts_holo_dark);
            mActionBar.setIcon(R.drawable.ic_see_contacts_holo_dark);
            if (mListener != null) {
                mListener.onAction(Listener.Action.START_SEARCH_MODE);
            }
        }else {
            mActionBar.setCustomView(mvg,  new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
            updateViewsVisibility(true);
            if (mListener != null) {
                mListener.onAction(Listener.Action.STOP_SEARCH_MODE);
                mListener.onSelectedTabChanged();
            }
        }
        updateDisplayOptions();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An unchanged query returns false, meaning the text change was not acted on. Example:
        // with mQueryString null, typing "a" stores "a" and, because search mode is off and the
        // text is not empty, turns search mode on. setSearchMode then runs update, which sends
        // START_SEARCH_MODE. Later edits send CHANGE_SEARCH_QUERY.
        if (newText.equals(mQueryString)) {
            return false;
        }
        mQueryString = newText;
        if (!mSearchMode) {
            // mQueryString can be null when it started search mode.
            if (!TextUtils.isEmpty(newText)) {
                setSearchMode(true);
            }
        } else if (mListener != null) {
            mListener.onAction(Listener.Action.CHANGE_SEARCH_QUERY);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Search is already handled by onQueryTextChange; just hide the keyboard.
        if(null != mSearchView) {
            // Hides the soft input and drops focus. Returning true marks the submit as handled, so
            // SearchView does not launch its own search.
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            mSearchView.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView also run its own close handling after search mode is
        // turned off.
        setSearchMode(false);
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Stores the state that initialize reads back when savedState is not null.
        outState.putBoolean(EXTRA_KEY_SEARCH_MODE, mSearchMode);
        outState.putString(EXTRA_KEY_QUERY, mQueryString);
        outState.putInt(EXTRA_KEY_SELECTED_TAB, mCurrentTab.ordinal());
    }

    /**
     * Clears focus on the search view.
     */
    public void clearFocusOnSearchView() {
        // Outside search mode the search view is not the custom view on the bar, so nothing is
        // done.
        if (isSearchMode()) {
            if (mSearchView != null) {
                mSearchView.clearFocus();
            }
        }
    }

    private void setFocusOnSearchView() {
    	mSearchView.requestFocus();
    }


    /**
     * apply writes asynchronously. Only the ordinal is stored, so reordering TabState would change
     * what stored values mean.
     */
    private void saveLastTabPreference(TabState tabState) {
        mPrefs.edit().putInt(PERSISTENT_LAST_TAB, tabState.ordinal())
                .apply();
    }

    /**
     * Gets the last used tab.
     */
    private TabState loadLastTabPreference() {
        TabState result;
        try {
            // A stored ordinal outside 0..2 falls back to DEFAULT_TAB instead of throwing, as does
            // a missing key.
            result = TabState.fromInt(
                    mPrefs.getInt(PERSISTENT_LAST_TAB, DEFAULT_TAB.ordinal()));
        } catch (IllegalArgumentException e) {
            result = DEFAULT_TAB;
        }
        return result;
    }

    /**
     * Passes the visibility to the keyboard helper, with the flag saying whether the custom
     * keyboard type is current. It does nothing without a helper.
     */
    private void showKeyboard(int visibility) {
        if(null != mKeyboardHelper) {
            if(KEYBRD_LONOVO == mCurrentKeyboardType) {
                mKeyboardHelper.setVisibility(visibility, true);
            } else {
                mKeyboardHelper.setVisibility(visibility, false);
            }
        }
    }

    /**
     * Enables the custom entry keyboard by attaching the helper to the search text field. A null
     * view, or a search view without that field, leaves keyboard support off. Until this runs,
     * every keyboard method in the class returns without effect. It also restores the stored
     * keyboard type and reveals the switch button with the matching icon.
     */
    public void setKeyboardView(KeyboardView keyboardView) {
        if(null != keyboardView) {
            Resources r = mContext.getResources();

            // Looks up the same framework id as searchSrcId, but keeps it in its own static cache.
            if(searchSrcTextId < 0) {
                searchSrcTextId = r.getIdentifier("android:id/search_src_text", null, null);
            }

            SearchAutoComplete targetView = (SearchAutoComplete) mSearchView
                    .findViewById(searchSrcTextId);
            if(null != targetView) {
                mKeyboardHelper = new LenovoEntryKeyboardHelper(mContext, keyboardView, targetView, 1);
                if(null != mKeyboardHelper) {
                    mCurrentKeyboardType = mPrefs.getInt(
                            PERSISTENT_LAST_KEYBRD, KEYBRD_LONOVO);
                    if(null != mChangeKeyBrdBtn) {
                        mChangeKeyBrdBtn.setVisibility(View.VISIBLE);
                        mChangeKeyBrdBtn.setOnClickListener(mChangeKeyBrdBtnClickListener);
                        if(KEYBRD_LONOVO == mCurrentKeyboardType) {
                            mChangeKeyBrdBtn.setBackgroundResource(R.drawable.lenovo_keyboard);
                        } else {
                            mChangeKeyBrdBtn.setBackgroundResource(R.drawable.android_keyboard);
                        }
                    }
                }
            }
        }
    }

    private void updateViewsVisibility(boolean collapsed) {
        // The SearchView call takes its argument as a string, so the flag is turned into "true" or
        // "false" first.
        String sbollean =(collapsed == true )? "true" : "false" ;
        if(null != mSearchView) {
            // Asks LoadMethod to set SearchView's mExpandedInActionView field and to call its
            // updateViewsVisibility with the same state, both looked up by name.
            LoadMethod.setBooleanValue(mSearchView, "android.widget.SearchView", "mExpandedInActionView", !collapsed);
            LoadMethod.Load(mSearchView, "android.widget.SearchView", "updateViewsVisibility",
                    new String[]{"boolean"},
                    new String[]{sbollean});
        }
    }

    /** Initialize the adapter for account spinner. */
    private void initSpinnerListAdapter() {
        // mAdapter lists Groups, All, Favorites, so positions 0 to 2 match TabState ordinals, the
        // cases in onAccountSpinnerItemClicked and the pager pages. mAdapter1 lists only Favorites
        // and Groups.
        mAdapter = new SimpleAdapter(mContext,
                getData(true),
                R.layout.folder_mode_item,
                new String[]{VIEW_ITEM_KEY_BOXNAME},
                new int[]{R.id.spinner_line_2}
        );
        mAdapter1 = new SimpleAdapter(mContext,
                getData(false),
                R.layout.folder_mode_item,
                new String[]{VIEW_ITEM_KEY_BOXNAME},
                new int[]{R.id.spinner_line_2}
        );
        // This must run before the popups are built, because each popup anchors to mvg, which
        // setContactActionbar inflates.
        setContactActionbar();

        mAccountDropdown = new AccountDropdownPopup(mContext);
        mAccountDropdown.setAdapter(mAdapter);

        mAccountDropdown1 = new AccountDropdownPopup(mContext);
        mAccountDropdown1.setAdapter(mAdapter1);
    }

    /**
     * Each row is a one-entry map under VIEW_ITEM_KEY_BOXNAME, which SimpleAdapter binds to the
     * spinner_line_2 text view. The flag chooses the three-item or the two-item list.
     */
    private List<Map<String, Object>> getData(boolean iscontactactivity) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if (iscontactactivity) {
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put(VIEW_ITEM_KEY_BOXNAME, mContext.getResources().getString(R.string.contactsGroupsLabel));
        list.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put(VIEW_ITEM_KEY_BOXNAME, mContext.getResources().getString(R.string.contactsAllLabel));
        list.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put(VIEW_ITEM_KEY_BOXNAME, mContext.getResources().getString(R.string.contactsFavoritesLabel));
        list.add(map3);
        } else {
        	Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put(VIEW_ITEM_KEY_BOXNAME, mContext.getResources().getString(R.string.contactsFavoritesLabel));
            list.add(map1);
            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put(VIEW_ITEM_KEY_BOXNAME, mContext.getResources().getString(R.string.contactsGroupsLabel));
            list.add(map2);
        }

        return list;
    }
    private boolean mShowTabsAsText;

    /** The account spinner popup menu. */
    private class AccountDropdownPopup extends ListPopupWindow {
        private Context mContext;

        public AccountDropdownPopup(Context context) {
            super(context);
            mContext = context;
            // mvg must already be inflated here, or the popup has no anchor.
            setAnchorView(mvg);
            setModal(true);
            setPromptPosition(POSITION_PROMPT_BELOW);
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_popup_window_bg));

            setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Indexed by the clicked position for the analytics label only. Its order
                    // differs from the adapter rows, and a position of 4 or more would throw
                    // before the bar is updated.
                    int eventString[] = {
                            R.string.contactsAllLabel,
                            R.string.contactsGroupsLabel,
                            R.string.contactsFavoritesLabel,
                            R.string.contactsFavoritesLabel
                    };
                    // Analytics failures are printed and swallowed so they never stop the
                    // selection below.
                    try {
                        AnalyticsTracker.getInstance().trackEvent("ActionBarAdapter-Contacts",
                                "SelectItem", mContext.getString(eventString[position]),
                                position);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // The bar is updated and the popup closed before the pager moves to the page
                    // at the same position.
                    onAccountSpinnerItemClicked(position);
                    dismiss();
                    mTabPager.setCurrentItem(position, true);
                }
            });
        }

        @Override
        public void show() {
            // The width is read from an integer resource each time the popup is shown.
            // Input-method mode is set so the popup does not bring up the keyboard.
            setContentWidth(mContext.getResources().getInteger(R.integer.contacts_tab_list_popup_width));
            setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
            super.show();
            // Single-choice mode is set after super.show, because the list view is only available
            // once the popup is showing.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    /**
     * Listener for actions such as query change and tab change.
     */
    public interface Listener {
        /**
         * CHANGE_SEARCH_QUERY comes from onQueryTextChange; START_SEARCH_MODE and STOP_SEARCH_MODE
         * come from update.
         */
        public enum Action {
            CHANGE_SEARCH_QUERY,
            START_SEARCH_MODE,
            STOP_SEARCH_MODE,
        }

        void onAction(Action action);

        void onSelectedTabChanged();
    }

    // add event listener:
    public void onAccountSpinnerItemClicked(int position) {
        onAccountSpinnerItemClicked(position, false);
        return;
    }

    /**
     * Updates the folder bar for a dropdown position. Groups shows its add button only when
     * setAddGroupIconVisible(true) was called before. All shows search and add-contact. Favorites,
     * at 2 or 255, hides every button. Any other position leaves the bar unchanged. The fields
     * used here are set by setContactActionbar.
     */
    public void onAccountSpinnerItemClicked(int position, boolean isfrist) {
        switch (position) {
        case 0:
            SpinnerTextView.setText(mContext.getResources().getString(R.string.contactsGroupsLabel));
            mButtonSearch.setVisibility(View.GONE);
            mButtonContactAdd.setVisibility(View.GONE);
            if (isIconVisible()) {
                mButtonGroupAdd.setVisibility(View.VISIBLE);
            } else {
                mButtonGroupAdd.setVisibility(View.GONE);
            }
            mButtonMenu.setVisibility(View.GONE);
            break;
        case 1:
            if (isfrist) {
                SpinnerTextView.setText(mContext.getResources().getString(R.string.contactsAllLabel));
            } else {
                SpinnerTextView.setText(mContext.getResources().getString(R.string.contactsAllLabel));
            }
            mButtonSearch.setVisibility(View.VISIBLE);
            mButtonContactAdd.setVisibility(View.VISIBLE);
            mButtonGroupAdd.setVisibility(View.GONE);
            mButtonMenu.setVisibility(View.GONE);
            break;
        case 2:
            SpinnerTextView.setText(mContext.getResources().getString(R.string.contactsFavoritesLabel));
            mButtonSearch.setVisibility(View.GONE);
            mButtonContactAdd.setVisibility(View.GONE);
            mButtonGroupAdd.setVisibility(View.GONE);
            mButtonMenu.setVisibility(View.GONE);
            break;
        case 255:
            SpinnerTextView.setText(mContext.getResources().getString(R.string.contactsFavoritesLabel));
            mButtonSearch.setVisibility(View.GONE);
            mButtonContactAdd.setVisibility(View.GONE);
            mButtonGroupAdd.setVisibility(View.GONE);
            mButtonMenu.setVisibility(View.GONE);
            break;

        default:
            break;
        }
    }
    private void setContactActionbar(){
        // The title is hidden because mContactTitle inside the custom view carries any title, and
        // that view starts out gone.
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mvg= (ViewGroup) LayoutInflater.from(mActionBar.getThemedContext()).inflate(R.layout.contact_folder_mode_actionbar, null);
        mActionBar.setCustomView(mvg,new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        mFolderSpinner = mvg.findViewById(R.id.account_spinner);
        mContactTitle = (TextView)mvg.findViewById(R.id.contact_title);
        mContactTitle.setText(R.string.people);
        mContactTitle.setVisibility(View.GONE);
        SpinnerTextView=(TextView)mvg.findViewById(R.id.boxname);
        mButtonSearch=(Button)mvg.findViewById(R.id.contact_search);
        mButtonContactAdd=(Button)mvg.findViewById(R.id.contact_add);
        mButtonGroupAdd=(Button)mvg.findViewById(R.id.contact_groupadd);
        mButtonMenu=(Button)mvg.findViewById(R.id.contact_menu);
        mButtonSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Every button handler casts mContext to Activity, so the adapter must be built
                // with an Activity context. The cast throws otherwise, while a non-PeopleActivity
                // activity simply ignores the click.
                Activity this_activity = (Activity) mContext;
                if (this_activity instanceof PeopleActivity) {
                    ((PeopleActivity) this_activity).onSearchRequested();
                }
            }
        });
        mButtonContactAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Activity this_activity = (Activity) mContext;
                if (this_activity instanceof PeopleActivity) {
                   Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                   // In two-pane layout, the editor is started for a result with request code 2
                   // and is asked to finish after saving. In single-pane layout it is a plain
                   // start. Both first pass the intent through setActivityIntentInternalComponent.
                   if(PhoneCapabilityTester.isUsingTwoPanes(this_activity)) {
                       intent.putExtra("finishActivityOnSaveCompleted",
                               true);
                       StaticUtility1.setActivityIntentInternalComponent(this_activity, intent);
                       this_activity.startActivityForResult(intent, 2);
                   } else {
                       StaticUtility1.setActivityIntentInternalComponent(this_activity, intent);
                       this_activity.startActivity(intent);
                   }
                }
            }
        });
        mButtonGroupAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Activity this_activity = (Activity) mContext;
                if (this_activity instanceof PeopleActivity) {
                    ((PeopleActivity) this_activity).createNewGroupWithAccountDisambiguation();
                }
            }
        });
        mButtonMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Activity this_activity = (Activity) mContext;
                // A full key press is simulated by dispatching a down and an up event for the menu
                // key.
                if (this_activity instanceof PeopleActivity) {
                    ((PeopleActivity) this_activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
                    ((PeopleActivity) this_activity).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
                }
            }
        });
        // Initialize the bar for the first spinner item.
        onAccountSpinnerItemClicked(0, true);
        mFolderSpinner.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if(mAdapter.getCount() > 0) {

                    try {
                        AnalyticsTracker.getInstance().trackEvent("ActionBarAdapter-Contacts",
                                "showPopWindowToSelect", null, mAdapter.getCount());
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                        mAccountDropdown.show();
                        Log.d("this","mAdapter.getCount()="+mAdapter.getCount());
                }
            }
        });
    }

    /**
     * Cancels any pending open and schedules a new one 100 ms later, so repeated calls collapse
     * into one. The delay gives the search view time to be attached before it takes focus.
     */
    public void showKeyboardView() {
        if (null != mHandler && null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if (null == mRunnable) {
            mRunnable = new Runnable() {
                public void run() {
                    openKeyboardView();
                }
            };
            mHandler.postDelayed(mRunnable, 100);
        }
    }

    /**
     * Holds the pending open request and is null when nothing is scheduled; openKeyboardView
     * clears it after it runs.
     */
    public Runnable mRunnable = null;
    /**
     * Focuses the search view and opens whichever keyboard type is current, then drops its own
     * runnable so a later showKeyboardView starts fresh.
     */
    private void openKeyboardView() {
        if(null != mKeyboardHelper) {
            mSearchView.requestFocus();
            if(KEYBRD_LONOVO == mCurrentKeyboardType) {
                mKeyboardHelper.switchKeyboard(true);
            } else {
                mKeyboardHelper.switchKeyboard(false);
            }
        }
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
    }

    /**
     * Read only by the Groups case of onAccountSpinnerItemClicked, so it must be set before that
     * item is chosen to have any effect.
     */
    public void setAddGroupIconVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }
    public boolean isIconVisible() {
        return mIsVisible;
    }
}
