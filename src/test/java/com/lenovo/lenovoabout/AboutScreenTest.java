/*
 * Saves the about-screen contact details through AboutConfig and opens the contact and dial
 * settings. It clicks the settings' about preference to capture the intent that click starts, and
 * builds the about activity from that intent. It then checks the app name, version and email rows,
 * and that clicking the contact row switches the list's displayed child to LIST_INDEX_CONTACT.
 */
package com.lenovo.lenovoabout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.setting.ContactAndDialSettingActivity;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.ListItemView;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
	@Test
	public void showsNameVersionAndContacts() {
		Application app = RuntimeEnvironment.getApplication();
		// Saved before the about activity is created, so the screen shows these values.
		new AboutConfig(app).edit().email("support@mail.example").weibo("ideafriend")
				.weiboUrl("http://social.example/x").QQGroup("100000000").commit();
		// the settings' "about" row starts it
		Activity settings = Robolectric.setupActivity(ContactAndDialSettingActivity.class);
		// Fragment transactions run asynchronously on the main looper, so it is idled before the
		// settings fragment is looked up by id.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content);
		// Calls the fragment's preference click handling directly with the about preference,
		// rather than clicking a row on screen.
		fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(),
				fragment.findPreference("pref_lenovo_about"));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		LenovoAboutActivity activity = Robolectric.buildActivity(LenovoAboutActivity.class, intent)
				.create().start().resume().visible().get();
		assertEquals("IdeaFriend", ((TextView) activity.findViewById(R.id.tvAppName)).getText().toString());
		assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tvAppVersion)).getText().toString());
		assertEquals("support@mail.example", ((ListItemView) activity.findViewById(R.id.tivEmail)).getSummary().getText().toString());
		activity.findViewById(R.id.tivContact).performClick();
		assertEquals(LenovoAboutActivity.LIST_INDEX_CONTACT, activity.getList().getDisplayedChild());
	}
}
