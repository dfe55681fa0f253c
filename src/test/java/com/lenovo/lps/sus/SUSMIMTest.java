/*
 * Runs the multi-instance SUS classes in sequence against a stub server. SUSMIMQuery finds a
 * published plugin version, its QueryResult feeds SUSMIMDownload into a temporary folder, and the
 * downloaded path feeds SUSMIMInstall, which must start a package-install view. Each step has its
 * own Events listener, and the id returned by each start() must come back with that step's final
 * event.
 */
package com.lenovo.lps.sus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import stubserver.StubServer;
import stubserver.SusService;

/** The multi-instance SUS API: a query, a download and an install, each with its own listener. */
@RunWith(RobolectricTestRunner.class)
public class SUSMIMTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	private Application app;

	/** Keeps the last event of its affair (progress aside). */
	private static class Events implements SUSListener {
		/**
		 * Volatile because the listener is called on SDK threads and read by the test thread; type
		 * is written last, so once waitFor sees it non-null, data and id are visible too.
		 */
		volatile EventType type;
		volatile Object data;
		volatile long id;

		@Override
		public void onUpdateNotification(EventType eventType, String param, Object data, long id) {
			// Start and progress events are skipped, so the kept event is the step's final one.
			if (eventType != EventType.SUS_DOWNLOADPROGRESS && eventType != EventType.SUS_DOWNLOADSTART) {
				this.data = data;
				this.id = id;
				this.type = eventType;
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(0, tmp.newFolder("data"));
		app.getSharedPreferences(SUS.SETTING_PREFS, Context.MODE_PRIVATE).edit()
				.putString(SUS.SETTING_SERVER_URL, server.baseUrl()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 200 times, 50 ms apart; it returns silently on timeout, and the following
	 * assertEquals then fails on a null type.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void queryDownloadAndInstallReportToTheirOwnListeners() throws Exception {
		byte[] apk = new byte[50000];
		new Random(3).nextBytes(apk);
		// The plugin is published as version 7 with a 50000-byte payload from seed 3, which the
		// downloaded file must match byte for byte.
		SusService.publish(server.dataDir(), "com.example.plugin", 7, "1.7", "plugin-1.7.apk", "", false, apk);

		final Events queryEvents = new Events();
		SUSMIMQuery query = new SUSMIMQuery(app, "com.example.plugin", 1, "all", false, queryEvents);
		long queryId = query.start();
		waitFor(() -> queryEvents.type != null);
		assertEquals(EventType.SUS_QUERY_RESP, queryEvents.type);
		assertEquals(queryId, queryEvents.id);
		QueryResult result = (QueryResult) queryEvents.data;
		assertEquals(SUSConstant.QUERYRESULT_SUCCESS, result.resultType);
		assertEquals("plugin-1.7.apk", result.newFullPKGFileName);

		final Events downloadEvents = new Events();
		SUSMIMDownload download = new SUSMIMDownload(app, result, downloadEvents);
		download.setDownloadPath(tmp.newFolder("dl").getPath(), 0);
		long downloadId = download.start();
		waitFor(() -> downloadEvents.type != null);
		assertEquals(EventType.SUS_DOWNLOADCOMPLETE, downloadEvents.type);
		assertEquals(downloadId, downloadEvents.id);
		String path = (String) downloadEvents.data;
		assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));

		new SUSMIMInstall(app, path, SUSConstant.INSTALLTYPE_NORMAL, new Events()).start();
		// The intent is read with no wait, so start() must launch the install activity
		// synchronously.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(path, install.getData().getPath());
	}
}
