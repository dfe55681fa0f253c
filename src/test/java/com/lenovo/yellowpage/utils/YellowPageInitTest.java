/*
 * Checks that a first run copies the bundled yellow-page data into the provider: startInit reports
 * INIT_SUCCESS through the callback, needInit turns false, and the home, dialer-search and
 * number-filter tables then answer queries.
 */
package com.lenovo.yellowpage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.yellowpage.provider.YellowPageProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YellowPageInitTest {

	@Test
	public void firstRunSeedsProviderFromBundledData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YellowPageInit init = YellowPageInit.getInstance(context);
		// Must be true before startInit, since nothing has been seeded in this test's fresh
		// application.
		assertTrue(init.needInit());

		YPTestCallback cb = new YPTestCallback();
		init.startInit(cb);
		assertEquals(YPUICallback.INIT_SUCCESS, cb.await().getInt(YPUICallback.INIT_RESULT));
		assertFalse(init.needInit());

		Cursor home = context.getContentResolver().query(YellowPageProviderContract.YPContentValues.CONTENT_URI,
				new String[] { "content", "version" }, "key='home'", null, null);
		assertTrue(home.moveToFirst());
		assertTrue(home.getString(0).contains("快递查询"));
		home.close();

		// the dialer reads numbers joined with "&" and the ids of each entry
		Cursor search = context.getContentResolver().query(YellowPageProviderContract.YPDialerSearch.CONTENT_URI,
				new String[] { "numbers", "source_id", "system_id" }, "name LIKE '%急救%'", null, null);
		assertTrue(search.moveToFirst());
		// A single number here, so no "&" separator appears; column 2 is system_id, and source_id
		// at column 1 is not checked.
		assertEquals("120", search.getString(0));
		assertEquals("2003", search.getString(2));
		search.close();

		// a number is found through the filter path by its min match
		Cursor filter = context.getContentResolver().query(
				YellowPageProviderContract.YPFilter.CONTENT_URI.buildUpon().appendPath("10086").build(),
				new String[] { "name" }, null, null, null);
		assertTrue(filter.moveToFirst());
		assertEquals("中国移动客服", filter.getString(0));
		filter.close();
	}
}
