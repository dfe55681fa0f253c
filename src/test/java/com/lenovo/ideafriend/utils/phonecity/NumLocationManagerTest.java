/*
 * Tests the number-location lookup. initDatabase loads the bundled data into the provider, and
 * query maps mobile, landline, international and service numbers to place names, or returns null
 * for a number that is not listed. The second test publishes a one-byte-altered copy of the
 * bundled data to a local stub server and points the preference at it. It then walks
 * checkNewVersion, updateNewVersion and initDatabase, after which the version is newer and a
 * second check finds nothing newer.
 */
package com.lenovo.ideafriend.utils.phonecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NumLocationManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void answersCityOfMobileLandlineAndCountry() {
		Context context = RuntimeEnvironment.getApplication();
		NumLocationManager nlm = new NumLocationManager();
		// initDatabase must succeed before query or getDataVersion, which is why both tests call
		// it first.
		assertTrue(nlm.initDatabase(context));
		// the provider is filled with the cities of the data
		Cursor cities = context.getContentResolver().query(DatabaseProvider.CITY_URI, null, null, null, null);
		// The bundled data yields exactly five city rows.
		assertEquals(5, cities.getCount());
		cities.close();
		assertEquals("北京", nlm.query(context, "13800001234", true));
		// The same lookup accepts a number written with a +86 prefix and spaces.
		assertEquals("上海", nlm.query(context, "+86 1380 5001234", true));
		assertEquals("广东深圳", nlm.query(context, "075512345678", false));
		assertEquals("美国", nlm.query(context, "0014155550000", true));
		assertEquals("中国移动客服", nlm.query(context, "10086", false));
		// A well-formed mobile number that is missing from the data yields null, not an empty
		// string.
		assertNull(nlm.query(context, "13912345678", true));
	}

	@Test
	public void downloadsNewerDataFromTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NumLocationManager nlm = new NumLocationManager();
		assertTrue(nlm.initDatabase(context));
		assertEquals("V1.0.0", nlm.getDataVersion());

		StubServer server = StubServer.start(0, tmp.newFolder());
		try {
			// publish the same data as version 1.0.1
			InputStream in = context.getAssets().open("phone_city.bin");
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies the asset in 4096-byte chunks until read returns -1; a read of 0 would also
			// end the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			byte[] bin = data.toByteArray();
			bin[5] = 1;
			HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/phonecity/publish?version=1.0.1").openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(bin);
			out.close();
			// A 200 answer confirms that the server accepted the payload before the client asks
			// for it.
			assertEquals(200, conn.getResponseCode());

			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(NumLocationManager.PREF_PHONE_CITY_SERVER, server.baseUrl()).commit();
			assertEquals("V1.0.1", nlm.checkNewVersion(context));
			assertEquals(NumLocationManager.SUCCESS, nlm.updateNewVersion(context));
			// The download lands as NEW_DB_NAME in the files directory. The following initDatabase
			// then reports the new version.
			assertTrue(new File(context.getFilesDir(), NumLocationManager.NEW_DB_NAME).exists());
			assertTrue(nlm.initDatabase(context));
			assertEquals("V1.0.1", nlm.getDataVersion());
			// Once the local version matches the server's, the check returns NO_NEWER_VERSION
			// instead of a version string.
			assertEquals(NumLocationManager.NO_NEWER_VERSION, nlm.checkNewVersion(context));
		} finally {
			server.stop();
		}
	}
}
