/*
 * Opens the test menu and taps the item at position 4 of its list, then checks that the tap starts
 * CheckSimContactInit. It launches that screen with the captured intent and checks that its text
 * starts with the first card's report header.
 */
package com.lenovo.ideafriend.test.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {

	/** The checks' list opens "Check Sim Contact Init", which shows the SIM service's state by card. */
	@Test
	public void checkSimContactInitShowsTheSimServicesState() {
		TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.main_list);
		// Passes no view and uses 4 as both position and id, so the item listener has only those
		// two values to work from.
		list.performItemClick(null, 4, 4);
		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals(CheckSimContactInit.class.getName(), check.getComponent().getClassName());
		// Reuses the intent the menu produced, so the screen starts exactly as the menu would
		// start it.
		CheckSimContactInit screen = Robolectric.buildActivity(CheckSimContactInit.class, check).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.test_sim_text_view)).getText().toString()
				.startsWith("card 1: \r\n workType : "));
	}
}
