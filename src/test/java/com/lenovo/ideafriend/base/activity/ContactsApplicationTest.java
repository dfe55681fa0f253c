/*
 * Checks the application's start-up under Robolectric. The running Application must be the
 * instance ContactsApplication.getInstance() returns, and its first started service must be the
 * contacts cache sync service. Once the device host is installed and the looper has idled, the SIM
 * wrapper must report one card in slot 0, with the host's line number and SIM id 1.
 */
package com.lenovo.ideafriend.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.ideafriend.utils.contactscache.ContactsCacheSyncService;
import com.lenovo.ideafriend.utils.siminfo.SIMInfo;
import com.lenovo.ideafriend.utils.siminfo.SIMInfoWrapper;

import devicehost.DeviceHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactsApplicationTest {

    /** The start-up starts the contact cache service and keeps the SIM info of the card. */
    @Test
    public void startUpStartsCacheServiceAndFollowsTheSim() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, ContactsApplication.getInstance());
        // getNextStartedService() takes the earliest recorded service start, so the sync service
        // must be the first service started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ContactsCacheSyncService.class.getName(),
                started.getComponent().getClassName());

        DeviceHost.install();
        // Runs main looper tasks due within 300 ms of the simulated clock, so SIM info work posted
        // with a delay up to that point completes before the checks.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        SIMInfoWrapper sims = SIMInfoWrapper.getDefault();
        assertEquals(1, sims.getInsertedSimCount());
        SIMInfo sim = sims.getSimInfoBySlot(0);
        assertEquals(DeviceHost.LINE1_NUMBER, sim.mNumber);
        assertEquals(1, sims.getSimIdBySlotId(0));
    }
}
