/*
 * Checks that MmsComponentChecker reports a disabled SMS receiver and can restore it. The test
 * disables the receiver through the package manager and builds the activity. It reads the status
 * text and the restore button, clicks the button, then checks that the receiver is back in its
 * default state and that the text reports the restore.
 */
package com.lenovo.ideafriend.test.activities;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmsComponentCheckerTest {

	@Test
	public void findsTheDisabledSmsReceiverAndRestoresIt() {
		ComponentName receiver = new ComponentName("com.lenovo.ideafriend",
				"com.lenovo.ideafriend.mms.android.transaction.SmsReceiver");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The trailing 0 is the flags argument. The state must be set before setup(), because the
		// status is already expected to read "disabled" right after it.
		pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

		MmsComponentChecker checker = Robolectric.buildActivity(MmsComponentChecker.class).setup().get();
		TextView status = (TextView) checker.findViewById(R.id.receiver_status);
		View restore = checker.findViewById(R.id.enable_button);
		assertEquals(checker.getString(R.string.sms_fcn_disabled), status.getText().toString());
		assertEquals(View.VISIBLE, restore.getVisibility());

		restore.performClick();
		// Restoring puts the receiver back in DEFAULT, the state the manifest declares, not an
		// explicit ENABLED.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));
		assertEquals(checker.getString(R.string.sms_fcn_restored), status.getText().toString());
	}
}
