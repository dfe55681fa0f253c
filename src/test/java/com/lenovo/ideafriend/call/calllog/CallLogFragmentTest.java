/*
 * Drives the call log tab of the main screen against a provider seeded with calls tagged by a
 * "simid" column. Each test seeds rows through call(), builds the main activity on the call log
 * alias and finds the tab by its tag. It then polls with waitFor until the list, which loads
 * asynchronously, reaches the wanted row count. Between them the tests cover grouping by number,
 * the SIM filter and its stored preference, the tap action chosen in settings, the SIM contact
 * picture, the two-pane layout, and multi-delete while a new call arrives.
 */
package com.lenovo.ideafriend.call.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.base.activity.IdeafriendMainLayout;
import com.lenovo.ideafriend.call.activities.CallDetailActivity;
import com.lenovo.ideafriend.call.activities.CallLogMultipleDeleteActivity;
import com.lenovo.ideafriend.call.common.CallUtils;
import com.lenovo.ideafriend.setting.ContactAndDialSettingActivity;
import com.lenovo.ideafriend.setting.ContactAndDialSettingFragment;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import devicehost.DeviceHost;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {
    /**
     * Every test sets this when it builds the main screen, so tearDown can run that screen through
     * pause, stop and destroy.
     */
    private ActivityController<IdeafriendMainActivity> mController;

    @After
    public void tearDown() {
        // the screen goes, and its call log tab leaves the SIM info's listeners
        mController.pause().stop().destroy();
    }

    /**
     * Writes one call log row with no duration. simId goes into the "simid" column, which lets the
     * tests place calls on different SIMs.
     */
    private static void call(Application app, String number, int type, long date, int simId) {
        ContentValues v = new ContentValues();
        v.put(Calls.NUMBER, number);
        v.put(Calls.TYPE, type);
        v.put(Calls.DATE, date);
        v.put("simid", simId);
        app.getContentResolver().insert(Calls.CONTENT_URI, v);
    }

    /**
     * The calls of the SIM chosen, one row a number; a tap calls the row's number, or, as the
     * settings choose "Show details", opens the details of that number's calls.
     */
    @Test
    public void listsCallsPerNumberAndATapCallsOrShowsTheDetail() throws Exception {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        // Sets the static click action kept by the settings fragment to -1 before the tab reads
        // it. With this value the first tap below is expected to start a call, until the settings
        // dialog later picks item 1.
        ReflectionHelpers.setStaticField(ContactAndDialSettingFragment.class, "callogClickActionType", -1);
        // the application's SIM info follows the SIM the host puts in
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The inserted SIM's id is cast to int to match the "simid" value written by call(). 5553
        // gets simId + 1, so the SIM filter has a row to drop.
        int simId = (int) SIMInfoWrapper.getDefault().getInsertedSimInfoList().get(0).mSimId;
        call(app, "5551", Calls.INCOMING_TYPE, 3000, simId);
        call(app, "5551", Calls.MISSED_TYPE, 1000, simId);
        call(app, "5552", Calls.OUTGOING_TYPE, 2000, simId);
        call(app, "5553", Calls.OUTGOING_TYPE, 4000, simId + 1);

        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(app, "com.lenovo.ideafriend.alias.callLogsActivity"));
        mController = Robolectric.buildActivity(IdeafriendMainActivity.class, intent).setup();
        IdeafriendMainActivity activity = mController.get();
        CallLogFragment tab = (CallLogFragment) activity.getFragmentManager()
                .findFragmentByTag(".alias.callLogsActivity");
        ListView list = tab.getListView();
        // Four calls give three rows: the two calls of 5551 share one row, and 5552 and 5553 have
        // one each.
        waitFor(list, 3);
        assertEquals(3, list.getAdapter().getCount());
        // the menu's call filter: the calls of the inserted SIM only
        shadowOf(activity).clickMenuItem(R.id.choose_resources);
        // Item 0 of the filter dialog is expected to choose the inserted SIM. The list then drops
        // 5553's row, going from 3 rows to 2, and the SIM id is stored under
        // CallUtils.SIM_FILTER_PREF.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The reload is asynchronous, so the loop sleeps and drains the main looper up to 200
        // times, about two seconds, until the count is exactly 2.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(simId, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(CallUtils.SIM_FILTER_PREF, -1));

        // Measuring and laying out the list creates its child views, so getChildAt(0) is a real
        // row to pass to performItemClick.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertEquals("tel:5551", shadowOf(activity).getNextStartedActivity().getData().toString());

        ContactAndDialSettingActivity settings = Robolectric.buildActivity(
                ContactAndDialSettingActivity.class).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // Clicking the click-action preference opens its choice dialog. Item 1 is expected to
        // switch taps to showing details, since the next tap starts CallDetailActivity.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(),
                screen.findPreference("pref_callog_click_action"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());
        ListView calls = Robolectric.buildActivity(CallDetailActivity.class, detail).setup().get()
                .getListView();
        // The detail screen lists 2 rows: the incoming and the missed call of 5551, which the list
        // had grouped into one row.
        assertEquals(2, calls.getAdapter().getCount());
    }

    /** A call of a contact stored on the SIM shows the SIM picture (not a photo looked up by a marker id). */
    @Test
    public void simContactsCallShowsTheSimPicture() throws Exception {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        int simId = (int) SIMInfoWrapper.getDefault().getInsertedSimInfoList().get(0).mSimId;
        ContentValues v = new ContentValues();
        // The SIM id in "indicate_phone_or_sim_contact" marks the raw contact as stored on that
        // SIM. Its phone row carries the call's number, so the call resolves to this contact.
        v.put("indicate_phone_or_sim_contact", simId);
        long raw = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, "5551");
        app.getContentResolver().insert(Data.CONTENT_URI, v);
        call(app, "5551", Calls.INCOMING_TYPE, 3000, simId);

        mController = Robolectric.buildActivity(IdeafriendMainActivity.class, new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(app, "com.lenovo.ideafriend.alias.callLogsActivity"))).setup();
        ListView list = ((CallLogFragment) mController.get().getFragmentManager()
                .findFragmentByTag(".alias.callLogsActivity")).getListView();
        waitFor(list, 1);
        CallLogListItemView row = (CallLogListItemView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.call_log_list_item_view);
        // Idles again after getView so that work the row posted while binding runs before its
        // picture is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.ic_contact_picture_sim_contact,
                shadowOf(row.getQuickContact().getDrawable()).getCreatedFromResId());
    }

    /**
     * Replaces the call log tab with the two-pane fragment under the same container and tag. It
     * taps the first row of the left pane and waits about two seconds for the right pane's name
     * view to show 5551, since no contact has that number.
     */
    @Test
    public void tabletPaneShowsTheTappedCallsContact() throws Exception {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        call(app, "5551", Calls.INCOMING_TYPE, 3000, 1);
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(app, "com.lenovo.ideafriend.alias.callLogsActivity"));
        mController = Robolectric.buildActivity(IdeafriendMainActivity.class, intent).setup();
        IdeafriendMainActivity activity = mController.get();
        // on a tablet the main layout puts the two-pane call log in the call log tab's place
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().remove(fm.findFragmentByTag(".alias.callLogsActivity")).commitNow();
        CallLogDualFragment dual = new CallLogDualFragment();
        fm.beginTransaction().add(IdeafriendMainLayout.FRAGMENT_CONTAINER_ID,
                dual, ".alias.callLogsActivity").commitNow();
        ListView list = ((CallLogFragment) dual.getChildFragmentManager()
                .findFragmentById(R.id.calllog_fragment_left)).getListView();
        TextView name = (TextView) activity.findViewById(R.id.contact_detail_land_name);
        waitFor(list, 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        for (int i = 0; i < 200 && !"5551".equals(name.getText().toString()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5551", name.getText().toString());
    }

    /** A call coming in while calls are picked for deleting drops the picks: no other call goes. */
    @Test
    public void callArrivingWhilePickingCallsToDeleteDeletesNoOtherCall() throws Exception {
        DeviceHost.install();
        Application app = RuntimeEnvironment.getApplication();
        call(app, "5551", Calls.INCOMING_TYPE, 3000, 1);
        call(app, "5552", Calls.INCOMING_TYPE, 2000, 1);
        mController = Robolectric.buildActivity(IdeafriendMainActivity.class, new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(app, "com.lenovo.ideafriend.alias.callLogsActivity"))).setup();
        waitFor(((CallLogFragment) mController.get().getFragmentManager()
                .findFragmentByTag(".alias.callLogsActivity")).getListView(), 2);
        shadowOf(mController.get()).clickMenuItem(R.id.delete_mutiple_choice);
        CallLogMultipleDeleteActivity delete = Robolectric.buildActivity(CallLogMultipleDeleteActivity.class,
                shadowOf(mController.get()).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) delete.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        waitFor(list, 2);
        // Position 1 with id 0: 5551 at 3000 sorts above 5552 at 2000, so the second row is 5552.
        list.performItemClick(null, 1, 0); // 5552

        // The newer call at 4000 goes on top and moves 5551 into position 1, where the pick was. A
        // pick kept by position would delete 5551, and the final count expects it to remain.
        call(app, "5553", Calls.INCOMING_TYPE, 4000, 1); // now 5551 is the second row
        waitFor(list, 3);
        // The second child of the delete screen's root is expected to be the delete control. The
        // loop then waits until the screen finishes.
        root.getChildAt(1).performClick();
        for (int i = 0; i < 200 && !delete.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null, Calls.NUMBER + "='5551'", null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    /**
     * Polls up to 200 times, sleeping 10 ms and draining the main looper each round, until the
     * list has at least the given number of rows. On timeout it returns quietly and leaves the
     * caller's assertion to fail.
     */
    private static void waitFor(ListView list, int rows) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getCount() < rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
