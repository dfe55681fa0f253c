package com.lenovo.ideafriend.test.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.simcontact.AbstractStartSIMService;

import devicehost.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {

	/** The checks' list opens "Check Sim Contact Init", which shows what the SIM service did. */
	@Test
	public void checkSimContactInitShowsTheSimServicesWork() throws Exception {
		DeviceHost.install();
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (AbstractStartSIMService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(AbstractStartSIMService.class, started).create().startCommand(0, 1);
			}
		}
		for (int i = 0; i < 150 && AbstractStartSIMService.mInitStateSim0 != 2; i++) {
			Thread.sleep(20);
		}

		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		list.performItemClick(null, 4, 4);
		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckSimContactInit.class.getName(), check.getComponent().getClassName());
		CheckSimContactInit screen = Robolectric.buildActivity(CheckSimContactInit.class, check).setup().get();
		// card 1: the import asked for (work type 1) is done (state 2)
		assertTrue(((TextView) screen.findViewById(R.id.test_sim_text_view)).getText().toString()
				.startsWith("card 1: \r\n workType : 1\r\n init state : 2"));
	}
}
