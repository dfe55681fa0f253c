/*
 * Hosts the app's tabbed main screen. onCreate builds an IdeafriendBaseActivity helper and an
 * IdeafriendMainLayout, then picks the opening tab from the launching intent's short component
 * class name and action. onNewIntent makes the same choice and also hands the intent to the layout
 * under the chosen tab tag. Lifecycle and configuration callbacks go to the helper, the layout
 * and, once it exists, the lazily built SlidingMenu. Activity results go to the contacts fragment,
 * or to the call-log fragment on tablets when that tab is current. startActivityForResult and
 * onActivityResult together switch tab changes off and back on around the guide.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.calllog.CallLogDualFragment;
import com.lenovo.ideafriend.call.dialpad.DialpadFragment;
import com.lenovo.ideafriend.contacts.list.ContactsGroupListFragment;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingMenu;
import com.lenovo.ideafriend.setting.ContactAndDialSettingFragment;
import com.lenovo.ideafriend.setting.ContactAndDialSettingFragment.DialStartActionType;
import com.lenovo.ideafriend.utils.StaticUtility1;

/**
 * Registers itself as the SlidingMenu's after-slide callback in getSlidingMenu, so the slide and
 * pull-down handlers below run on this activity.
 */
public class IdeafriendMainActivity extends Activity implements SlidingMenu.afterSlideAction {

    /**
     * content id
     */
    public final int ID_CONTENT = android.R.id.content;

    /**
     * IdeafriendBaseActivity
     */
    private IdeafriendBaseActivity mIdeafriendBaseActivity;

    /**
     * IdeafriendMainLayout
     */
    private IdeafriendMainLayout mIdeafriendMainLayout;

    /**
     * SlidingMenu
     */
    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, because Android throws if
        // a feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mIdeafriendBaseActivity = new IdeafriendBaseActivity(this);
        mIdeafriendBaseActivity.setDisplayOption(ActionBar.DISPLAY_SHOW_CUSTOM,
                false);
        mIdeafriendBaseActivity.onCreate();
        // Fields start null on each new instance, so on every onCreate the layout is built here
        // with this activity's fragment manager.
        if (mIdeafriendMainLayout == null) {
            mIdeafriendMainLayout = new IdeafriendMainLayout(this,
                    getFragmentManager());
        }
        setContentView(mIdeafriendMainLayout);
        StaticUtility1.setWindowMenuKeyFlag(getWindow());
        Intent intent = getIntent();
        if (intent != null && intent.getComponent() != null
                && mIdeafriendMainLayout != null) {
            // The short class name is relative to the package, for example
            // ".alias.DialtactsActivity" when started through that alias, which is the form the
            // tab tag constants hold.
            String st = intent.getComponent().getShortClassName();
            String action = intent.getAction();
            Log.d("wujihui904", "96 flow ideaFriendsActivity onCreate st="
                    + st + ",action== " + action);
            // The tab is chosen only on a fresh start; when savedInstanceState is non-null, no tab
            // is set here.
            if (savedInstanceState == null) {

                // For the dial alias with MAIN: 0 missed calls and a dial start setting other than
                // callLog open the dial tab, while 2 missed calls, or the callLog setting, open
                // the call log. VIEW always opens dial. Any other action opens the call log only
                // when missed calls exist.
                if (IdeafriendMainlayoutListener.DIAL_TAG_STRING.equals(st)) {
                    if (IdeafriendMainlayoutListener.DIAL_ENTRANCE_STRING
                            .equals(action)) {
                        // main程序入口
                        if (getMissCallCount() <= 0
                                && DialStartActionType.callLog != ContactAndDialSettingFragment
                                        .getDialStartActionType(this)) {
                            mIdeafriendMainLayout
                                    .setCurrentTab2(IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                        } else {
                            mIdeafriendMainLayout
                                    .setCurrentTab2(IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                        }

                    } else if (IdeafriendMainlayoutListener.DIAL_ACTION_VIEW_STRING
                            .equals(action)) {
                        // view程序入口
                        mIdeafriendMainLayout
                                .setCurrentTab2(IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                    } else {
                        // 其他入口
                        if (getMissCallCount() > 0) {
                            mIdeafriendMainLayout
                                    .setCurrentTab2(IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                        } else {
                            mIdeafriendMainLayout
                                    .setCurrentTab2(IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                        }
                    }
                } else if (IdeafriendMainlayoutListener.CALLLOG_TAG_STRING
                        .equals(st)) {
                    mIdeafriendMainLayout
                            .setCurrentTab2(IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                } else if (IdeafriendMainlayoutListener.CONTACT_TAG_STRING
                        .equals(st)) {
                    mIdeafriendMainLayout
                            .setCurrentTab2(IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
                } else if (IdeafriendMainlayoutListener.YELLOWPAGE_TAG_STRING
                        .equals(st)) {
                    mIdeafriendMainLayout
                            .setCurrentTab2(IdeafriendMainlayoutListener.YELLOWPAGE_TAG_STRING);
                } else if (IdeafriendMainlayoutListener.BASE_TAG_STRING
                        .equals(st)) {
                    // The activity's own class name maps to the contacts tab. A name matching none
                    // of the tags leaves the tab unset.
                    mIdeafriendMainLayout
                            .setCurrentTab2(IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
                }
            }
        }
        // the new user's guide, once: it holds the tabs (GUIDE_REQUEST_CODE) until it is closed
        if (savedInstanceState == null && PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(IdeafriendMainlayoutListener.GUIDE_DEMO_STRING, true)) {
            // The flag defaults to true, so a missing preference counts as not yet shown. It is
            // written false before the guide is started.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(IdeafriendMainlayoutListener.GUIDE_DEMO_STRING, false).apply();
            NewGuideActivity.actionShow(this, new int[] { R.layout.new_guide_sliding },
                    NewGuideActivity.GUIDE_TYPE_CALLLOG);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        if (intent != null && intent.getComponent() != null
                && mIdeafriendMainLayout != null) {
            String st = intent.getComponent().getShortClassName();
            String action = intent.getAction();
            Log.d("wujihui", "123 onNewIntent in ideafriend main activity  st=="
                    + st + " action==" + action);
            // Same routing as onCreate, but it runs whatever the saved state, and each branch also
            // passes the intent to the layout under the tag it selected.
            if (IdeafriendMainlayoutListener.DIAL_TAG_STRING.equals(st)) {
                if (IdeafriendMainlayoutListener.DIAL_ENTRANCE_STRING
                        .equals(action)) {
                    // main程序入口
                    if (getMissCallCount() <= 0
                            && DialStartActionType.callLog != ContactAndDialSettingFragment
                                    .getDialStartActionType(this)) {
                        mIdeafriendMainLayout
                                .setCurrentTab2(IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                        mIdeafriendMainLayout.onNewIntent(intent,
                                IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                    } else {
                        mIdeafriendMainLayout
                                .setCurrentTab2(IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                        mIdeafriendMainLayout.onNewIntent(intent,
                                IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                    }
                } else if (IdeafriendMainlayoutListener.DIAL_ACTION_VIEW_STRING
                        .equals(action)) {
                    // view程序入口
                    mIdeafriendMainLayout
                            .setCurrentTab2(IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                    mIdeafriendMainLayout.onNewIntent(intent,
                            IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                } else {
                    // 其他入口
                    if (getMissCallCount() > 0) {
                        mIdeafriendMainLayout
                                .setCurrentTab2(IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                        mIdeafriendMainLayout.onNewIntent(intent,
                                IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                    } else {
                        // 打开拨号界面
                        mIdeafriendMainLayout
                                .setCurrentTab2(IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                        mIdeafriendMainLayout.onNewIntent(intent,
                                IdeafriendMainlayoutListener.DIAL_TAG_STRING);
                    }
                }
            } else if (IdeafriendMainlayoutListener.CALLLOG_TAG_STRING
                    .equals(st)) {
                mIdeafriendMainLayout
                        .setCurrentTab2(IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                // Stamps the call-log directory MIME type on the intent before the layout gets it.
                // Intent.setType also clears any data URI the intent carried.
                intent.setType("vnd.android.cursor.dir/calls");
                mIdeafriendMainLayout.onNewIntent(intent,
                        IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
            } else if (IdeafriendMainlayoutListener.CONTACT_TAG_STRING
                    .equals(st)) {
                mIdeafriendMainLayout
                        .setCurrentTab2(IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
                mIdeafriendMainLayout.onNewIntent(intent,
                        IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
            } else if (IdeafriendMainlayoutListener.YELLOWPAGE_TAG_STRING
                    .equals(st)) {
                mIdeafriendMainLayout
                        .setCurrentTab2(IdeafriendMainlayoutListener.YELLOWPAGE_TAG_STRING);
                mIdeafriendMainLayout.onNewIntent(intent,
                        IdeafriendMainlayoutListener.YELLOWPAGE_TAG_STRING);
            } else if (IdeafriendMainlayoutListener.BASE_TAG_STRING
                    .equals(st)) {
                mIdeafriendMainLayout
                        .setCurrentTab2(IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
                mIdeafriendMainLayout.onNewIntent(intent,
                        IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is assigned in onCreate, which always precedes onResume, so no null check is
        // needed here.
        mIdeafriendBaseActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIdeafriendBaseActivity.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sliding menu exists only after getSlidingMenu has been called, which
        // onWindowFocusChanged does on gaining focus; hence the null check.
        if (mIdeafriendBaseActivity != null) {
            mIdeafriendBaseActivity.onDestroy();
        }
        if (mSlidingMenu != null) {
            mSlidingMenu.finish();
        }
    }

    /**
     * Delegates to the layout, and does nothing if it is called before onCreate built the layout.
     */
    public void changeTabImage(String tabTag, int ResID) {
        if (mIdeafriendMainLayout != null) {
            mIdeafriendMainLayout.changeTabImage(tabTag, ResID);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the layout exists when this log reads its
        // current tab.
        Log.d("wujihui",
                " 230 onRestoreInstanceState flow in ideaFriendsActivity current tab="
                        + mIdeafriendMainLayout.getCurrentTabTag());
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity. The whole task moves to the background (true allows
        // this even when this activity is not the task root), then the layout's back hook runs and
        // its boolean result is ignored.
        moveTaskToBack(true);
        if (mIdeafriendMainLayout != null) {
            mIdeafriendMainLayout.onBackKeyPress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the fragment attached under the contacts tag, or null when none is attached. A
     * fragment of another type under that tag throws ClassCastException at the cast.
     */
    public ContactsGroupListFragment getContactListFragment() {
        Fragment f = getFragmentManager().findFragmentByTag(
                IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
        if (f != null) {
            f = (ContactsGroupListFragment) f;
        } else {
            f = null;
        }
        return (ContactsGroupListFragment) f;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 111, the result goes to the call-log fragment only when the current tab
        // is the call log on a tablet. Otherwise, and for every other request code, it goes to the
        // contacts fragment. When the target fragment is not attached, the result is dropped.
        if (111 == requestCode) { // 处理包含通话的界面 Results
            String s = getCurrentTabIndex();
            // A null or empty current tag also falls through to the contacts fragment.
            if (s != null && s.length() > 0) {
                if (s.equalsIgnoreCase(IdeafriendMainlayoutListener.CALLLOG_TAG_STRING)
                        && IdeafriendAdapter.isTablet()) { 
                    // 当在call log界面而且是平板的时候，将返回结果传给calltab处理
                		Fragment f = getFragmentManager()
                                .findFragmentByTag(
                                        IdeafriendMainlayoutListener.CALLLOG_TAG_STRING);
                		if (f != null) {
                    		CallLogDualFragment callLogFragment = (CallLogDualFragment) f;			
                    		callLogFragment.onActivityResult(requestCode, resultCode, data);
                		}            	
                } else { 
                    // 其他情况，将返回结果传给Contacts tab处理
                		Fragment f = getFragmentManager()
                        .findFragmentByTag(
                                IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
                		if (f != null) {
                    		ContactsGroupListFragment contactListFragment = (ContactsGroupListFragment) f;
                    		contactListFragment.onActivityResult(requestCode, resultCode, data);
                		}            	
                }
            } else { // 处理其他的Results
            		Fragment f = getFragmentManager()
                    .findFragmentByTag(
                            IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
            		if (f != null) {
                		ContactsGroupListFragment contactListFragment = (ContactsGroupListFragment) f;
                		contactListFragment.onActivityResult(requestCode, resultCode, data);
            		}            	
            }

        } else { 
        	    //处理其他的Results
            	Fragment f = getFragmentManager().findFragmentByTag(
                        IdeafriendMainlayoutListener.CONTACT_TAG_STRING);
        	    if (f != null) {
            		ContactsGroupListFragment contactListFragment = (ContactsGroupListFragment) f;
            		contactListFragment.onActivityResult(requestCode, resultCode, data);
        	    }        	
        }

        // GUIDE_RESULT_CODE re-enables tab changes, but only when they were turned off, which
        // happens when GUIDE_REQUEST_CODE is started.
        if (mIdeafriendMainLayout != null
                && !mIdeafriendMainLayout.getmIsChangeTab()) {
            if (resultCode == NewGuideActivity.GUIDE_RESULT_CODE) {
                mIdeafriendMainLayout.setmIsChangeTab(true);
            }
        }
    }

    /**
     * Returns the layout's current tab tag, which callers compare with the tag constants, or null
     * before the layout is built.
     */
    public String getCurrentTabIndex() {
        if (mIdeafriendMainLayout != null) {
            return mIdeafriendMainLayout.getCurrentTabTag();
        } else {
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards the new configuration to each collaborator that exists: helper, layout and
        // sliding menu.
        super.onConfigurationChanged(newConfig);
        if (mIdeafriendBaseActivity != null) {
            mIdeafriendBaseActivity.onConfigurationChanged(newConfig);
        }
        if (mIdeafriendMainLayout != null) {
            mIdeafriendMainLayout.onConfigurationChanged(newConfig);
        }
        if (mSlidingMenu != null) {
            mSlidingMenu.onConfigurationChanged(newConfig);
        }
    }

    /**
     * this function is to calculate the missed call number
     * 
     * @return missed call number
     */
    private int getMissCallCount() {
        int result = 0;
        // Counts call-log rows whose type is MISSED_TYPE and whose NEW column is 1, that is,
        // missed calls not yet acknowledged. Only the row count is read, so the projection and
        // sort do not change the result. A null cursor gives 0. The query runs on the calling
        // thread.
        Cursor cursor = this.getContentResolver().query(
                CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.TYPE },
                " type=? and " + CallLog.Calls.NEW + "=?",
                new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" },
                "date desc");
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        Log.d("wujihui", "399 we have the missed call log number ==" + result);
        return result;
    }
    
    /**
     * get ideafriend slidingMenu
     * 
     * @return
     */
    public SlidingMenu getSlidingMenu() {
        // Built on first request and wired to this activity's slide callbacks. The first window
        // focus gain, at the latest, creates it.
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            mSlidingMenu.setafterSlideAction(this);
        }
        return mSlidingMenu;
    }

    /** A row slid to call: the dial tab's digits are done with, as after a tap on its result. */
    @Override
    public void afterLeftSlide() {
        cleanDialDigits();
    }

    /** A row slid to send a message: the same for the dial tab's digits. */
    @Override
    public void afterRightSLide() {
        cleanDialDigits();
    }

    private void cleanDialDigits() {
        // Digits are cleared only when the dial tab is current and its fragment is attached. The
        // cast assumes the fragment under the dial tag is a DialpadFragment.
        if (IdeafriendMainlayoutListener.DIAL_TAG_STRING.equals(getCurrentTabIndex())) {
            Fragment f = getFragmentManager().findFragmentByTag(
                    IdeafriendMainlayoutListener.DIAL_TAG_STRING);
            if (f != null) {
                ((DialpadFragment) f).cleanDigits();
            }
        }
    }

    /** The list pulled down: away mode. */
    @Override
    public void GoToAwayMode() {
        StaticUtility1.startAwayMode(this);
    }

    /** Back on the screen: the row slide's demo plays once on the list shown (its GUIDE_DEMO_* flag). */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, not only the first. Whether the guide plays again is
            // decided inside startGuide.
            getSlidingMenu().startGuide();
        }
    }

    /**
     * get IdeafriendBaseInterface
     * 
     * @return
     */
    public IdeafriendBaseInterface getIdeafriendBaseInterface() {
        // Exposes the helper through its IdeafriendBaseInterface type.
        return mIdeafriendBaseActivity;
    }

    /**
     * Starting GUIDE_REQUEST_CODE blocks tab changes until a GUIDE_RESULT_CODE result comes back.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
            Bundle options) {
        // super runs first, so the guide is launched before tab changes are turned off. Any other
        // request code leaves the flag unchanged.
        super.startActivityForResult(intent, requestCode, options);
        if (mIdeafriendMainLayout != null) {
            if (requestCode == NewGuideActivity.GUIDE_REQUEST_CODE) {
                mIdeafriendMainLayout.setmIsChangeTab(false);
            }
        }
    }

    public IdeafriendMainLayout getmIdeafriendMainLayout() {
        return mIdeafriendMainLayout;
    }

}
