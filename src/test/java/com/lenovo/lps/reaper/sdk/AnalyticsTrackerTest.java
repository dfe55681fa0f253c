/*
 * Initialises the AnalyticsTracker singleton on the test application, then runs a ReaperActivity
 * through resume and pause. It tracks one valid event and one with an empty action, then reads the
 * tracker's EVENT table directly with SQLite. Three rows are expected: the session resume, the
 * session pause, and the valid event with its ParamMap's string form. The event sent before
 * initialisation and the one with an empty action are not stored. tearDown uninitialises the
 * singleton so it does not carry into other tests.
 */
package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

/** The tracker records the sessions and events it is given in its EVENT table. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

	@After
	public void tearDown() {
		AnalyticsTracker.getInstance().unInitialize(false);
	}

	@Test
	public void recordsScreenSessionsAndEvents() {
		Application app = RuntimeEnvironment.getApplication();
		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		tracker.unInitialize(false); // a screen of another test may have started it on its application
		tracker.trackEvent("Before", "Init", null, 0); // dropped: not initialized
		tracker.initialize(app);

		// Resuming and pausing the activity is what writes the two session rows.
		Robolectric.buildActivity(ReaperActivity.class).create().resume().pause();
		ParamMap params = new ParamMap();
		params.put(1, "tab", "contacts");
		tracker.trackEvent("ActionBarAdapter-Contacts", "SelectItem", "All", 0, params);
		tracker.trackEvent("NoAction", "", "x", 1); // refused: no action

		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(AnalyticsTracker.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// ROWID breaks ties between rows written in the same millisecond, keeping insertion order.
		Cursor c = db.rawQuery("SELECT CATEGORY, ACTION, LABEL, PARAMMAP FROM EVENT ORDER BY EVENT_TIME, ROWID", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			// A NULL column reads back as null and concatenates as "null", which is why the
			// session rows end in "/null".
			rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
		}
		c.close();
		db.close();
		assertEquals(3, rows.size());
		assertEquals("__SESSION__/resume/" + ReaperActivity.class.getName() + "/null", rows.get(0));
		assertEquals("__SESSION__/pause/" + ReaperActivity.class.getName() + "/null", rows.get(1));
		assertEquals("ActionBarAdapter-Contacts/SelectItem/All/" + params.toString(), rows.get(2));
	}
}
