/*
 * Records an AMR sample for a caller that asked for audio and hands it back as a media store Uri.
 * onCreate reads the optional byte cap from the intent and routes all four buttons to onClick.
 * Each click drives the one shared Recorder, and updateUi then enables buttons from the recorder's
 * state and from whether a sample file exists. Accept stops, copies the sample into a new media
 * store row and returns that row's Uri with RESULT_OK. Discard deletes the sample and finishes
 * without setting a result, so the caller gets the default RESULT_CANCELED.
 */
package com.lenovo.ideafriend.mms.lenovo.soundrecorder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lenovo.ideafriend.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The bundled recorder (ACTION_GET_CONTENT for audio/amr, used when no recorder app is
 * installed): records an AMR sample, capped at EXTRA_MAX_BYTES, and returns its media Uri.
 */
public class SoundRecorder extends Activity implements View.OnClickListener {
    private static final String AUDIO_AMR = "audio/amr";

    private Recorder mRecorder;
    /**
     * -1 when the intent carries no EXTRA_MAX_BYTES; it is passed as is to
     * Recorder.startRecording.
     */
    private long mMaxFileSize = -1;
    private SoundView mSoundView;
    private Button mRecordButton;
    private Button mStopButton;
    private Button mAcceptButton;
    private Button mDiscardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_recorder);
        mMaxFileSize = getIntent().getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, -1);
        mRecorder = new Recorder();
        mSoundView = (SoundView) findViewById(R.id.sound_view);
        // SoundView is handed the same Recorder instance that the buttons drive.
        mSoundView.setRecorder(mRecorder);
        mRecordButton = (Button) findViewById(R.id.recordButton);
        mStopButton = (Button) findViewById(R.id.stopButton);
        mAcceptButton = (Button) findViewById(R.id.acceptButton);
        mDiscardButton = (Button) findViewById(R.id.discardButton);
        mRecordButton.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mAcceptButton.setOnClickListener(this);
        mDiscardButton.setOnClickListener(this);
        // Sets the buttons from the fresh recorder before the first click.
        updateUi();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recordButton) {
            // On failure only a toast is shown; the buttons still follow the recorder's real state
            // through updateUi below.
            if (!mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB, ".amr",
                    mMaxFileSize)) {
                Toast.makeText(this, R.string.sound_recorder_error, Toast.LENGTH_SHORT).show();
            }
            // Redraws the sound view at once, whether or not recording started.
            mSoundView.invalidate();
        } else if (id == R.id.stopButton) {
            mRecorder.stop();
        } else if (id == R.id.acceptButton) {
            // Stops first so the copy in addToMediaDB reads a finished sample, not one still being
            // written.
            mRecorder.stop();
            Uri uri = addToMediaDB(mRecorder.sampleFile());
            if (uri == null) {
                Toast.makeText(this, R.string.sound_recorder_error, Toast.LENGTH_SHORT).show();
                // The activity stays open and the sample is kept, because addToMediaDB deletes it
                // only after a successful copy, so the user can accept again or discard.
                return;
            }
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
            // Returns before updateUi because the activity is finishing.
            return;
        } else if (id == R.id.discardButton) {
            mRecorder.delete();
            finish();
            return;
        }
        // Only record and stop clicks reach here, and either may have changed the recorder's
        // state.
        updateUi();
    }

    @Override
    protected void onStop() {
        // a recording does not go on behind another screen
        mRecorder.stop();
        updateUi();
        super.onStop();
    }

    private void updateUi() {
        // Accept stays enabled while recording because its click stops first; discard does not.
        boolean recording = mRecorder.mState == Recorder.RECORDING_STATE;
        boolean hasSample = mRecorder.sampleFile() != null;
        mRecordButton.setEnabled(!recording);
        mStopButton.setEnabled(recording);
        mAcceptButton.setEnabled(hasSample);
        mDiscardButton.setEnabled(hasSample && !recording);
    }

    /**
     * Registers the sample with the media store (whose DATA column the caller reads) and moves
     * its bytes there; the media store names the file itself, so DATA is not written.
     */
    private Uri addToMediaDB(File file) {
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        cv.put(MediaStore.Audio.Media.TITLE, file.getName());
        cv.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        // The media store keeps times in seconds, hence the division by 1000 here and on the next
        // line.
        cv.put(MediaStore.Audio.Media.DATE_ADDED, (int) (now / 1000));
        cv.put(MediaStore.Audio.Media.DATE_MODIFIED, (int) (file.lastModified() / 1000));
        // DURATION is in milliseconds, so the sample length is scaled by 1000, e.g. 7 becomes
        // 7000.
        cv.put(MediaStore.Audio.Media.DURATION, mRecorder.sampleLength() * 1000L);
        cv.put(MediaStore.Audio.Media.MIME_TYPE, AUDIO_AMR);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
        // No row was created, so there is nothing to undo, and the sample file is kept.
        if (uri == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file);
                OutputStream out = getContentResolver().openOutputStream(uri)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file; the data is copied in 8 KB chunks.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Removes the half-filled row so the store has no entry without data; the local sample
            // is left in place.
            getContentResolver().delete(uri, null, null);
            return null;
        }
        // The bytes now live in the store, so the local sample is dropped only after the copy has
        // succeeded.
        mRecorder.delete();
        return uri;
    }
}
