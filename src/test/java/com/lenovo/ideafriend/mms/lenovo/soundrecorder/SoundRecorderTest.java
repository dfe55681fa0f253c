/*
 * Drives the sound recorder activity the way a pick-content request for AMR audio starts it,
 * clicking record, stop and accept in turn. It then checks that the activity finishes with
 * RESULT_OK and returns a Uri whose media row points at a file that exists and has the audio/amr
 * type.
 */
package com.lenovo.ideafriend.mms.lenovo.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.lenovo.ideafriend.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SoundRecorderTest {

    /** As away mode starts it: record, stop, use it; the AMR file comes back as a media Uri. */
    @Test
    public void recordingIsReturnedAsMediaUri() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/amr");
        intent.setClass(RuntimeEnvironment.getApplication(), SoundRecorder.class);
        // 300 * 1024L is 307200 and is typed long because of the L suffix, so the extra is stored
        // as a long rather than an int.
        intent.putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 300 * 1024L);
        // setup() runs create, start, resume and visible, so the buttons are laid out and
        // clickable at once.
        SoundRecorder activity = Robolectric.buildActivity(SoundRecorder.class, intent).setup().get();

        // Each click is checked against the state it needs: record is enabled at the start, and
        // stop is checked only once recording has begun.
        assertTrue(activity.findViewById(R.id.recordButton).isEnabled());
        activity.findViewById(R.id.recordButton).performClick();
        assertTrue(activity.findViewById(R.id.stopButton).isEnabled());
        activity.findViewById(R.id.stopButton).performClick();
        activity.findViewById(R.id.acceptButton).performClick();

        // The shadow reads what the activity passed to setResult, without the activity having been
        // started for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // try-with-resources closes the cursor even when an assert inside fails.
        try (android.database.Cursor c = activity.getContentResolver().query(
                shadowOf(activity).getResultIntent().getData(),
                new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE }, null, null, null)) {
            // Column 0 is DATA, the file path, and column 1 is MIME_TYPE, in the order of the
            // projection.
            c.moveToFirst();
            assertTrue(new File(c.getString(0)).exists());
            assertEquals("audio/amr", c.getString(1));
        }
    }
}
