package com.lenovo.ideafriend.mms.lenovo.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ThemeUtilsTest {

    /** A picture chosen as the list background is loaded at its size; restoring the default drops it. */
    @Test
    public void customListBackgroundUntilRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getFilesDir(), "bg.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.indicator_dot_normal);
                FileOutputStream out = new FileOutputStream(picture)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        }
        ThemeUtils.setCustomListBackgroundValue(app, Uri.fromFile(picture));

        BitmapDrawable bg = ThemeUtils.getCustomListBackgroundDrawable(app);
        assertEquals(8, bg.getBitmap().getWidth());

        ThemeUtils.restoreToDefault(app);
        assertNull(ThemeUtils.getCustomListBackgroundDrawable(app));
    }
}
