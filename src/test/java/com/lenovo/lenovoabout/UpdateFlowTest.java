/*
 * Runs the update path against a local stub SUS server. Each test gets a fresh server with one
 * published version of this package, a 100000-byte payload of seeded random bytes, and the SUS
 * server URL preference points at it. The tests cover three outcomes. A found update starts the
 * offer activity, posts a notification, and the offer dialog shows the description and version. A
 * package the server does not know gives a not-found toast and starts nothing. A download resumes
 * from a partly written file and ends in an install intent for a byte-identical file. waitFor
 * drives the main looper while background work runs.
 */
package com.lenovo.lenovoabout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.update.SusUpdateInspector;
import com.lenovo.lenovoabout.update.UpdatePrefHelper;
import com.lenovo.lps.sus.SUS;

import stubserver.StubServer;
import stubserver.SusService;

/** The update check, offer dialog and download against the stub SUS server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	private Application app;
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(0, tmp.newFolder("data"));
		apk = new byte[100000];
		// Seed 7 gives the same bytes on every run, and random content makes any misplaced byte
		// range show up in the final comparison.
		new Random(7).nextBytes(apk);
		SusService.publish(server.dataDir(), app.getPackageName(), 5, "2.0", "ideafriend-2.0.apk",
				"Faster dialer", false, apk);
		app.getSharedPreferences(SUS.SETTING_PREFS, Context.MODE_PRIVATE).edit()
				.putString(SUS.SETTING_SERVER_URL, server.baseUrl()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 200 times, 50 ms apart, which is about 10 seconds, idling the main looper
	 * between calls so posts from worker threads are delivered; a timeout throws AssertionError.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void checkFindsNewVersionAndOpensOfferDialog() throws Exception {
		final ShadowApplication shadowApp = shadowOf(app);
		new SusUpdateInspector(app).asyncCheckUpdate(true, true);
		final Intent[] started = new Intent[1];
		// The lambda keeps the intent in a one-element array because it can only capture
		// effectively final locals, and getNextStartedActivity removes the intent from the queue.
		waitFor(() -> (started[0] = shadowApp.getNextStartedActivity()) != null);

		assertEquals(LenovoUpdateInfoActivity.class.getName(), started[0].getComponent().getClassName());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// Only create() is run on the activity built from the captured intent, and the dialog must
		// already be showing after it.
		Robolectric.buildActivity(LenovoUpdateInfoActivity.class, started[0]).create();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Faster dialer", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.tvVersionInfo)).getText().toString().contains("2.0"));
	}

	@Test
	public void packageUnknownToServerToastsNotFound() throws Exception {
		// Removes the package's whole tree under the server's sus directory, its version folders
		// and their files, so the server has no entry for this package.
		File versions = new File(server.dataDir(), "sus/" + app.getPackageName());
		for (File v : versions.listFiles()) {
			for (File f : v.listFiles()) {
				f.delete();
			}
			v.delete();
		}
		versions.delete();
		new SusUpdateInspector(app).asyncCheckUpdate(true, true);
		waitFor(() -> "No update information found".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Null means the not-found path started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void downloadResumesPartialFileAndRequestsInstall() throws Exception {
		final UpdatePrefHelper prefs = new UpdatePrefHelper(app);
		prefs.clean(); // the update info is kept per process
		// The download below needs the stored update info, which supplies the download URL, so the
		// test waits for it first.
		new UpdateManager(app).check(false, false, false);
		waitFor(() -> prefs.getLastUpdateInfo() != null);

		// an earlier attempt left the first 30000 bytes of the same URL
		File dir = new File(Environment.getExternalStorageDirectory(), "SUSdownload");
		dir.mkdirs();
		File target = new File(dir, "ideafriend-2.0.apk");
		// 30000 of the 100000 bytes are on disk, so a resumed download must append the remaining
		// 70000 from offset 30000 for the final file to match the payload.
		try (FileOutputStream out = new FileOutputStream(target)) {
			out.write(apk, 0, 30000);
		}
		// Records the URL of the partial file, so the downloader treats the file as an earlier
		// attempt at the same URL and resumes it.
		app.getSharedPreferences("SUS_IDENTIFICATIONFILE", Context.MODE_PRIVATE).edit()
				.putString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", prefs.getLastUpdateInfo().DownloadURL).commit();

		new UpdateManager(app).downloadUpdate();
		final ShadowApplication shadowApp = shadowOf(app);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowApp.getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		// The install intent must point at the resumed file in the SUSdownload folder, not at a
		// new copy.
		assertEquals(target.getPath(), started[0].getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
	}
}
