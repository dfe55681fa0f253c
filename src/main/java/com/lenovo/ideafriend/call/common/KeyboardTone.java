/*
 * Plays dialpad key sounds, either as ToneGenerator tones (tone type 0) or as piano samples from a
 * SoundPool (types 1 and 2). refreshToneType reads the chosen type, drops the old SoundPool when
 * the type changed, and starts a background task that creates the generator or loads the samples.
 * playTone checks the system dial tone setting and the ringer mode before playing anything. The
 * generator, the pool, the sample ids, the tone type and the load flag are static, so every
 * instance shares them. releaseDevice frees the generator while type 0 is active.
 */
package com.lenovo.ideafriend.call.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.FeatureSwitchSettingActivity;

public class KeyboardTone {

    private final Context mContext;
    private boolean mDTMFToneEnabled;
    /**
     * Key index maps to sample: digits 0 to 9 at indexes 0 to 9, star at 10 and pound at 11, so
     * playTone(10) plays the star sample in piano mode.
     */
    private static int[] mPianoSoundRes = {R.raw.piano_0, R.raw.piano_1, R.raw.piano_2, R.raw.piano_3,
                                           R.raw.piano_4, R.raw.piano_5, R.raw.piano_6, R.raw.piano_7,
                                           R.raw.piano_8, R.raw.piano_9, R.raw.piano_star, R.raw.piano_pound};
    /**
     * Sample ids returned by SoundPool.load, in the same order as mPianoSoundRes.
     */
    private static int[] mKeySounds = new int[mPianoSoundRes.length];
    private static SoundPool mSoundPool;
    /**
     * Stays -1 until setToneType first runs; refreshToneType compares against it to decide whether
     * to release the shared pool.
     */
    private static int mToneType = -1;
    private static boolean mPianoComplete;
    private Object mToneGeneratorLock = new Object();
    private static ToneGenerator mToneGenerator;

    public KeyboardTone(Context context) {
        mContext = context;
        // Each new instance clears the shared flag, so piano modes stay silent until a later
        // refreshToneType's load task completes.
        mPianoComplete = false;
        // Counts as enabled when the system setting is absent, since the default passed is 1.
        mDTMFToneEnabled = Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
    }

    public void refreshToneType() {
        int toneType = FeatureSwitchSettingActivity.getDtmfSoundEffectIndex(mContext);
        // A changed type releases and clears the shared pool so the load task builds a new one; an
        // unchanged type keeps it, and the task then only sets mPianoComplete again.
        if (toneType != mToneType) {
            if (null != mSoundPool) {
                mSoundPool.release();
                mPianoComplete = false;
                mSoundPool = null;
            }
        }
        setToneType(toneType);
    }

    private void setToneType(int toneType) {
        mToneType = toneType;
        synchronized (mToneGeneratorLock) {
            switch (mToneType) {
                case 0: {
                    // The generator is created off the main thread; until that finishes, playTone
                    // in type 0 finds it null and plays nothing.
                    new InitToneGeneratorTask().execute();
                    break;
                }
                case 1:
                case 2: {
                    new InitPlayToneTask(mContext).execute();
                    break;
                }
                default:
                    break;
            }
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_RING);
        }
    }

    public void playTone(int tone) {
        // Read again on every key press so a change to the system setting takes effect without a
        // new instance.
        mDTMFToneEnabled = Settings.System.getInt(mContext.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        Log.e("tonedev", "mDTMFToneEnabled=" + mDTMFToneEnabled);
        if (mDTMFToneEnabled) {

            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                    || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
                return;
            }

            // Piano modes need the samples loaded first; type 0 skips this check.
            if (mToneType != 0 && !mPianoComplete) {
                return;
            }
            synchronized (mToneGeneratorLock) {
                if (mToneType != 0) {
                    // Only tones 0 to 11 have a sample; higher values are dropped.
                    if ((null != mSoundPool) && (tone < mKeySounds.length)) {
                        mSoundPool.play(mKeySounds[tone], 1, 1, 0, 0, 1);
                    }
                } else {
                    if (mToneGenerator != null) {
                        // Plays for 150 ms, passing tone straight through as the ToneGenerator
                        // tone type.
                        mToneGenerator.startTone(tone, 150);
                    }
                }
            }

        }
    }

    public void releaseDevice() {
        synchronized (mToneGeneratorLock) {
            // Only type 0 frees the generator here; the SoundPool is released only by
            // refreshToneType on a type change.
            if ((mToneType == 0) && (mToneGenerator != null)) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    private static class InitToneGeneratorTask extends AsyncTask<Void, Void, Void> {
        public InitToneGeneratorTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mToneGenerator == null) {
                try {
                    // Volume 40 out of 100 on the system stream; if creation throws, the field
                    // stays null and type 0 plays nothing.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 40);
                } catch (RuntimeException e) {
                    CallUtils.logE("KeyboardTone setToneType", "tone generator Exception=" + e);
                    mToneGenerator = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private static class InitPlayToneTask extends AsyncTask<Void, Void, Void> {
        private Context mContext = null;

        public InitPlayToneTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (null == mSoundPool) {
                // Allows as many simultaneous streams as there are samples, 12 here.
                mSoundPool = new SoundPool(mPianoSoundRes.length, AudioManager.STREAM_SYSTEM, 0);
                for (int i = 0; i < mPianoSoundRes.length; i++) {
                    mKeySounds[i] = mSoundPool.load(mContext, mPianoSoundRes[i], 0);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after every sample load has been started, and opens the gate
            // that playTone checks in piano modes.
            mPianoComplete = true;
        }
    }
}
