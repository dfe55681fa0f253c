/*
 * Checks that a connected Wi-Fi broadcast runs one automatic update check, which posts a
 * notification, and that a second broadcast soon after runs no further check. The test publishes a
 * version on a local stub server and points the SUS server URL preference at it. It then clears
 * the stored update state, turns on checking on Wi-Fi and fakes an active, connected Wi-Fi network
 * through Robolectric's connectivity shadow before broadcasting. Both halves read the last check
 * time kept by UpdatePrefHelper.
 */
package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lps.sus.SUS;

import stubserver.StubServer;
import stubserver.SusService;

/** The check on a Wi-Fi connection, held back by the minimum interval. */
@RunWith(RobolectricTestRunner.class)
public class AutoCheckTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void wifiConnectionChecksOncePerInterval() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = StubServer.start(0, tmp.newFolder("data"));
		SusService.publish(server.dataDir(), app.getPackageName(), 9, "3.0", "if.apk", "New", false, new byte[10]);
		// The SUS client reads its server URL from these preferences, so this sends every request
		// to the stub server.
		app.getSharedPreferences(SUS.SETTING_PREFS, Context.MODE_PRIVATE).edit()
				.putString(SUS.SETTING_SERVER_URL, server.baseUrl()).commit();
		// Clearing the stored state removes any earlier last check time that the minimum interval
		// could otherwise use to hold back the first check.
		new UpdatePrefHelper(app).clean();
		new AboutConfig(app).edit().autoCheckUpdateOnWiFiConnected(true).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Both the per-type lookup and the active network are set, so the code sees a connected
		// Wi-Fi network whichever query it uses.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		UpdatePrefHelper prefs = new UpdatePrefHelper(app);

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Polls for up to 200 rounds of 50 ms, about 10 seconds, and idles the main looper each
		// round so that callbacks posted by the background check get run.
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("new version notified", 1, shadowOf(nm).getAllNotifications().size());
		long firstCheck = prefs.getLastCheckUpdateTime();
		assertTrue(firstCheck > 0);

		// A short pause means a second check, were it to run, would store a later time than
		// firstCheck, so the equality below proves no check ran.
		Thread.sleep(20);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no second check within a day", firstCheck, prefs.getLastCheckUpdateTime());
	}
}
