/*
 * Plays one audio clip, from an asset descriptor or a file path, through MediaPlayer and reports
 * each stage to an OnPlayListener. Each startPlay builds a fresh player after releasing any
 * earlier one through endPlay, which the stop, completion, error and failure paths also use. While
 * the clip plays, a handler message re-posts itself every interval to report the position in whole
 * seconds. Pausing removes that message, resuming posts it again, and endPlay clears it. Duration,
 * progress and seeking work in seconds over the player's millisecond values.
 */
package com.lenovo.imclientlib.common.api.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;

import com.lenovo.imsdk.util.LogUtil;

public class AudioPlay {
	private static final int WHAT_PLAYING = 1;
	
	private Context mContext;
	private MediaPlayer mPlayer;
	
	/**
	 * Set only by the first constructor; startPlay uses it before mFilePath and reports an error
	 * when both are null.
	 */
	private AssetFileDescriptor mAssertFileDescriptor;
	private String mFilePath;
	
	/**
	 * Milliseconds between onPlaying reports; the default is 1000.
	 */
	private long mIntervalTime;
	private OnPlayListener mListener;
	/**
	 * Duration in milliseconds, cached by getDuration once the player gives a positive value.
	 * seekto treats zero or less as unknown and seeks to the start.
	 */
	private long mMilliDuration;
	
	public AudioPlay(Context context, AssetFileDescriptor assertFileDescriptor) {
		mIntervalTime = 1000;
		mMilliDuration = 0;
		
		mContext = context;
		mAssertFileDescriptor = assertFileDescriptor;
	}
	
	public AudioPlay(Context context, String filePath) {
		mIntervalTime = 1000;
		mMilliDuration = 0;
		
		mContext = context;
		mFilePath = filePath;
	}
	
	public void setOnPlayListener(OnPlayListener listener) {
		mListener = listener;
	}
	
	public void setIntervalTime(long intervalTime) {
		mIntervalTime = intervalTime;
	}
	
	
	public boolean isPlaying() {
		return ((mPlayer != null) && mPlayer.isPlaying());
	}
	
	public void startPlay() {
		// Releases any current player and drops its queued progress messages, so only one player
		// exists at a time.
		endPlay();
		mPlayer = new MediaPlayer();
		mPlayer.setLooping(false);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		mPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mListener != null) {
					mListener.onStartPlay();
				}
				// Starts the progress loop; the handler re-posts this message every mIntervalTime
				// ms until it is removed.
				mHandler.sendEmptyMessage(WHAT_PLAYING);
			}
		});
		
		mPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				endPlay();
				if (mListener != null) {
					mListener.onCompletionPlay();
				}
			}
			
		});
		
		mPlayer.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				endPlay();
				if (mListener != null) {
					mListener.onErrorPlay();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
			
		});
		
		try {
			if (mAssertFileDescriptor != null) {
				mPlayer.setDataSource(mAssertFileDescriptor.getFileDescriptor(),
						mAssertFileDescriptor.getStartOffset(),
						mAssertFileDescriptor.getLength());
			} else if (mFilePath != null) {
				mPlayer.setDataSource(mFilePath);
			} else {
				if (mListener != null) {
					mListener.onErrorPlay();
				}
				return;
			}
			// prepare blocks until the source is ready. A failure here or in setDataSource goes to
			// the catch, which releases the player and reports an error.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			LogUtil.error(getClass(), "startPlay", e);
			endPlay();
			if (mListener != null) {
				mListener.onErrorPlay();
			}
		}
	}
	
	public void stopPlay() {
		if (mPlayer != null) {
			endPlay();
			if (mListener != null) {
				mListener.onInterruptPlay();
			}
		}
	}
	
	public void pausePlay() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mHandler.removeMessages(WHAT_PLAYING);
			mPlayer.pause();
			if (mListener != null) {
				mListener.onPausePlay();
			}
		}
	}
	
	public void resumePlay() {
		if (mPlayer != null && !mPlayer.isPlaying()) {
			mHandler.sendEmptyMessage(WHAT_PLAYING);
			mPlayer.start();
			if (mListener != null) {
				mListener.onResumePlay();
			}
		}
	}
	
	// pos is in seconds; clamped to the known duration
	public void seekto(int pos) {
		if (mPlayer != null) {
			if (mMilliDuration <= 0) {
				mPlayer.seekTo(0);
			} else {
				// Example: pos 90 becomes 90000 ms, and with a cached 60500 ms duration it is
				// clamped to 60500.
				pos = pos * 1000;
				if (pos > mMilliDuration) {
					pos = (int) mMilliDuration;
				}
				mPlayer.seekTo(pos);
			}
		}
	}
	
	public long getDuration() {
		if (mPlayer != null) {
			if (mMilliDuration <= 0) {
				mMilliDuration = mPlayer.getDuration();
			}
			// Integer division truncates, so 60500 ms gives 60.
			return mMilliDuration / 1000;
		}
		return 0;
	}
	
	public long getCurProgress() {
		if (mPlayer != null) {
			int pos = mPlayer.getCurrentPosition();
			// Partial seconds round up: 2500 ms reports 3, 3000 ms reports 3, and 0 reports 0.
			long mod = pos % 1000;
			if (mod == 0) {
				return (long) (pos / 1000);
			} else {
				return (long) (pos / 1000 + 1);
			}
		}
		return 0;
	}
	
	private void endPlay() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			// Drops the queued progress report, so onPlaying stops once the player is gone.
			mHandler.removeMessages(WHAT_PLAYING);
		}
	}
	
	/**
	 * Created without a Looper, so it runs on the thread that constructs the AudioPlay, and that
	 * thread must have a Looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_PLAYING:
					if (mListener != null) {
						mListener.onPlaying(getCurProgress());
					}
					sendEmptyMessageDelayed(WHAT_PLAYING, mIntervalTime);
					break;
				default:
					break;
			}
		}
	};
	
	
	public interface OnPlayListener {
		void onStartPlay();
		void onPlaying(long seconds);
		void onCompletionPlay();
		void onPausePlay();
		void onResumePlay();
		void onInterruptPlay();
		void onErrorPlay();
	}
}
