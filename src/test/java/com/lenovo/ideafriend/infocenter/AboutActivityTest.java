package com.lenovo.ideafriend.infocenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void updateButtonShowsOnlyWhenTheInfoCenterFoundANewVersion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        AboutActivity withUpdate = Robolectric.buildActivity(AboutActivity.class,
                new Intent(intent).putExtra("bUpdate", true)).setup().get();
        assertEquals(View.VISIBLE, withUpdate.findViewById(R.id.about_update).getVisibility());

        AboutActivity without = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(View.GONE, without.findViewById(R.id.about_update).getVisibility());
    }
}
