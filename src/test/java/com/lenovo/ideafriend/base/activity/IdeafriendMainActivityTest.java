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
import android.widget.ListView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.call.dialpad.DialpadFragment;
import com.lenovo.ideafriend.contacts.list.ContactsGroupListFragment;
import com.lenovo.ideafriend.contacts.list.ContactsTabTest;
import com.lenovo.ideafriend.ideaUI.slidingMenuFramework.SlidingMenu;

import devicehost.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IdeafriendMainActivityTest {

    @Before
    public void setUp() {
        // The host is installed before each start, so every test's screen sees the same device.
        DeviceHost.install();
        // the new user's guide was seen on an earlier start
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(IdeafriendMainlayoutListener.GUIDE_DEMO_STRING, false).commit();
    }

    /**
     * The component is the package name followed by the alias. Tab indexes and fragment tags are
     * that same alias suffix.
     */
    private static Intent alias(String alias, String action) {
        return new Intent(action).setComponent(new ComponentName(
                RuntimeEnvironment.getApplication(), "com.lenovo.ideafriend" + alias));
    }

    private IdeafriendMainActivity start(String alias, String action) {
        IdeafriendMainActivity activity = Robolectric
                .buildActivity(IdeafriendMainActivity.class, alias(alias, action)).setup().get();
        // Idling runs the tab switch that the start posts to the main looper.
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
        // The top of the tab's content may not lie above the bottom of the bar.
        assertTrue(tabAt[1] >= barAt[1] + bar.getHeight());
    }

    /** A long press lifts the yellow page tab; dragged to the first slot, the order is saved. */
    @Test
    public void longPressDragMovesTabAndSavesTheOrder() {
        IdeafriendMainActivity activity = start(".alias.PeopleActivity", Intent.ACTION_MAIN);
        IdeafriendMainLayout layout = activity.getmIdeafriendMainLayout();
        View yellowPage = layout.getTabContainer(".alias.YellowPageActivity");
        ViewGroup bar = (ViewGroup) yellowPage.getParent();
        // the tab bar is laid out on a coming frame
        for (int i = 0; i < 100 && yellowPage.getWidth() == 0; i++) {
            // Each wait is one 16 ms frame, at most 100 of them.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        int tab = yellowPage.getWidth();
        assertTrue(tab > 0);
        // The yellow page tab is in the fourth slot and all tabs are the same width, so its left
        // edge is three tab widths.
        assertEquals(3 * tab, yellowPage.getLeft());

        assertTrue(yellowPage.performLongClick());
        int y = yellowPage.getHeight() / 2;
        // The finger passes through each slot's centre in turn, from slot 3 down to 0, rather than
        // jumping straight to the first one.
        for (int slot = 3; slot >= 0; slot--) {
            touch(bar, MotionEvent.ACTION_MOVE, tab * slot + tab / 2, y);
        }
        touch(bar, MotionEvent.ACTION_UP, tab / 2, y);
        ShadowLooper.idleMainLooper();

        // The saved order is the int from setLayoutPosition; 0 is only the default when nothing
        // was saved.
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
        // The contacts tab opens inside this screen: it starts nothing and does not finish it.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The launcher alias opens the call log instead of the dial pad while a missed call is new. */
    @Test
    public void launcherOpensCallLogOnNewMissedCall() {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "10086");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        // NEW = 1 makes the missed call unseen, and only that sends the launcher alias to the call
        // log.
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
        // The helper finishes itself at once, and its started intent is what opens the main
        // screen.
        assertTrue(helper.isFinishing());
        Intent next = shadowOf(helper).getNextStartedActivity();
        IdeafriendMainActivity activity = Robolectric.buildActivity(IdeafriendMainActivity.class,
                next).setup().get();
        assertEquals(".alias.PeopleActivity", activity.getCurrentTabIndex());
    }

    /**
     * The first start shows the new user's guide (request 201): the tabs do not change until its
     * button gives result 202; back on the screen the row slide's demo plays on the call log
     * once. The next start shows no guide.
     */
    @Test
    public void firstStartShowsTheGuideWhichHoldsTheTabsThenTheSlideDemo() throws Exception {
        // Clearing the preferences undoes setUp's "guide seen" flag, so this start shows the
        // guide.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .clear().commit();
        // Two calls give the list rows for the slide demo to play on.
        addCall("5551", 2000);
        addCall("5552", 1000);
        ActivityController<IdeafriendMainActivity> controller = Robolectric.buildActivity(
                IdeafriendMainActivity.class, alias(".alias.callLogsActivity", Intent.ACTION_MAIN)).setup();
        IdeafriendMainActivity activity = controller.get();
        waitForRows(activity, ".alias.callLogsActivity");
        ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
        assertEquals(NewGuideActivity.GUIDE_REQUEST_CODE, guide.requestCode);
        View dialTab = activity.getmIdeafriendMainLayout().getTabContainer(".alias.DialtactsActivity");
        // While the guide's result is outstanding, the tab click must leave the current tab.
        dialTab.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.callLogsActivity", activity.getCurrentTabIndex());

        NewGuideActivity page = Robolectric.buildActivity(NewGuideActivity.class, guide.intent).setup().get();
        page.findViewById(R.id.guide_know).performClick();
        // The guide page's own result code is handed back, so the screen sees whatever its button
        // set.
        shadowOf(activity).receiveResult(guide.intent, shadowOf(page).getResultCode(), null);
        // The demo starts only once the window has focus.
        controller.windowFocusChanged(true);
        // the demo marks itself shown on the message side, then rolls back on a pool thread
        // (real time); the tab bar ignores clicks while it rolls
        for (int i = 0; i < 1000 && PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(SlidingMenu.GUIDE_DEMO_CALLLOG, true); i++) {
            // The demo rolls back on a pool thread in real time, so the loop really sleeps; it
            // gives up after about 10 s.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(SlidingMenu.GUIDE_DEMO_CALLLOG, true));
        for (int i = 0; i < 1000 && !".alias.DialtactsActivity".equals(activity.getCurrentTabIndex()); i++) {
            // Clicks are ignored while the demo rolls, so the click is repeated until the tab
            // changes.
            dialTab.performClick();
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(".alias.DialtactsActivity", activity.getCurrentTabIndex());

        activity = start(".alias.callLogsActivity", Intent.ACTION_MAIN);
        // The guide flag saved on the first start means no guide is asked for now.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * A call log row dragged right calls its number, dragged left writes to it; the list pulled
     * down (the phone's away mode switch is on) starts away mode.
     */
    @Test
    public void callLogRowSlidesCallOrWriteAndThePullStartsAwayMode() throws Exception {
        addCall("5551", 2000);
        addCall("5552", 1000);
        IdeafriendMainActivity activity = start(".alias.callLogsActivity", Intent.ACTION_MAIN);
        // the second row: the first lies in the band the row slide leaves to the bars
        View row = waitForRows(activity, ".alias.callLogsActivity").getChildAt(1);
        // A drag of +200 px goes right, which calls the number; -200 px goes left, which writes to
        // it.
        assertEquals("tel:5552", slide(activity, row, 200).getData().toString());
        Intent sms = slide(activity, row, -200);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("5552", sms.getData().getSchemeSpecificPart());

        View screen = activity.getWindow().getDecorView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The pull starts 5 px into the row and moves down in steps of 20 px to 240 px; the finger
        // lifts at 245 px.
        touch(screen, MotionEvent.ACTION_DOWN, 100, at[1] + 5);
        for (int y = 20; y <= 240; y += 20) {
            touch(screen, MotionEvent.ACTION_MOVE, 100, at[1] + 5 + y);
        }
        touch(screen, MotionEvent.ACTION_UP, 100, at[1] + 245);
        assertEquals("com.lenovo.ideafriend.awaymode.action",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** A contact's row dragged right calls the contact's number, dragged left writes to it. */
    @Test
    public void contactRowSlidesCallOrWrite() throws Exception {
        ContactsTabTest.addContact("Alice", "13700000001");
        IdeafriendMainActivity activity = start(".alias.PeopleActivity", Intent.ACTION_MAIN);
        ListView list = waitForRows(activity, ".alias.PeopleActivity");
        // The first row after the header views is the contact's row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("tel:13700000001", slide(activity, row, 200).getData().toString());
        Intent sms = slide(activity, row, -200);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("13700000001", sms.getData().getSchemeSpecificPart());
    }

    private static void addCall(String number, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DATE, date);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** The list of the tab, once its rows are laid out. */
    private static ListView waitForRows(IdeafriendMainActivity activity, String tab) throws Exception {
        ListView list = (ListView) activity.getFragmentManager().findFragmentByTag(tab).getView()
                .findViewById(android.R.id.list);
        // This waits for more than one row past the headers, since callers use child 1. After
        // about 1 s it returns as it is.
        for (int i = 0; i < 100 && list.getChildCount() <= list.getHeaderViewsCount() + 1; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return list;
    }

    /**
     * A finger dragged dx along the row and lifted: the row rolls to its side and the side's
     * circle fills on the clock, then the side's action starts.
     */
    private static Intent slide(IdeafriendMainActivity activity, View row, int dx) throws Exception {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The finger goes down at the centre of the row, in window coordinates.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        View screen = activity.getWindow().getDecorView();
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            // The drag takes ten equal steps. For dx = -200 each step moves the finger -20 px.
            touch(screen, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        touch(screen, MotionEvent.ACTION_UP, x + dx, y);
        // This waits up to about 2 s of real time for the side's action to start.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // Taking the intent removes it, so a second slide sees only its own.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Started again through another alias, the running main activity switches to its tab. */
    @Test
    public void newIntentFromAnotherAliasSwitchesTab() {
        ActivityController<IdeafriendMainActivity> controller = Robolectric.buildActivity(
                IdeafriendMainActivity.class, alias(".alias.PeopleActivity", Intent.ACTION_MAIN))
                .setup();
        // The running instance gets the intent through onNewIntent; no second screen is built.
        controller.newIntent(alias(".alias.callLogsActivity", Intent.ACTION_VIEW));
        ShadowLooper.idleMainLooper();
        assertEquals(".alias.callLogsActivity", controller.get().getCurrentTabIndex());
        // Switching to the call log tab also gives the intent the calls directory type.
        assertEquals("vnd.android.cursor.dir/calls", controller.get().getIntent().getType());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the handlers only read the action and
        // the position.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event came from the pool, so it goes back once it has been dispatched.
        e.recycle();
    }
}
