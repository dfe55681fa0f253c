/*
 * Fixes the simulated clock, then formats a timestamp from earlier in the same month under a US
 * English locale and checks the short month/day form.
 */
package com.lenovo.ideafriend.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimeStampFormatTest {

    /** A time earlier this year (before yesterday) shows its date without the year, e.g. "6/3". */
    @Test
    @Config(qualifiers = "en-rUS")
    public void earlierThisYearShowsMonthAndDay() {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.JUNE, 20, 12, 0, 0);
        // Moves the simulated clock to the first instant, so the stamp set next lies 17 days and
        // 2.5 hours before "now", well past yesterday but in the same year.
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
        c.set(2026, Calendar.JUNE, 3, 9, 30, 0);
        assertEquals("6/3", StaticUtility1.formatTimeStampStringUISpec(
                RuntimeEnvironment.getApplication(), c.getTimeInMillis(), false));
    }
}
