package com.lenovo.ideafriend.mms.lenovo.soundrecorder;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records one sample at a time into a file under external storage. SoundView reads mState and
 * getMaxAmplitude while it draws.
 */
public class Recorder {
    private static final String TAG = "Recorder";
    private static final String SAMPLE_PREFIX = "recording";

    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;

    /**
     * Package-private so SoundView can read it while drawing.
     */
    int mState = IDLE_STATE;

    private long mSampleStart = 0;
    /** Length of the last sample in seconds. */
    private int mSampleLength = 0;
    private File mSampleFile = null;
    private MediaRecorder mRecorder = null;

    public File sampleFile() {
        return mSampleFile;
    }

    public int sampleLength() {
        return mSampleLength;
    }

    /** The peak amplitude since the last call, 0 when not recording. */
    public int getMaxAmplitude() {
        if (mState != RECORDING_STATE) {
            return 0;
        }
        // The peak since the previous call, so polling resets it.
        return mRecorder.getMaxAmplitude();
    }

    /**
     * Starts a new sample (the old one is deleted). maxBytes > 0 caps the file size. Returns
     * false when the file or the recorder cannot be set up.
     */
    public boolean startRecording(int outputFileFormat, String extension, long maxBytes) {
        // Releases any running recorder and removes the old file before a new sample starts.
        stop();
        delete();
        File sampleDir = Environment.getExternalStorageDirectory();
        try {
            // createTempFile puts a random part between the prefix and the extension, which is
            // used verbatim, so it should include its dot, as in ".amr".
            mSampleFile = File.createTempFile(SAMPLE_PREFIX, extension, sampleDir);
        } catch (IOException e) {
            Log.e(TAG, "cannot create the sample file in " + sampleDir, e);
            return false;
        }
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, then prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(outputFileFormat);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
        // A value of 0 or below means no size cap.
        if (maxBytes > 0) {
            mRecorder.setMaxFileSize(maxBytes);
        }
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot start recording", e);
            // Frees the microphone. The possibly empty sample file stays until delete or the next
            // start.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        // The start time is taken only after recording has started.
        mSampleStart = System.currentTimeMillis();
        mState = RECORDING_STATE;
        return true;
    }

    public void stop() {
        if (mRecorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws when no valid data was recorded.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stopped before any data came: the sample is empty
            Log.w(TAG, "stop: " + e);
        }
        mRecorder.release();
        mRecorder = null;
        // Whole seconds, rounded down: 2.9 s becomes 2.
        mSampleLength = (int) ((System.currentTimeMillis() - mSampleStart) / 1000);
        mState = IDLE_STATE;
    }

    /** Stops and removes the sample file. */
    public void delete() {
        stop();
        if (mSampleFile != null) {
            // The result of the delete is not checked; the reference is dropped either way.
            mSampleFile.delete();
        }
        mSampleFile = null;
        mSampleLength = 0;
    }
}
