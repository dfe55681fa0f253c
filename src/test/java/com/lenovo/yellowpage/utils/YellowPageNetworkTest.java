/*
 * Calls YellowPageNetwork directly against a StubServer whose address setUp writes to the
 * server-URL preference, reading outcomes from the callback's bundle and from the provider rows
 * each call writes. The home test shows a second fetch reporting no update once the home is
 * stored; the express test shows tracking stored under company and number, and that a failing
 * number leaves no row. Unlike the activities test, no singletons are reset here; each call builds
 * its own YellowPageNetwork.
 */
package com.lenovo.yellowpage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lenovo.yellowpage.activities.express.YPExpressDetailJsonParse;
import com.lenovo.yellowpage.provider.YellowPageProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YellowPageNetworkTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private StubServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mServer = StubServer.start(0, mTmp.newFolder("stub"));
		mContext = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putString(YellowPageNetwork.PREF_SERVER_URL, mServer.baseUrl()).commit();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void homeIsStoredOnceThenNotModified() throws Exception {
		YPTestCallback cb = new YPTestCallback();
		new YellowPageNetwork().getHome(cb);
		assertEquals(YPUICallback.NET_OP_RESULT_SUCCESS_UPDATE, cb.await().getInt(YPUICallback.NET_OP_RESULT));
		Cursor c = mContext.getContentResolver().query(YellowPageProviderContract.YPContentValues.CONTENT_URI,
				new String[] { "content" }, "key='home'", null, null);
		assertTrue(c.moveToFirst());
		assertTrue(c.getString(0).contains("\"nativeList\""));
		c.close();

		cb = new YPTestCallback();
		new YellowPageNetwork().getHome(cb);
		// The server's home has not changed since the first fetch stored it, so the result is
		// NO_UPDATE.
		assertEquals(YPUICallback.NET_OP_RESULT_SUCCESS_NO_UPDATE, cb.await().getInt(YPUICallback.NET_OP_RESULT));
	}

	@Test
	public void expressTrackingIsStoredForTheDetailScreen() throws Exception {
		YPTestCallback cb = new YPTestCallback();
		new YellowPageNetwork().queryExpress("shunfeng", "123456789012", cb);
		assertEquals(YPUICallback.NET_OP_RESULT_SUCCESS_UPDATE, cb.await().getInt(YPUICallback.NET_OP_RESULT));

		Cursor c = mContext.getContentResolver().query(YellowPageProviderContract.YPExpress.CONTENT_URI,
				new String[] { "content" }, "company=? AND track_no=?", new String[] { "shunfeng", "123456789012" }, null);
		assertTrue(c.moveToFirst());
		// The stored text is parsed by the detail screen's own parser, so it must be in the form
		// that screen reads.
		YPExpressDetailJsonParse parse = new YPExpressDetailJsonParse();
		parse.parseJson(c.getString(0));
		c.close();
		// Status 3 and three list items; the detail screen test expects the same three rows.
		assertEquals(3, parse.getStatus());
		assertEquals(3, parse.getListItems().size());

		// an unknown number fails and stores nothing
		cb = new YPTestCallback();
		new YellowPageNetwork().queryExpress("shunfeng", "000", cb);
		Bundle result = cb.await();
		assertEquals(YPUICallback.NET_OP_RESULT_FAILED, result.getInt(YPUICallback.NET_OP_RESULT));
		// Selected by track number alone, for any company.
		c = mContext.getContentResolver().query(YellowPageProviderContract.YPExpress.CONTENT_URI,
				null, "track_no='000'", null, null);
		assertFalse(c.moveToFirst());
		c.close();
	}
}
