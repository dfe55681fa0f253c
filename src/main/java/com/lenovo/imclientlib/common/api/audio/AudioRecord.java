/*
 * Records microphone audio to a file with MediaRecorder and reports each stage to an
 * OnRecordListener on the main thread. startRecord sets up and starts the recorder in an
 * AsyncTask, and the handler then delivers the pre-record, start and per-second progress messages.
 * stopRecord stops and releases the recorder and posts an end result; the recorder's info events,
 * such as reaching the maximum duration, also call it. A recording succeeds only when it is
 * stopped after the task has finished and the written file plays for longer than the abandon
 * duration. Setup or recorder errors release the recorder and post an error message.
 */
package com.lenovo.imclientlib.common.api.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.AudioSource;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.media.MediaRecorder.OutputFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

public class AudioRecord {
	private final int WHAT_START_RECORD = 1;
	private final int WHAT_END_RECORD = 2;
	private final int WHAT_RECORDING = 3;
	private final int WHAT_RECORD_ERROR = 4;
	private final int WHAT_PRE_RECORD = 5;
	
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
	 * the messages.
	 */
	private Handler mHandler;
	
	private OnRecordListener mListener;
	
	private String mFilePath;
	/**
	 * Maximum recording length in seconds, 60 by default; it also caps the progress that is
	 * reported.
	 */
	private int mMaxDuration;
	private int mAudioEncoder;
	private int mAudioFormat;
	/**
	 * In seconds. A file this long or shorter counts as failed; the default 0.5 means 500 ms.
	 */
	private float mAbandonDuration;
	
	private Context mContext;
	private MediaRecorder mMediaRecorder;
	private AsyncTask<String, Integer, Boolean> mAsyncTask;
	
	
	public AudioRecord(Context context, String filePath) {
		mMaxDuration = 60;
		mAudioEncoder = AudioEncoder.DEFAULT;
		mAudioFormat = OutputFormat.DEFAULT;
		mAbandonDuration = 0.5f;
		
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case WHAT_START_RECORD:
						if (mListener != null) {
							mListener.onStartRecord();
						}
						break;
					case WHAT_END_RECORD:
						// Clears queued start, error and progress messages, so none of them reach
						// the listener after the end.
						removeMessages(WHAT_START_RECORD);
						removeMessages(WHAT_RECORD_ERROR);
						removeMessages(WHAT_RECORDING);
						if (mListener != null) {
							mListener.onEndRecord(msg.arg1 == 1 ? true : false);
						}
						break;
					case WHAT_RECORDING:
						int duration = msg.arg1;
						// Progress keeps ticking every second until WHAT_END_RECORD removes it.
						// Past the cap it stays at the maximum: with a maximum of 60, an arg1 of
						// 61 reports 60 and re-posts 61.
						if (duration > mMaxDuration) {
							duration = mMaxDuration;
						}
						sendRecording(duration + 1);
						if (mListener != null) {
							mListener.onRecording(duration);
						}
						break;
					case WHAT_RECORD_ERROR:
						// Stops the progress loop before the listener hears of the error.
						removeMessages(WHAT_RECORDING);
						if (mListener != null) {
							mListener.onErrorPlay();
						}
						break;
					case WHAT_PRE_RECORD:
						if (mListener != null) {
							mListener.onPreRecord();
						}
						break;
					default:
						break;
				}
			}
		};
		
		mContext = context;
		mFilePath = filePath;
	}
	
	public void setMaxDuration(int maxDurationSecond) {
		if (maxDurationSecond > 0) {
			mMaxDuration = maxDurationSecond;
		}
	}
	
	public void setEncoder(int audioEncoder) {
		mAudioEncoder = audioEncoder;
	}
	
	public void setFormat(int mediaOutFormat) {
		mAudioFormat = mediaOutFormat;
	}
	
	public void setAbandonDuration(float duration) {
		mAbandonDuration = duration;
	}
	
	public void setOnRecordListener(OnRecordListener listener) {
		mListener = listener;
	}
	
	public void startRecord() {
		mMediaRecorder = new MediaRecorder();
		
		mAsyncTask = new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				sendPreRecord();
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					mMediaRecorder.setAudioSource(AudioSource.MIC);
					mMediaRecorder.setOutputFormat(mAudioFormat);
					mMediaRecorder.setAudioEncoder(mAudioEncoder);
					// MediaRecorder takes milliseconds, so 60 seconds becomes 60000.
					mMediaRecorder.setMaxDuration(mMaxDuration * 1000);
					mMediaRecorder.setOutputFile(mFilePath);
					mMediaRecorder.setOnErrorListener(new OnErrorListener() {

						@Override
						public void onError(MediaRecorder mr, int what, int extra) {
							// Releases the recorder and clears the field, so stopRecord later
							// finds it null.
							mMediaRecorder.release();
							mMediaRecorder = null;
							sendErrorRecord();
						}
						
					});
					mMediaRecorder.setOnInfoListener(new OnInfoListener() {

						@Override
						public void onInfo(MediaRecorder mr, int what, int extra) {
							switch (what) {
								case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
								case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
								case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
									// Ends the recording through the normal stop path, which
									// measures the file and posts the end result.
									stopRecord();
									break;
								default: break;
							}
						}
						
					});
					mMediaRecorder.prepare();
					mMediaRecorder.start();
				} catch (Throwable e) {
					mMediaRecorder.release();
					mMediaRecorder = null;
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// stopRecord sets mAsyncTask to null. A task that was stopped before it finished
				// therefore posts nothing here, because stopRecord has already sent the end
				// result.
				if (mAsyncTask != this) {
					return;
				}
				if (result) {
					sendStartRecord();
					sendRecording(0);
				} else {
					sendErrorRecord();
				}
			}
		};
		mAsyncTask.execute();
	}
	
	public void stopRecord() {
		if (mAsyncTask != null) {
			// The task is still running, so get blocks until the background setup finishes. The
			// recording is then stopped and reported as failed.
			if (Status.FINISHED != mAsyncTask.getStatus()) {
				try {
					mAsyncTask.get();
				} catch (Throwable e) {}
				
				try {
					// stop can throw, for example when nothing was recorded or the recorder is
					// already null; finally still releases and clears it.
					mMediaRecorder.stop();
				} catch (Throwable e) {
				} finally {
					if (mMediaRecorder != null) {
						mMediaRecorder.release();
					}
					mMediaRecorder = null;
				}
				sendEndRecord(false);
			} else {
				
				try {
					mMediaRecorder.stop();
				} catch (Throwable e) {} finally {
					if (mMediaRecorder != null) {
						mMediaRecorder.release();
					}
					mMediaRecorder = null;
				}
				
				// Recordings not longer than the abandon duration count as failed
				MediaPlayer mMediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(mFilePath)));
				// The file cannot be opened as media, so the recording counts as failed.
				if (mMediaPlayer == null) {
					sendEndRecord(false);
				} else {
					int mediaLen = mMediaPlayer.getDuration();
					mMediaPlayer.release();
					// The duration is in milliseconds: with the default 0.5, a 500 ms file fails
					// and a 501 ms file succeeds.
					if (mediaLen <= mAbandonDuration * 1000) {
						sendEndRecord(false);
					} else {
						sendEndRecord(true);
					}
				}
			}
			// With the task cleared, later stopRecord calls do nothing until the next startRecord.
			mAsyncTask = null;
		}
	}
	
	public int getDuration() {
		try {
			MediaPlayer mMediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(mFilePath)));
			if (mMediaPlayer != null) {
				int mediaLen = mMediaPlayer.getDuration();
				mMediaPlayer.release();
				// Whole seconds, truncated: a 2999 ms file gives 2. The method returns 0 if the
				// file cannot be opened.
				return (int) mediaLen / 1000;
			}
		} catch (Exception e) {}
		return 0;
	}
	
	private void sendPreRecord() {
		mHandler.sendEmptyMessage(WHAT_PRE_RECORD);
	}
	
	private void sendStartRecord() {
		mHandler.sendEmptyMessage(WHAT_START_RECORD);
	}
	
	private void sendEndRecord(boolean success) {
		Message message = mHandler.obtainMessage(WHAT_END_RECORD);
		message.arg1 = success ? 1 : 0;
		mHandler.sendMessage(message);
	}
	
	private void sendRecording(int duration) {
		Message message = mHandler.obtainMessage(WHAT_RECORDING);
		message.arg1 = duration;
		
		// Zero is the first tick and goes out at once; each later tick is delayed one second,
		// which gives the per-second count.
		if (duration == 0) {
			mHandler.sendMessage(message);
		} else {
			mHandler.sendMessageDelayed(message, 1000);
		}
	}
	
	private void sendErrorRecord() {
		mHandler.sendEmptyMessage(WHAT_RECORD_ERROR);
	}
	
	
	public interface OnRecordListener {
		void onPreRecord();
		void onStartRecord();
		void onRecording(int seconds);
		void onEndRecord(boolean isSuccess);
		void onErrorPlay();
	}
}
