package com.lenovo.ideafriend.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.ideafriend.call.dialpad.DialpadFragment;
import com.lenovo.ideafriend.contacts.list.ContactsGroupListFragment;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IdeafriendMainActivityTest {

    @Before
    public void setUp() {
        DeviceHost.install();
    }

    private static Intent alias(String alias, String action) {
        return new Intent(action).setComponent(new ComponentName(
                RuntimeEnvironment.getApplication(), "com.lenovo.ideafriend" + alias));
    }

    private IdeafriendMainActivity start(String alias, String action) {
        IdeafriendMainActivity activity = Robolectric
                .buildActivity(IdeafriendMainActivity.class, alias(alias, action)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The launcher alias opens the dial tab; a click on the contacts tab switches to it, below its bar. */
    @Test
    public void launcherOpensDialTabAndTheBarSwitchesTabs() {
        IdeafriendMainActivity activity = start(".alias.DialtactsActivity", Intent.ACTION_MAIN);
        assertEquals(".alias.DialtactsActivity", activity.getCurrentTabIndex());
        Fragment dial = activity.getFragmentManager().findFragmentByTag(".alias.DialtactsActivity");
        assertTrue(dial instanceof DialpadFragment);
        assertTrue(dial.isVisible());

        activity.getmIdeafriendMainLayout().getTabContainer(".alias.PeopleActivity").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.PeopleActivity", activity.getCurrentTabIndex());
        Fragment contacts = activity.getFragmentManager().findFragmentByTag(".alias.PeopleActivity");
        assertTrue(contacts instanceof ContactsGroupListFragment);
        assertTrue(contacts.isVisible());
        assertTrue(dial.isHidden());
        // the contacts tab shows the action bar; its content starts below it
        View bar = activity.getIdeafriendBaseInterface().getActionBarView(false);
        int[] barAt = new int[2], tabAt = new int[2];
        bar.getLocationInWindow(barAt);
        contacts.getView().getLocationInWindow(tabAt);
        assertTrue(bar.isShown() && bar.getHeight() > 0);
        assertTrue(tabAt[1] >= barAt[1] + bar.getHeight());
    }

    /** A long press lifts the yellow page tab; dragged to the first slot, the order is saved. */
    @Test
    public void longPressDragMovesTabAndSavesTheOrder() {
        IdeafriendMainActivity activity = start(".alias.PeopleActivity", Intent.ACTION_MAIN);
        IdeafriendMainLayout layout = activity.getmIdeafriendMainLayout();
        View yellowPage = layout.getTabContainer(".alias.YellowPageActivity");
        ViewGroup bar = (ViewGroup) yellowPage.getParent();
        int tab = yellowPage.getWidth();
        assertTrue(tab > 0);
        assertEquals(3 * tab, yellowPage.getLeft());

        assertTrue(yellowPage.performLongClick());
        int y = yellowPage.getHeight() / 2;
        for (int slot = 3; slot >= 0; slot--) {
            touch(bar, MotionEvent.ACTION_MOVE, tab * slot + tab / 2, y);
        }
        touch(bar, MotionEvent.ACTION_UP, tab / 2, y);
        ShadowLooper.idleMainLooper();

        assertEquals(MainLayoutTabMethod.setLayoutPosition(1, 2, 3, 0),
                PreferenceManager.getDefaultSharedPreferences(activity)
                        .getInt(MainLayoutTabMethod.TAB_TAG, 0));
        assertEquals(0, yellowPage.getLeft());
        assertEquals(tab, layout.getTabContainer(".alias.DialtactsActivity").getLeft());

        // the next start lays the tabs out in the saved order
        layout = start(".alias.PeopleActivity", Intent.ACTION_MAIN).getmIdeafriendMainLayout();
        assertEquals(0, layout.getTabContainer(".alias.YellowPageActivity").getLeft());
        assertEquals(3 * tab, layout.getTabContainer(".alias.PeopleActivity").getLeft());
    }

    /** A tel: link opens the dial tab with its number; the contacts tab then lists contacts (it does not close the screen). */
    @Test
    public void telLinkFillsTheDialTabAndTheContactsTabStillOpens() {
        Intent view = alias(".alias.DialtactsActivity", Intent.ACTION_VIEW).setData(Uri.parse("tel:10086"));
        IdeafriendMainActivity activity = Robolectric.buildActivity(IdeafriendMainActivity.class, view)
                .setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.DialtactsActivity", activity.getCurrentTabIndex());
        activity.getmIdeafriendMainLayout().getTabContainer(".alias.PeopleActivity").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.PeopleActivity", activity.getCurrentTabIndex());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The launcher alias opens the call log instead of the dial pad while a missed call is new. */
    @Test
    public void launcherOpensCallLogOnNewMissedCall() {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "10086");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.NEW, 1);
        call.put(CallLog.Calls.DATE, 1000L);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CallLog.Calls.CONTENT_URI, call);
        IdeafriendMainActivity activity = start(".alias.DialtactsActivity", Intent.ACTION_MAIN);
        assertEquals(".alias.callLogsActivity", activity.getCurrentTabIndex());
    }

    /** The speed helper starts the main activity by class name, which opens the contacts tab. */
    @Test
    public void speedHelperStartsMainOnContacts() {
        LaunchSpeedHelperActivity helper = Robolectric.buildActivity(LaunchSpeedHelperActivity.class)
                .create().get();
        assertTrue(helper.isFinishing());
        Intent next = shadowOf(helper).getNextStartedActivity();
        IdeafriendMainActivity activity = Robolectric.buildActivity(IdeafriendMainActivity.class,
                next).setup().get();
        assertEquals(".alias.PeopleActivity", activity.getCurrentTabIndex());
    }

    /** While the guide (request 201) is open the tabs do not change; its result 202 frees them. */
    @Test
    public void guideLocksTabsUntilItsResult() {
        IdeafriendMainActivity activity = start(".alias.PeopleActivity", Intent.ACTION_MAIN);
        Intent guide = new Intent(activity, NewGuideActivity.class);
        activity.startActivityForResult(guide, NewGuideActivity.GUIDE_REQUEST_CODE);
        View callLogTab = activity.getmIdeafriendMainLayout().getTabContainer(".alias.callLogsActivity");
        callLogTab.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.PeopleActivity", activity.getCurrentTabIndex());

        shadowOf(activity).receiveResult(guide, NewGuideActivity.GUIDE_RESULT_CODE, null);
        callLogTab.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.callLogsActivity", activity.getCurrentTabIndex());
    }

    /** Started again through another alias, the running main activity switches to its tab. */
    @Test
    public void newIntentFromAnotherAliasSwitchesTab() {
        ActivityController<IdeafriendMainActivity> controller = Robolectric.buildActivity(
                IdeafriendMainActivity.class, alias(".alias.PeopleActivity", Intent.ACTION_MAIN))
                .setup();
        controller.newIntent(alias(".alias.callLogsActivity", Intent.ACTION_VIEW));
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.callLogsActivity", controller.get().getCurrentTabIndex());
        assertEquals("vnd.android.cursor.dir/calls", controller.get().getIntent().getType());
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
