/*
 * Plays one audio file at a time through a lazily created MediaPlayer. stopPlaying releases the
 * player, so the next start builds a fresh one.
 */
package com.lenovo.ideafriend.awaymode;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class AwayModeMediaPlay {
	private static final String TAG = "AwayModeMediaPlay";
    private MediaPlayer mPlayer;

    /**
     * Returns false if audio is already playing or preparing the source throws IOException, which
     * is logged.
     */
    public boolean startPlaying(String path) {
        if(mPlayer == null) {
        	mPlayer = new MediaPlayer();
        }
        boolean ret = true;
        if(!mPlayer.isPlaying()){
        	mPlayer.reset();
            try {
            	mPlayer.setDataSource(path);
            	mPlayer.prepare();
            	mPlayer.start();
            } catch (IOException e) {
                Log.e(TAG, "prepare() failed");
                ret = false;
            }
        } else {
        	ret = false;
        }
        return ret;
    }

    public void stopPlaying() {
    	if(mPlayer != null) {
    		mPlayer.release();
    		mPlayer = null;
    	}
    }

    /**
     * Takes effect only once a player exists, so call it after startPlaying; stopPlaying discards
     * the listener along with the player.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    	if(mPlayer != null && l != null) {
    		mPlayer.setOnCompletionListener(l);
    	}
    }
}
