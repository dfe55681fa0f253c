/*
 * Follows the bind flow that starts on the contact and dial settings screen. The test asks that
 * screen to start the bind screen, builds the bind screen from the recorded intent, and checks
 * that its login button starts the login activity.
 */
package com.lenovo.ideafriend.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.setting.ContactAndDialSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboToBindActivityTest {

    @Test
    public void bindButtonOpensTheLogin() {
        ContactAndDialSettingActivity settings =
                Robolectric.buildActivity(ContactAndDialSettingActivity.class).setup().get();
        // The start is only recorded, not launched, so the bind screen is built from the recorded
        // intent next.
        settings.startBindWeiboActivity();

        WeiboToBindActivity bind = Robolectric.buildActivity(WeiboToBindActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        bind.findViewById(R.id.login_account).performClick();
        // Compared by class name, since the recorded intent names its target through its
        // component.
        assertEquals(WeiboLoginActivity.class.getName(),
                shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
    }
}
