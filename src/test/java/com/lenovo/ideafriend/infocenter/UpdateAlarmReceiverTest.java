/*
 * Runs an update check started by the alarm receiver against a local stub update server, then
 * checks the new-version mark. The test publishes a newer version on the stub server, points the
 * update settings at its URL and resets the SUSHandler singleton. It then registers a listener
 * that releases a latch, broadcasts to UpdateAlarmReceiver and waits for the check to report.
 */
package com.lenovo.ideafriend.infocenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lps.sus.SUS;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.SusService;

@RunWith(RobolectricTestRunner.class)
public class UpdateAlarmReceiverTest {
    /**
     * Holds the stub server's data folder, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    /**
     * Stops the server even when the test fails after starting it; server is still null if start
     * itself threw.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void alarmFindsANewerVersionAndMarksItNew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, and baseUrl reports the address it chose.
        server = StubServer.start(0, tmp.newFolder("data"));
        // Publishes version code 9, named 3.0, with a 10-byte file body.
        SusService.publish(server.dataDir(), app.getPackageName(), 9, "3.0", "if.apk", "New", false, new byte[10]);
        app.getSharedPreferences(SUS.SETTING_PREFS, Context.MODE_PRIVATE).edit()
                .putString(SUS.SETTING_SERVER_URL, server.baseUrl()).commit();
        // the handler is one per process; another test's application may have made it
        ReflectionHelpers.setStaticField(SUSHandler.class, "instance", null);
        SUSHandler handler = SUSHandler.getInstance(app);
        // Before any check has run, the main-screen mark is off.
        assertFalse(handler.getShowNewNotfiyIcon(SUSHandler.UPDATE_CLICK_MAIN));

        final CountDownLatch checked = new CountDownLatch(1);
        handler.setOperationListner(new SUSHandler.SUSCheckUpdateListner() {
            @Override
            public void SUSCheckUpdateNotify(boolean update) {
                checked.countDown();
            }
        });
        // The intent names the receiver class directly, and idling the main looper delivers it.
        app.sendBroadcast(new Intent(app, UpdateAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to ten seconds because the check reaches the server off the main thread. The
        // latch counts down whatever the update flag is, so the next line is what checks the
        // result.
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        assertTrue(handler.getShowNewNotfiyIcon(SUSHandler.UPDATE_CLICK_MAIN));
        // once the new version is opened from the main screen, its mark goes
        handler.setUpdateBtnClick(SUSHandler.UPDATE_CLICK_MAIN);
        assertFalse(handler.getShowNewNotfiyIcon(SUSHandler.UPDATE_CLICK_MAIN));
    }
}
