/*
 * Tests the dial tab of the main screen against one contact, Zhang San with 13800001234, and one
 * incoming call from 13905001234, both seeded in setUp. setUp also resets the city lookup
 * singletons, types a number once and runs the services the app started. It then waits until the
 * search provider finds the call's digits and the city data reports a version. The tests type
 * digits through type() and check search results, the new-contact, SMS and call intents, name
 * highlighting, and a typed code that switches on the IM controller.
 */
package com.lenovo.ideafriend.call.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.IdeafriendMainActivity;
import com.lenovo.ideafriend.call.calllog.CallLogListItemView;
import com.lenovo.ideafriend.call.dialpad.DialpadFragmentLayout.DialpadFragmentLayoutIDS;
import com.lenovo.ideafriend.contacts.editor.ContactEditorActivity;
import com.lenovo.ideafriend.provider.IdeaFriendProviderContract;
import com.lenovo.ideafriend.utils.phonecity.NumLocationManager;
import com.lenovo.ideafriend.utils.phonecity.PhoneCityDatabaseHelper;
import com.lenovo.lenovoim.LenovoimController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import devicehost.DeviceHost;

@RunWith(RobolectricTestRunner.class)
public class DialpadFragmentTest {
    private Application mApp;
    private ActivityController<IdeafriendMainActivity> mController;
    private IdeafriendMainActivity mActivity;
    private View mTab;

    @Before
    public void setUp() throws Exception {
        DeviceHost.install();
        mApp = RuntimeEnvironment.getApplication();
        // a new process: no city data read yet (earlier tests' applications are gone)
        ReflectionHelpers.setStaticField(NumLocationManager.class, "_instance", null);
        ReflectionHelpers.setStaticField(PhoneCityDatabaseHelper.class, "_instance", null);
        // One batch inserts a raw contact with no account and two data rows under the contacts
        // authority. Each data row's RAW_CONTACT_ID back-references the result at index 0, the raw
        // contact inserted first.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null).withValue(RawContacts.ACCOUNT_TYPE, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, "Zhang San").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "13800001234")
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        mApp.getContentResolver().applyBatch("com.android.contacts", ops);
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, "13905001234");
        call.put(Calls.TYPE, Calls.INCOMING_TYPE);
        call.put(Calls.DATE, 1000L);
        mApp.getContentResolver().insert(Calls.CONTENT_URI, call);

        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(mApp, "com.lenovo.ideafriend.alias.DialtactsActivity"));
        mController = Robolectric.buildActivity(IdeafriendMainActivity.class, intent).setup();
        mActivity = mController.get();
        mTab = mActivity.getFragmentManager().findFragmentByTag(".alias.DialtactsActivity").getView();
        // the host runs the search index service the application started, and the city data's
        // initialisation, which the first city query starts
        type("13804990000");
        runStartedServices();
        // Waits up to 300 rounds of 20 ms, about six seconds, for two things: the search index
        // must return rows for the call's prefix 139050, and getDataVersion must give a non-null
        // value.
        for (int i = 0; i < 300 && (searchCount("139050") == 0
                || NumLocationManager.getInstance().getDataVersion() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    /** The host runs the services the app started, each once. */
    private void runStartedServices() throws Exception {
        // Drains the queue of started services until getNextStartedService returns null. Each
        // class is built and started only once, even if several of its intents were queued, and
        // the set's size after adding serves as the start id, 1 for the first.
        HashSet<String> started = new HashSet<String>();
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null;) {
            String name = intent.getComponent().getClassName();
            if (started.add(name)) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                        .create().startCommand(0, started.size());
            }
        }
    }

    /**
     * Counts the rows the dialer search filter URI returns with the digits appended as a path
     * segment. The cursor is closed even if getCount throws.
     */
    private int searchCount(String digits) {
        Cursor c = mApp.getContentResolver().query(Uri.withAppendedPath(
                IdeaFriendProviderContract.DIALER_SEARCH_FILTER_URI, digits), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private void type(String digits) {
        EditText field = (EditText) mTab.findViewById(DialpadFragmentLayoutIDS.ID_DIGITS);
        field.setText(digits);
        // Idling the main looper runs the work the text change posted, so results and city info
        // are in place when type returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedDigitsFindContactsAndCallsOrOfferNewContactAndSendIntents() {
        ListView results = (ListView) mTab.findViewById(R.id.dldf_listview_search);
        EditText digits = (EditText) mTab.findViewById(DialpadFragmentLayoutIDS.ID_DIGITS);
        // A long press on delete is expected to clear the digits field, so the three key presses
        // start from empty. Resetting the tone shadow then drops tones played earlier.
        mTab.findViewById(DialpadFragmentLayoutIDS.ID_DELETE).performLongClick();
        ShadowToneGenerator.reset();
        for (int key : new int[] { R.id.one, R.id.three, R.id.eight }) {
            mTab.findViewById(key).performClick();
        }
        assertEquals("138", digits.getText().toString());
        // Index 2 is the third tone played, the one for key eight, so each key press sounds its
        // own DTMF tone.
        assertEquals(ToneGenerator.TONE_DTMF_8, ShadowToneGenerator.getPlayedTones().get(2).type());

        type("138000");
        assertEquals(View.VISIBLE, results.getVisibility());
        // 138000 is a prefix of the contact's number and 139050 of the call's number, so each
        // gives one row.
        assertEquals(1, results.getAdapter().getCount());
        type("139050");
        assertEquals(1, results.getAdapter().getCount());

        type("13804990000");
        // Nothing matches 13804990000, so the result list is gone and the city info line is
        // expected to hold the place found for that number.
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(((TextView) mTab.findViewById(DialpadFragmentLayoutIDS.ID_CITY_INFO)).getText()
                .toString().contains("北京"));

        ViewGroup search = (ViewGroup) mTab.findViewById(DialpadFragmentLayoutIDS.ID_SEARCH_LAYOUT);
        // Looks among the search layout's children for the no-match view, checks that it is
        // visible and clicks its first child. That child is expected to be the new-contact button,
        // since an editor intent follows.
        for (int i = 0; i < search.getChildCount(); i++) {
            if (search.getChildAt(i) instanceof DialerSearchNone) {
                assertEquals(View.VISIBLE, search.getChildAt(i).getVisibility());
                ((ViewGroup) search.getChildAt(i)).getChildAt(0).performClick(); // new contact
            }
        }
        Intent edit = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ContactEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("13804990000", edit.getStringExtra(Insert.PHONE));

        mTab.findViewById(DialpadFragmentLayoutIDS.ID_SEND_SMS).performClick();
        Intent sms = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13804990000", sms.getData().toString());
        TextView callButton = (TextView) mTab.findViewById(DialpadFragmentLayoutIDS.ID_SINGLECARD);
        assertNotNull(callButton.getCompoundDrawables()[0]); // the call button shows its icon
        callButton.performClick();
        Intent dial = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("tel:13804990000", dial.getData().toString());
        // Placing the call is expected to empty the digits field.
        assertEquals("", digits.getText().toString());
    }

    /** A contact found by the initials of its name shows them highlighted, its number as it is. */
    @Test
    public void nameMatchHighlightsTheName() {
        // System.err is captured while the results are built and restored in finally. An
        // IndexOutOfBoundsException printed but not thrown during highlighting is then caught by
        // the last assertion.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        CallLogListItemView row;
        try {
            // On the phone keypad 9 carries Z and 7 carries S, so 97 matches the initials of Zhang
            // San and gives two highlight spans.
            type("97");
            ListView results = (ListView) mTab.findViewById(R.id.dldf_listview_search);
            row = (CallLogListItemView) results.getAdapter().getView(0, null, results)
                    .findViewById(R.id.call_log_list_item_view);
        } finally {
            System.setErr(err);
        }
        Spanned name = (Spanned) row.getNameView().getText();
        assertEquals("Zhang San", name.toString());
        assertEquals(2, name.getSpans(0, name.length(), ForegroundColorSpan.class).length);
        assertEquals("13800001234", row.getNumberView().getText().toString());
        assertFalse(printed.toString(), printed.toString().contains("IndexOutOfBoundsException"));
    }

    @Test
    public void imDarkCodeTurnsOnIdeaChat() {
        // Typing the code is expected to consume it, leaving the digits field empty, and to make
        // the controller both displayed and active.
        type("*43322428*");
        assertEquals("", ((EditText) mTab.findViewById(DialpadFragmentLayoutIDS.ID_DIGITS)).getText().toString());
        assertTrue(LenovoimController.getInstance().isIdeachatDisplay());
        assertTrue(LenovoimController.getInstance().isActive());
    }
}
