/*
 * Shows groups of contacts that look like duplicates, one group per list row, and lets the user
 * check contacts, merge one group, ignore a group, or merge every checked group in the background.
 * The shared state is mMergeContactList, an outer list of groups, each an inner list of
 * ContactSimpleInfo. It is taken from the DAO's cache or loaded by RefreshTask, read by getView
 * and getCount on the UI thread, edited by the click listener, and trimmed by OneKeyMergeTask
 * after a merge. Contact photos move from a locked queue to ImageLoadThread, then to
 * SyncImageLoader's looper thread, then through MergeCache or the DAO, and finally back to the UI
 * thread. The imageViews map keeps a late photo from landing on a recycled view. The raw ids of
 * unchecked contacts are saved before a reload and reapplied after it, so selections survive a
 * refresh.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.widget.TextPhotoImageView;
import com.lenovo.ideafriend.entities.CombineContact.field.Field;
import com.lenovo.ideafriend.entities.CombineContact.model.CheckItem;
import com.lenovo.ideafriend.entities.CombineContact.service.ContactSimpleInfo;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeCache;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeContactDao;
import com.lenovo.ideafriend.entities.CombineContact.util.ScalingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each adapter position is one group from mMergeContactList. The tasks and listeners cast mContext
 * to CombineSelectActivity, so the context passed in must be that activity.
 */
public class CombineSelectListAdapter extends BaseAdapter {
	/**
	 * Loads the merge groups for the current mode off the UI thread and publishes them into
	 * mMergeContactList in onPostExecute. When the result is empty it ends the activity with
	 * RESULT_OK and an "autoMerge" extra of 1 or 0.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Set through cancelRefreshTask. It is checked only in onPreExecute and doInBackground, so
		 * setting it after the query has started does not stop onPostExecute from publishing the
		 * result.
		 */
		private boolean mIsCanceled = false;
		
		/**
		 * Read by startRefreshTask so that a second task is not started while this one is running.
		 * It is cleared at the end of onPostExecute.
		 */
		private boolean mIsRunning = false;
		
		private List<List<ContactSimpleInfo>> mResult = null;
		
		/**
		 * Tells a skipped query apart from one that ran. If the map has no entry for the key,
		 * mResult is null with mHasResult true, so mMergeContactList becomes null and getCount
		 * returns 0.
		 */
		private boolean mHasResult = false;
		
		public void setCancel() {
			mIsCanceled = true;
		}
		
		public boolean isRunning() {
			return mIsRunning;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!mIsCanceled) {
				mIsRunning = true;
				((CombineSelectActivity)mContext).showProgressBar();
			}
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Set even when the task was canceled before onPreExecute, so isRunning reports true
			// until onPostExecute resets it.
			mIsRunning = true;
			
			if(!mIsCanceled) {
				Map<String,List<List<ContactSimpleInfo>>> allMergeMap = mergeDao.getAllMergeContactsBySimple();
				List<List<ContactSimpleInfo>> l;
				// Each mode reads its own entry from the same map, so one DAO call serves both
				// modes.
				if (mIsAutoMerge) {
					l = allMergeMap.get("auto_merge_list");
				} else {
					l = allMergeMap.get("manual_merge_list");
				}
				
				// Keeps the list for onPostExecute, which sets the field on the UI thread where
				// getView and getCount read it.
				mResult = l;
				mHasResult = true;
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mHasResult) {
				mMergeContactList = mResult;
			}
			// With no groups left there is nothing to show. The activity is finished with the mode
			// in the result, for example autoMerge=1 when it was opened for automatic merging.
			if (getCount() == 0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("autoMerge", mIsAutoMerge ? 1 : 0);
				intent.putExtras(bundle);
				((CombineSelectActivity)mContext).setResult(Activity.RESULT_OK, intent);
				((CombineSelectActivity)mContext).finish();
			} else {
				// Unchecked states are restored before notifyDataSetChanged, so the rebuilt rows
				// and the select-all and combine buttons reflect what the user had unchecked
				// before the reload.
				restoreSavedDataWhenRefresh();
				//invalidate combine and select all button
				notifyDataSetChanged();
				((CombineSelectActivity)mContext).dismissProgressBar();
				updateWhenSelectChange();
				((CombineSelectActivity)mContext).updateAutoMergeButtonAfterRefreshList(getCount());
				
			}
			mIsRunning = false;
		}
		
	}
	
	/**
	 * Merges every group that has at least two checked contacts. onPreExecute makes a copy of the
	 * group lists (mAutoMergeContactList), and the background loop walks that copy instead of the
	 * list getView reads. Groups whose contacts are all checked are recorded in mMergedGroups and
	 * taken out of mMergeContactList only on the UI thread in onPostExecute. The UI thread can
	 * pause, resume or cancel the loop through mPauseLock.
	 */
	public class OneKeyMergeTask extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * Number of groups actually merged so far. It is published through publishProgress to
		 * drive the activity's progress display.
		 */
		private int mCur = 0;
		
		/**
		 * Number of groups with more than one checked contact, computed in onPreExecute. When it
		 * stays 0, either because nothing is selected or because the task was canceled first,
		 * doInBackground returns at once.
		 */
		private int mCount = 0;
		
		/**
		 * Set when a merged group still had an unchecked contact. That group stays in the list
		 * with changed data, so onPostExecute asks for a full reload instead of only redrawing.
		 */
		private boolean bNeedRefresh = false;
		
		/**
		 * Groups fully merged and removed from the copy, kept so the UI thread can find and remove
		 * their rows.
		 */
		private final List<List<ContactSimpleInfo>> mMergedGroups = new ArrayList<List<ContactSimpleInfo>>();
		
		/**
		 * Written under mPauseLock but read without it by getPause. The background loop rechecks
		 * it inside the lock before waiting.
		 */
		private boolean mIsPause = false;
		
		private final Object mPauseLock = new Object();
		
		private final AtomicBoolean mCancelled = new AtomicBoolean();
		
		private final AtomicBoolean mIsRunning = new AtomicBoolean();
		
		/**
		 * Resuming calls notifyAll under the same lock the background loop waits on, so a paused
		 * loop wakes and continues with the next group.
		 */
		public void setPause(boolean p) {
			synchronized (mPauseLock) {
				mIsPause = p;
				if(!p) {
					mPauseLock.notifyAll();
				}
			}
		}
		
		public boolean getPause() {
			return mIsPause;
		}
		
		/**
		 * notifyAll also wakes a paused loop, so it can see the cancel flag and break out, rather
		 * than waiting for a resume.
		 */
		public void setCancel() {
			mCancelled.set(true);
			synchronized (mPauseLock) {
				mPauseLock.notifyAll();
			}
		}
		
		public boolean getCancel() {
			return mCancelled.get();
		}
		
		public boolean isRunning() {
			return mIsRunning.get();
		}
		
		public void setRunning(boolean r) {
			mIsRunning.set(r);
		}
		
		private List<List<ContactSimpleInfo>> mAutoMergeContactList = null;
		
		/**
		 * Builds new inner lists that hold the same ContactSimpleInfo objects and drops null
		 * groups and null contacts. Checked states read in the background are therefore those of
		 * the live contact objects, while removals from the copy leave mMergeContactList
		 * untouched. If the source list is null, any earlier copy is emptied instead.
		 */
		private void copyDataFromList() {
			if (mMergeContactList == null) {
				
				if (mAutoMergeContactList != null) {
					for (List<ContactSimpleInfo> i : mAutoMergeContactList) {
						if (i != null) {
							i.clear();
						}
					}
					mAutoMergeContactList.clear();
					
				}
				return;
			}

			if (mAutoMergeContactList == null) {
				mAutoMergeContactList = new ArrayList<List<ContactSimpleInfo>>();
			} else {
				for (List<ContactSimpleInfo> i : mAutoMergeContactList) {
					if (i != null) {
						i.clear();
					}
				}
				mAutoMergeContactList.clear();
			}
			
			for (List<ContactSimpleInfo> i : mMergeContactList) {
				if (i != null) {
					List<ContactSimpleInfo> curList = new ArrayList<ContactSimpleInfo>();
					for (ContactSimpleInfo j : i) {
						if (j != null) {
							curList.add(j);
						}
					}
					mAutoMergeContactList.add(curList);
				}
			}
			
		}
		
		/**
		 * Releases the copy after the merge. Groups already moved into mMergedGroups are no longer
		 * in it, so they are not cleared here.
		 */
		private void clearData() {
			if (mAutoMergeContactList != null) {
				for (List<ContactSimpleInfo> i : mAutoMergeContactList) {
					if (i != null) {
						i.clear();
					}
				}
				mAutoMergeContactList.clear();
				mAutoMergeContactList = null;
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Setup runs only when the task was not canceled before it started. Locking the screen
			// and sizing the progress bar use mCount, computed from the current check states.
			if (!getCancel()) {
				setRunning(true);
				
				CombineSelectActivity cur = ((CombineSelectActivity)mContext);
				cur.lockScreen();
				//get group Count
				mCount = getSelectMergeGroupCount();
				cur.initCombineProgress(mCount);
				//copy auto merge array to a new allocate array
				copyDataFromList();
			}
		}
		
        /**
         * Forwards the merged-group count, for example 3 after the third merge, to the activity's
         * progress display.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
                 ((CombineSelectActivity)mContext).setCurProgress(values[0]);
        }
       
		/**
		 * Clears each contact object and then the list itself. onPostExecute uses it on a merged
		 * group once that group's row has been removed.
		 */
		private void clearContactSimpleInfo(List<ContactSimpleInfo> l) {
			if ((l == null) || (l.size() == 0)) {
				return;
			}
			for (ContactSimpleInfo j : l) {
				if (j != null) {
					j.clear();
				}
			}
			l.clear();
		}
		
		/**
		 * The set of raw ids is reused for each group: it is cleared and then refilled with that
		 * group's checked contacts.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			if (mCount == 0) {
				return null;
			}
			mCur = 0;
			HashSet<Long> rawContactIds = new HashSet<Long>();
			if (mAutoMergeContactList != null) {
				Long start = System.currentTimeMillis();
				
				// beforeAutoMerge receives every checked raw id across all groups, including
				// groups with only one checked contact, which are not merged below.
				if (mergeDao != null) {
					HashSet<Long> l = new HashSet<Long>();
					for (List<ContactSimpleInfo> i : mAutoMergeContactList) {
						for (ContactSimpleInfo j : i) {
							if ((j != null) && (j.getChecked())) {
								l.add(j.getRawContactId());
							}
						}
					}
					mergeDao.beforeAutoMerge(l);
				}
				for (Iterator<List<ContactSimpleInfo>> iter = mAutoMergeContactList.iterator();iter.hasNext() && !getCancel();) {
					List<ContactSimpleInfo> i = iter.next();
					//pause support
					if (getPause()) {
						// The wait loop rechecks both the pause and cancel flags while holding the
						// lock, so a wake-up from setPause(false) or setCancel is never missed. An
						// interrupt is ignored and the loop simply re-evaluates the flags.
						synchronized (mPauseLock) {
							while(getPause() && (!getCancel())) {
								try {
									Log.d("CombineContact", "pause merge wait...");
									mPauseLock.wait();
								} catch (InterruptedException e) {
									
								}
							}
						}
					}
					//canceled support
					if (getCancel()) {
						break;
					}
	
					if (i != null) {
						rawContactIds.clear();
						boolean eachGroupAllSel = true;
						boolean curRefresh = false;
						for (ContactSimpleInfo j : i) {
							if (j != null) {
								if (j.getChecked()) {
									rawContactIds.add(j.getRawContactId());
								} else {
									eachGroupAllSel = false;
									//a contact left unselected means the list has to be refreshed
									curRefresh = true;
								}
							}
							
						}
						// Only a group that is actually merged can set the refresh flag. For
						// example, [A checked, B checked, C unchecked] merges A and B and sets it,
						// while [A checked, C unchecked] merges nothing and does not.
						if (rawContactIds.size() > 1) {
							if (curRefresh) {
								bNeedRefresh = true;
							}
						}
									
						if (mergeDao != null) {
							// A group is merged only when it has two or more distinct checked raw
							// ids, and only such merges advance mCur and the progress.
							if (rawContactIds.size() > 1) {
								mergeDao.autoMergeFromRawContactIds(rawContactIds);
								mCur ++;
								publishProgress(mCur);
							}
						}
						// Only a group with every contact checked is taken out of the copy; it is
						// kept so that onPostExecute clears it and removes its row from
						// mMergeContactList on the UI thread.
						if (true == eachGroupAllSel) {
							//keep contact info for onPostExecute
							mMergedGroups.add(new ArrayList<ContactSimpleInfo>(i));
							// Removes the group from the copy only. A fully checked group of a
							// single contact is also removed here, although nothing was merged for
							// it.
							iter.remove();
						}
						
					}
				}
				
				// Runs even when the loop ended early because of a cancel, so the DAO's post-merge
				// step always follows beforeAutoMerge.
				if (mergeDao != null) {
					mergeDao.afterAutoMerge();
				}
				Log.d("MergeContactDaoImpl", "auto merge time: " + (System.currentTimeMillis() - start));
				
			}
			return null;
		}
		
		/**
		 * Dismisses the dialog and removes merged rows first. It then releases mMergeTask, so
		 * later pause or cancel calls do nothing and a new merge can start, and only after that
		 * decides whether to finish, reload or redraw.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CombineSelectActivity cur = ((CombineSelectActivity)mContext);
			cur.dismisProgressDialog();
			clearData();
			if (!mMergedGroups.isEmpty()) {
				for (List<ContactSimpleInfo> g : mMergedGroups) {
					if ((mMergeContactList != null) && (g.size() > 0)) {
						for (Iterator<List<ContactSimpleInfo>> it = mMergeContactList.iterator(); it.hasNext();) {
							List<ContactSimpleInfo> row = it.next();
							// The copied group holds the same contact objects as its source row,
							// so the row containing the group's first contact is the one to drop.
							// That first contact is never null, because the copy skipped null
							// entries.
							if ((row != null) && row.contains(g.get(0))) {
								it.remove();
								break;
							}
						}
					}
					clearContactSimpleInfo(g);
				}
				mMergedGroups.clear();
				notifyDataSetChanged();
			}
			setRunning(false);
			mMergeTask = null;
			cur.unlockScreen();
			//finish activity
			if (!getCancel()) {
				if (getCount() == 0) {
					cur.unlockScreen();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("autoMerge", mIsAutoMerge ? 1 : 0);
					intent.putExtras(bundle);
					((CombineSelectActivity)mContext).setResult(Activity.RESULT_OK, intent);
					((CombineSelectActivity)mContext).finish();
				} else {
					cur.unlockScreen();
					// The unchecked raw ids are saved before the activity triggers a reload, so
					// restoreSavedDataWhenRefresh in RefreshTask can re-uncheck them.
					if (bNeedRefresh) {
						//refresh list
						clearSaveDataWhenRefresh();
						saveDataWhenRefresh();
						((CombineSelectActivity)mContext).sendRefreshListMsg();
					} else {
						//invalidate all data
						notifyDataSetChanged();
						((CombineSelectActivity)mContext).updateWhenSelectChange();
						invalidateAcitvity();
						// The success toast is skipped while paused or when the activity is
						// closing.
						if (!cur.isFinishing() && !getPause()) {
							Toast.makeText(cur, cur.getString(R.string.combine_succeed), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {

				if (bNeedRefresh) {
					//refresh list
					clearSaveDataWhenRefresh();
					saveDataWhenRefresh();
					((CombineSelectActivity)mContext).sendRefreshListMsg();
				} else {
					//invalidate all data
					notifyDataSetChanged();
					((CombineSelectActivity)mContext).updateWhenSelectChange();
					invalidateAcitvity();
					if (!cur.isFinishing() && !getPause()) {
						Toast.makeText(cur, cur.getString(R.string.combine_succeed), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Reads a photo's bytes by field id in the background. params[0] must be a Long and params[1]
	 * a CheckItem. Only a field whose mimetype is "IMAGE" gives bytes; otherwise null is stored in
	 * the item before the list is redrawn.
	 */
	private class ImageLoadTask extends AsyncTask<Object, Bitmap, byte[]>{

		CheckItem item;
		
		@Override
		protected byte[] doInBackground(Object... params) {
			long photoId = (Long)params[0];
			item = (CheckItem)params[1];
			Field photoField = mergeDao.getFieldByFieldId(photoId);
			if (photoField != null && photoField.mimetype.equals("IMAGE")) {
				return photoField.toData().data15;
			}
			return null;
		}
		@Override
		protected void onPostExecute(byte[] result) {
			item.setImage(result);
			CombineSelectListAdapter.this.notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
		
	}
	
	
	/**
	 * Decodes contact photos on a dedicated looper thread, which is started in the constructor.
	 * lock() and unlock() gate the queued loads: while loading is disallowed, each posted load
	 * blocks on the lock object until unlock wakes it.
	 */
	public class SyncImageLoader {
		
		private Object lock = new Object();
		
		private boolean mAllowLoad = true;
		
		
		final Handler handler = new Handler();
		
		RunInOtherThread runInOutherThread = new RunInOtherThread();
		
		public SyncImageLoader() {
			runInOutherThread.start();
		}
		
		/**
		 * Loads that are already waiting, or posted afterwards, block until unlock. A load that
		 * has passed the gate still finishes.
		 */
		public synchronized void lock() {
		    mAllowLoad = false;
		}
 
		public synchronized boolean getAllow() {
		    return mAllowLoad;
		}
		
		/**
		 * Notifies on the lock object because the runnables in loadImage wait on it, not on the
		 * loader instance that these synchronized methods lock.
		 */
		public synchronized void unlock() {
		    mAllowLoad = true;
		    synchronized (lock) {
		        lock.notifyAll();
		    }
		}
		
		/**
		 * Returns when the view has since been bound to another photo, so a slow load cannot
		 * overwrite a recycled row. The bitmap is applied on the UI thread, and a null bitmap
		 * leaves the view unchanged. For a TextPhotoImageView the text placeholder is switched off
		 * so the bitmap shows.
		 */
		private void updateImageView(long photoid, Bitmap image, ImageView v) {
			
			if (v == null) {
				return;
			}
			if(imageViewReused(photoid, v)) {
				return;
			}
			((Activity)mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(image != null) {
						if (v instanceof TextPhotoImageView) {
							TextPhotoImageView tpi = ((TextPhotoImageView)v);
							tpi.setTextPhotoEnable(false);
							tpi.setConatctName(null);
						}
			    		v.setImageBitmap(image);
			    	}
				}
				
			});
		}
		
		/**
		 * True when the view is not registered or its latest registered photo id differs. For
		 * example, a view bound to photo 7 and then rebound to 9 makes the late result for 7 count
		 * as reused, so it is skipped.
		 */
		private boolean imageViewReused(long photoid, ImageView v) {
			boolean result = false;
			if (v != null) {
				if (imageViews != null) {
					Long tag = imageViews.get(v);
					if (tag == null || tag.longValue() != photoid) {
						result = true;
					}
				}
			}
			return result;
		}
		
		/**
		 * Only posts work to the looper thread; the caller does not wait. On a cache hit the view
		 * is updated directly. On a miss any stale cache entry is removed, the field is read from
		 * the DAO, and a 60×60 square FIT thumbnail is decoded, cached when non-null, and applied.
		 * A failed decode leaves the bitmap null, which updateImageView ignores.
		 */
		public void loadImage(Long photoId, ImageView v) {
			final long photoid = photoId;
			runInOutherThread.getHandler().post(new Runnable() {

				@Override
				public void run() {
					synchronized (lock) {
			            while(!mAllowLoad) {
			                try {
			                    lock.wait();
			                } catch (InterruptedException e) {
			                    continue;
			                }
			            }
			        }
					
					// Checked again after the wait, so loading that is locked again right after a
					// wake-up still skips this load.
					if (getAllow()) {
						long photoId = photoid;
						MergeCache mergeCache = MergeCache.getMergeCache(mContext);
						Bitmap bitMap = null;
						boolean find = false;
						if (mergeCache != null) {
							bitMap = mergeCache.getContactPhotoByFieldId(photoId);
							if (bitMap != null) {
								find = true;
								updateImageView(photoId, bitMap, v);
							}
						}
						if (! find) {
							if (mergeCache != null) {
								mergeCache.removeContactPhotoByFieldId(photoId);
							}
							
							Field photoField = mergeDao.getFieldByFieldId(photoId);
							if (photoField != null && photoField.mimetype.equals("IMAGE")) {
								byte[] imageByte = photoField.toData().data15;
								if(imageByte != null) {
									bitMap = null;
									try {
										bitMap = ScalingUtilities.createSquareScaledThumbnail(imageByte, ScalingUtilities.ScalingLogic.FIT, 60, 60);
									} catch(Exception e) {
										
									}
									 
									if ((bitMap != null ) && (mergeCache != null)) {
										
										mergeCache.addContactPhotoByFieldId(photoId, bitMap);
									}
									updateImageView(photoId, bitMap, v);
								}
							}
						}
					}
					
				}
				
			});
		}
	}
	
	/**
	 * Wraps a thread that runs its own Looper. getHandler returns null until the thread has run
	 * Looper.prepare and created its handler, and quit stops that looper. Messages sent with
	 * sendMessage arrive at onReceiveMessage on the thread.
	 */
	public class RunInOtherThread {
		
		private LooperThread localThread = new LooperThread();
		
		public Handler getHandler() {
			return localThread.getHandler();
		}
		
		public void start() {
			localThread.start();
		}
		
		public void quit() {
			localThread.getHandler().getLooper().quit();
		}
		
		public void sendMessage(int what) {
			getHandler().sendEmptyMessage(what);
		}
		
		public Thread getThread() {
			return localThread;
		}
		
		//no-op by default
		public void onReceiveMessage(int what) {
		}
		
		private class LooperThread extends Thread {
			
			private Handler mHandler;
			
			@Override
			public void run() {
				Looper.prepare();
				// Created after Looper.prepare, so the handler is bound to this thread's looper
				// and every posted runnable runs on this thread.
				mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						onReceiveMessage(msg.what);
					}
				};
				Looper.loop();
			}
			
			Handler getHandler() {
				return mHandler;
			}
		}
	}
	
	/**
	 * One pending photo request: the photo field id and the view that should show it.
	 */
	private static class ImageInfo {

		public long photoId = -1;
		public ImageView mImageView;
		public ImageInfo(long photoId, ImageView v) {
			this.photoId = photoId;
			this.mImageView = v;
		}
	}
	
	/**
	 * Drains imageLoadQueue while holding imageLock, handing each request to SyncImageLoader,
	 * which only posts it. It exits once the queue is empty or when loading is turned off, leaving
	 * any remaining requests queued. setContactItemPhoto takes the same lock, so new requests wait
	 * until a drain finishes.
	 */
	private class ImageLoadThread extends Thread {
		public void run() {
			super.run();
			synchronized (imageLock) {
				if (imageLoadQueue != null && !imageLoadQueue.isEmpty()) {
					if (loadImage) {
						while (true) {
							try {
								ImageInfo imageInfo = imageLoadQueue.getFirst();
								imageLoadQueue.removeFirst();
								try {
									mSyncImageLoader.loadImage(imageInfo.photoId, imageInfo.mImageView);
									if(imageLoadQueue.isEmpty()) {
										break;
									}
								}catch(Exception e) {
									
								}
							}catch(NoSuchElementException e) {
								break;
							}
						}
					}
				}
				
			}
		}
	}
	
	final private Context mContext; 
	private MergeContactDao mergeDao;
	final private int MaxGroupCount = 2;
	/**
	 * Cap on how many contacts getView builds for one group. Past 20 a toast is shown and the
	 * remaining contacts are not displayed.
	 */
	final private int MaxGroupItemCount = 20;
	
	final private int AUTO_MERGE_GROUP = 0;
	final private int MANUAL_MERGE_GROUP = 1;
	/**
	 * The central data: each inner list is one group, and each group is one row. It is replaced by
	 * RefreshTask, emptied in place by cleanAdapterData, and edited by the click listener and by
	 * OneKeyMergeTask.onPostExecute.
	 */
	private List<List<ContactSimpleInfo>> mMergeContactList = new ArrayList<List<ContactSimpleInfo>>();
	
	final private Object imageLock = new Object();
		
	/**
	 * Toggled by lockSyncImageLoader and unlockSyncImageLoader. When false, startLoadImage starts
	 * no drain thread and a new drain thread stops immediately, while requests keep accumulating
	 * in the queue.
	 */
	private boolean loadImage = true;
	
	ImageLoadThread imageLoadThread = null;
	
	private LinkedList<ImageInfo> imageLoadQueue = new LinkedList<ImageInfo>();
	
	private Object mLock = new Object();
	
	private SyncImageLoader mSyncImageLoader = new SyncImageLoader();
	
	/**
	 * Maps each photo view to the last photo id bound to it. Weak keys let discarded views drop
	 * out, and the synchronized wrapper allows reads from the loader thread while the UI thread
	 * writes.
	 */
	private Map<ImageView, Long> imageViews = Collections
	        .synchronizedMap(new WeakHashMap<ImageView, Long>());
	
	private boolean mIsAutoMerge = true;
	
	private boolean isAutoMerge() {
		return mIsAutoMerge;
	}
	
	/**
	 * Starts from the DAO's cached groups for the chosen mode. When that cache is null or empty it
	 * starts RefreshTask at once, which shows the activity's progress bar, so the context must
	 * already be a CombineSelectActivity.
	 */
	public CombineSelectListAdapter(Context c, MergeContactDao merge, ListView l, boolean isAutoMerge) {
		mContext = c;
		mergeDao = merge;
		
		mIsAutoMerge = isAutoMerge;
		
		if (mergeDao != null) {
			if (isAutoMerge()) {
				mMergeContactList = mergeDao.getAutoMergeCache();
			} else {
				mMergeContactList = mergeDao.getManualMergeCache();
			}
		}
		if ((mMergeContactList == null) || (mMergeContactList.size() == 0)) {
			startRefreshTask();
		}
		
	}
	
	/**
	 * A photo id of -1 means there is no photo. The view is registered in imageViews before the
	 * request is queued, so imageViewReused already sees this newest binding when an older load
	 * finishes.
	 */
	private void setContactItemPhoto(long photoId, ImageView item) {
		if ((photoId != -1L) && (mergeDao != null)) {
			if (item != null) {
				item.setTag(photoId);
				if (photoId != -1L) {
					addDisplayImageViews(photoId, item);
					synchronized (imageLock) {
						imageLoadQueue.addLast(new ImageInfo(photoId, item));
					}
					this.startLoadImage();
				}
			}
		}
	}
	
	/**
	 * Only stops the queue from being drained. Loads already posted to SyncImageLoader still run
	 * unless its own lock() is used.
	 */
	public void lockSyncImageLoader() {
		loadImage = false;
	}
	
	/**
	 * Ends the photo loader's looper thread; called when the owning screen is destroyed.
	 */
	public void quitSyncImageLoader() {
		mSyncImageLoader.runInOutherThread.quit();
	}
	
	public void unlockSyncImageLoader() {
		loadImage = true;
	}
	

	/**
	 * Reuses a drain thread that is still alive. Otherwise it starts a new one, but only if
	 * requests are waiting and loading is allowed.
	 */
	public void startLoadImage() {
		if ((imageLoadQueue != null) && (!imageLoadQueue.isEmpty()) && (loadImage)) {
			if ((imageLoadThread == null) || (!imageLoadThread.isAlive())) {
				imageLoadThread = new ImageLoadThread();
				imageLoadThread.start();
			}
				
			
		}
	}
	
	private int getAutoMergeCount() {
		return mMergeContactList != null ? mMergeContactList.size() : 0;
	}
	
	
	/**
	 * True when at least one group has two or more checked contacts, the same test OneKeyMergeTask
	 * uses to decide what to merge.
	 */
	public boolean getMergeButtonEnable() {
		int n = this.getCount();
		
		int selected = 0;
		if(n != 0) {
			selected = getSelectMergeGroupCount();
			
		}
		return (selected != 0);
	}
	
	/**
	 * get select count from checklist
	 */
	private int getCheckCount(List<Boolean> l) {
		// Counts TRUE entries and skips null ones, so [true, null, false, true] gives 2.
		int result = 0;
		if (l != null) {
			for (Boolean b : l) {
				if (b != null) {
					if(b) {
						result ++;
					}
				}
			}
		}
		return result;
	}
	
	
	private void updateWhenSelectChange() {
		((CombineSelectActivity)mContext).updateWhenSelectChange();
	}


	
	/**
	 * Empties the structure in place: each contact object, each group list and finally the outer
	 * list. Other holders of the same list object see it empty as well.
	 */
	private void cleanMergeListAllItemContactSimpleInfo(List<List<ContactSimpleInfo>> l) {
		if ((l == null) || (l.size() == 0)) {
			return;
		}
		for (Iterator<List<ContactSimpleInfo>> i = l.iterator(); i.hasNext(); ) {
			List<ContactSimpleInfo> item = i.next();
			if (item == null) {
				continue;
			}
			for (ContactSimpleInfo j : item) {
				if (j != null) {
					j.clear();
				}
			}
			item.clear();
		}
		l.clear();
	}
	
	private void cleanMergeListAllItemCheckItem(List<List<CheckItem>> l) {
		if ((l == null) || (l.size() == 0)) {
			return;
		}
		for (Iterator<List<CheckItem>> i = l.iterator(); i.hasNext(); ) {
			List<CheckItem> item = i.next();
			item.clear();
		}
		l.clear();
		
	}
	
	/**
	 * Saves the unchecked ids before wiping. Reversing the order would leave nothing to restore
	 * after the reload.
	 */
	private void cleanAdapterData() {
		clearSaveDataWhenRefresh();
		saveDataWhenRefresh();
		
		cleanMergeListAllItemContactSimpleInfo(mMergeContactList);
		notifyDataSetChanged();
	}
	
	public void clearData() {
		notifyDataSetChanged();
	}
	
	public void clearAutoMergeData() {
		mMergeContactList.clear();
		notifyDataSetChanged();
	}
	
	
	/**
	 * invalidate button and select all checkbox
	 */
	private void invalidateAcitvity() {
		
		// Lets the activity update its merge and select-all controls from the new group count.
		if (mContext != null) {
			CombineSelectActivity activity = (CombineSelectActivity) mContext;
			activity.updateAutoMergeButtonAfterRefreshList(getCount());
		}
	}

	
	/**
	 * Attached to a contact's check views and to the group's buttons so the click listener can
	 * locate the data. groupId is the adapter position when the row was bound, and childIndex is
	 * the contact's index within that group.
	 */
	public class GroupChildInfoHolder {
		public int groupId;
		public int childIndex;
		public CheckBox checkbox;
		public Button ignoreButton;
		public Button combineButton;
		
		public GroupChildInfoHolder(int g,int c, CheckBox b, Button igore, Button combine) {
			groupId = g;
			childIndex = c;
			checkbox = b;
			ignoreButton = igore;
			combineButton = combine;
		}
	}
	
	/**
	 * Enables the group's combine button only when at least two of its contacts are checked. For
	 * example, [checked, unchecked, checked] gives n=2, so the button is enabled.
	 */
	private void updateCombineButton(GroupChildInfoHolder g) {
		if ((g == null) || (mMergeContactList == null) || (mMergeContactList.size() == 0)) {
			return;
		}
		
		int n = mMergeContactList.size();
		
		List<ContactSimpleInfo> l = null;
			if (g.groupId < n) {
				l = mMergeContactList.get(g.groupId);
			}
			
			if ((l == null) || (l.size() == 0)) {
				return;
			}
			n = 0;
			for (ContactSimpleInfo i : l) {
				if (i != null) {
					if (i.getChecked()) {
						n++;
					}
				}
			}
			if (g.combineButton != null) {
				g.combineButton.setEnabled(n > 1);
			}
	}
	
	
	/**
	 * Dispatches by view id. second_button opens the manual combine screen with the group's
	 * checked raw ids, but only when at least two are checked. first_button makes the DAO ignore
	 * the whole group and filter the list. Tapping a contact row or its checkbox toggles that
	 * contact and refreshes the combine button and the activity's counters.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GroupChildInfoHolder g = (GroupChildInfoHolder)v.getTag();
			int id = v.getId();
			if (id == R.id.second_button) {

				if ((mMergeContactList == null) || (mMergeContactList.size() == 0) || (mergeDao == null)) {
					return;
				}
				int n = mMergeContactList.size();
				
				List<ContactSimpleInfo> c = null;
					if (g.groupId < n) {
						c = mMergeContactList.get(g.groupId);
					}
					
				if ((c == null) || (c.size() == 0)) {
					return;
				}
				n = 0;
				for (ContactSimpleInfo i : c) {
					if (i != null) {
						if (i.getChecked()) {
							n++;
						}
					}
				}
				if (n > 1) {
					ArrayList<Long> rawContactIds = new ArrayList<Long>();
					for (ContactSimpleInfo i : c) {
						if (i != null) {
							if (i.getChecked()) {
								rawContactIds.add(i.getRawContactId());
							}
						}
					}
					
					//go to detail view
					((CombineSelectActivity)mContext).setBooleanFromManualMerge(true);
					((CombineSelectActivity)mContext).startManualCombineActivity(rawContactIds, g.groupId);
				}
				
			} else if(id == R.id.first_button) {
				if ((mMergeContactList == null) || (mMergeContactList.size() == 0)) {
					return;
				}
				int n = mMergeContactList.size();
				
				List<ContactSimpleInfo> l = null;
					if (g.groupId < n) {
						l = mMergeContactList.get(g.groupId);
					}
					
				if ((l == null) || (l.size() == 0)) {
					return;
				}
				if (mergeDao != null) {
					mergeDao.addIgnoreRawIds(l);
					// Called after addIgnoreRawIds so the just-ignored group is filtered out of
					// mMergeContactList in place. getCount below then reflects the removal.
					mergeDao.filteIgnoreManualMergeList(mMergeContactList);
				
					if (getCount() == 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("autoMerge", mIsAutoMerge ? 1 : 0);
						intent.putExtras(bundle);
						((CombineSelectActivity)mContext).setResult(Activity.RESULT_OK, intent);
						((CombineSelectActivity)mContext).finish();
					} else {
						notifyDataSetChanged();
						updateWhenSelectChange();
						invalidateAcitvity();
					}
				}
			} else if(id == R.id.combine_item || id == R.id.check) {//item
				if ((mMergeContactList == null) || (mMergeContactList.size() == 0)) {
					return;
				}
				int n = mMergeContactList.size();
				List<ContactSimpleInfo> l = null;
				if (g.groupId < n) {
					l = mMergeContactList.get(g.groupId);
				}
					
				if ((l == null) || (l.size() == 0)) {
					return;
				}
				
				n = l.size();
				ContactSimpleInfo item = null;
				if (g.childIndex < n) {
					item = l.get(g.childIndex);
				}
				
				if (item == null) {
					return;
				}
				boolean bCheck = item.getChecked();
				// Flips the stored state first, then mirrors it onto the checkbox, so the data and
				// the view agree even if the click did not toggle the box itself.
				bCheck = bCheck ? false : true;
				
				item.setChecked(bCheck);
				
				if (g.checkbox != null) {
					g.checkbox.setChecked(bCheck);
				}
				n = 0;
				for (ContactSimpleInfo i : l) {
					if (i!= null) {
						if (i.getChecked()) {
							n++;
						}
					}
				}
				if (g.combineButton != null) {
					g.combineButton.setEnabled(n > 1);
				}
				updateWhenSelectChange();
				
			}
		}
	};
	
	private class SelectAllHolder {
		CheckBox checkBox;
		TextView notifyTitle;
		TextView selectTitle;
		RelativeLayout container;
	}
	
	private class GroupHolder {
		TextView groupName;
		TextView groupCount;
		TextView groupNotify;
		ImageView expandImage;
	}
	
	/**
	 * A recycled MyCheckGroupLayout is reused in one of three ways. With equal child counts, every
	 * item is updated in place. With fewer children than contacts, the existing children are
	 * updated and new items are appended up to MaxGroupItemCount. With more children than
	 * contacts, the contacts are updated and the extra children are removed. Without a recyclable
	 * view a new layout is built. A null group returns convertView unchanged.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mMergeContactList != null) {
			List<ContactSimpleInfo> info = mMergeContactList.get(position);
			if (info != null) {
				
				final MyCheckGroupLayout gll;
				
				// n is 1-based. In the equal and larger branches it advances for null entries too,
				// while in the smaller branch it counts only non-null contacts.
				int n = 1;
				int listCount = info.size();
				int maxLen = MaxGroupItemCount;
				if (convertView instanceof MyCheckGroupLayout) {
					gll = (MyCheckGroupLayout)convertView;
					int groupCount = gll.getGroupCount();
					if (groupCount == listCount) {
						
						for (ContactSimpleInfo c : info) {
							if (c != null) {
								//add to load list
								loadContactPhotoIfNotCache(c.getPhotoId(), gll, n - 1);
								GroupChildInfoHolder g = null;
								
								CheckItemLayout itemLayout = gll.getCheckItemLayout(n - 1);
								if (itemLayout != null) {
									g = new GroupChildInfoHolder(position, n - 1, itemLayout.getCheckboxHandle(), gll.ignoreButton, gll.combineButton);
									updateCombineButton(g);
								}
								
								// In auto mode the divider is hidden under the last contact. For
								// example, with listCount 3 only the item where n equals 3 hides
								// it.
								boolean isUnShowDivider = (isAutoMerge() && (listCount == n)) ? true : false;
								
								gll.setOnButtonClickListener(buttonClickListener, g);
								gll.updateGroupItem(n - 1, 
										c.getRawContactId(),
										c.getName(),
										c.getAllPhoneNumber(),
										c.getPhotoId(), 
										c.getIsSelPhoto(), 
										c.getIsSelName(),
										c.getHasDelPhoneNum(),
										c.getPhoneNumberInclueDel(),
										c.getChecked(),
										g,
										isUnShowDivider,
										mergeDao,
										n - 1,
										listCount,
										mIsAutoMerge);
							}
							n ++;
						}//end of for
					} else if (groupCount < listCount) {
						int curIndex = 0;
						int curGroupCount = 0;
						//here n - 1 is the index among non-null contacts
						for (ContactSimpleInfo c : info) {
							if (c != null) {
								if (curIndex < groupCount) {
									//add to load list
									loadContactPhotoIfNotCache(c.getPhotoId(), gll, curIndex);
									GroupChildInfoHolder g = null;
									
									CheckItemLayout itemLayout = gll.getCheckItemLayout(curIndex);
									if (itemLayout != null) {
										g = new GroupChildInfoHolder(position, n - 1, itemLayout.getCheckboxHandle(), gll.ignoreButton, gll.combineButton);
										updateCombineButton(g);
									}
									
									boolean isUnShowDivider = (isAutoMerge() && (listCount == n)) ? true : false;
									
									gll.setOnButtonClickListener(buttonClickListener, g);
									gll.updateGroupItem(curIndex, 
											c.getRawContactId(),
											c.getName(),
											c.getAllPhoneNumber(),
											c.getPhotoId(), 
											c.getIsSelPhoto(), 
											c.getIsSelName(),
											c.getHasDelPhoneNum(),
											c.getPhoneNumberInclueDel(),
											c.getChecked(),
											g,
											isUnShowDivider,
											mergeDao,
											n - 1,
											listCount,
											mIsAutoMerge);
									curIndex++;
									curGroupCount ++;
								} else {
									
									CheckItem checkItem = new CheckItem();
									checkItem.setCheckItemId(c.getRawContactId());
									checkItem.setUserName(c.getName());
									checkItem.setPhoneNumber(c.getAllPhoneNumber());
									
									checkItem.setIsSelPhoto(c.getIsSelPhoto());
									checkItem.setIsSelName(c.getIsSelName());
									
									if (isAutoMerge() && (listCount == n)) {
										checkItem.mIsUnShowDivider = true;
									} else {
										checkItem.mIsUnShowDivider = false;
									}
									checkItem.setIsCheacked(c.getChecked());
									
									checkItem.mChecklistener = buttonClickListener;
									checkItem.mGroupChildInfoHolder = null;
									checkItem.mCurIndex = n - 1;
									checkItem.mCount = listCount;
									checkItem.mAutoMerge = mIsAutoMerge;
									
									// curGroupCount counts both reused and appended items. For a
									// group of 25 contacts and a recycled layout of 18, the layout
									// reuses 18, appends 2, and stops with the toast at the 21st
									// contact.
									if (curGroupCount >= maxLen) {
										showListItemMaxLenNotify();
										break;
									}
									CheckItemLayout curItem = gll.setItems(checkItem);
									
									//add to load list
									setContactItemPhoto(c.getPhotoId(), curItem.getContactPhotoView());
									
									GroupChildInfoHolder g = new GroupChildInfoHolder(position, n - 1, curItem.getCheckboxHandle(), gll.ignoreButton, gll.combineButton);
									gll.setCheckItemGroupChildInfoHolder(n - 1, g);
									gll.setOnButtonClickListener(buttonClickListener, g);
									curItem.setGroupChildInfoHolder(g);
									updateCombineButton(g);
									curGroupCount++;
								}
								n ++;
							}
						}
					} else {
						for (ContactSimpleInfo c : info) {
							if (c != null) {
								//add to load list
								loadContactPhotoIfNotCache(c.getPhotoId(), gll, n - 1);
								GroupChildInfoHolder g = null;
								
								CheckItemLayout itemLayout = gll.getCheckItemLayout(n - 1);
								if (itemLayout != null) {
									g = new GroupChildInfoHolder(position, n - 1, itemLayout.getCheckboxHandle(), gll.ignoreButton, gll.combineButton);
									updateCombineButton(g);
								}
								
								boolean isUnShowDivider = (isAutoMerge() && (listCount == n)) ? true : false;
								
								gll.setOnButtonClickListener(buttonClickListener, g);
								
								gll.updateGroupItem(n - 1, 
										c.getRawContactId(),
										c.getName(),
										c.getAllPhoneNumber(),
										c.getPhotoId(), 
										c.getIsSelPhoto(), 
										c.getIsSelName(),
										c.getHasDelPhoneNum(),
										c.getPhoneNumberInclueDel(),
										c.getChecked(),
										g,
										isUnShowDivider,
										mergeDao,
										n - 1,
										listCount,
										mIsAutoMerge);
							}
							n ++;
						}
						
						// Runs from the last index down, so removing a child never shifts a child
						// that is still to be removed. With groupCount 5 and listCount 3 it
						// removes index 4 and then index 3.
						for (int i = groupCount - 1; i >= listCount; i--) {
							gll.removeView(i);
						}
					}
				} else {
					gll = new MyCheckGroupLayout(mContext, isAutoMerge());
					int curGroupCount = 0;
					for (ContactSimpleInfo c : info) {
						if (c != null) {
							CheckItem checkItem = new CheckItem();
							checkItem.setCheckItemId(c.getRawContactId());
							checkItem.setUserName(c.getName());
							checkItem.setPhoneNumber(c.getAllPhoneNumber());
							
							if (isAutoMerge() && (listCount == n)) {
								checkItem.mIsUnShowDivider = true;
							} else {
								checkItem.mIsUnShowDivider = false;
							}
							checkItem.setIsCheacked(c.getChecked());
							
							checkItem.mChecklistener = buttonClickListener;
							checkItem.mGroupChildInfoHolder = null;
							checkItem.mCurIndex = n - 1;
							checkItem.mCount = listCount;
							checkItem.mAutoMerge = mIsAutoMerge;
							
							// A new layout shows at most 20 contacts. The 21st non-null contact
							// triggers the toast and ends the loop.
							if (curGroupCount >= maxLen) {
								showListItemMaxLenNotify();
								break;
							}
							CheckItemLayout curItem = gll.setItems(checkItem);
							
							//add to load list
							setContactItemPhoto(c.getPhotoId(), curItem.getContactPhotoView());
							
							GroupChildInfoHolder g = new GroupChildInfoHolder(position, n - 1, curItem.getCheckboxHandle(), gll.ignoreButton, gll.combineButton);
							gll.setCheckItemGroupChildInfoHolder(n - 1, g);
							gll.setOnButtonClickListener(buttonClickListener, g);
							curItem.setGroupChildInfoHolder(g);
							updateCombineButton(g);
							curGroupCount++;
						}
						n ++;
					}
				}
				
				// The layout records which adapter position it now shows, which also updates a
				// recycled layout that was bound to another row.
				gll.setGroupId(position);
				return gll;
			}
		}
		return convertView;
	}
	
	/**
	 * Used only when reusing a layout: a request is queued only when MergeCache has no bitmap for
	 * the photo. A cache hit queues nothing here, and a miss first removes any stale cache entry.
	 */
	private void loadContactPhotoIfNotCache(long photoid, MyCheckGroupLayout gll, int index) {
		if ((-1L != photoid) && (gll != null)) {
			MergeCache mergeCache = MergeCache.getMergeCache(mContext);
			boolean find = false;
			if (mergeCache != null) {
				Bitmap bitMap = mergeCache.getContactPhotoByFieldId(photoid);
				if (bitMap != null) {
					find = true;
				} else {
					mergeCache.removeContactPhotoByFieldId(photoid);
				}
			}
			
			if (! find) {
				setContactItemPhoto(photoid, gll.getContactPhotoView(index));
			}
		}
	}

	/**
	 * Counts groups, not contacts, because each row shows a whole group.
	 */
	@Override
	public int getCount() {
		int result = 0;
		if (mMergeContactList != null) {
			result += mMergeContactList.size();
			
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		if ((mMergeContactList == null)) {
			return null;
		}
		if (position < mMergeContactList.size()) {
			return mMergeContactList.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Positions double as ids, so an id is not stable once groups are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * cleanAdapterData saves the unchecked ids and empties the list before the reload, so getView
	 * shows no stale groups while RefreshTask runs.
	 */
	public void refreshList() {
		cleanAdapterData();
		startRefreshTask();
	}
	
	private RefreshTask mrefreshTask;
	/**
	 * Starts a new task when none exists or the last one has finished. cancelRefreshTask drops the
	 * reference, so a later call can start a fresh task alongside a canceled one that is still
	 * running.
	 */
	private void startRefreshTask() {
		if (mrefreshTask == null || !mrefreshTask.isRunning() ) {
			mrefreshTask = new RefreshTask();
			mrefreshTask.execute((Void[])null);
		}
	}
	
	public void cancelRefreshTask() {
		if (mrefreshTask != null) {
			mrefreshTask.setCancel();
			mrefreshTask = null;
		}
	}
	
	private OneKeyMergeTask mMergeTask = null;
	public void startOneKeyMergeTask() {
		if (mMergeTask == null || !mMergeTask.isRunning()) {
			mMergeTask = new OneKeyMergeTask();
			mMergeTask.execute((Void[])null);
		}
	}
	
	/**
	 * Keeps the reference, so isOneKeyMergeTaskRunning still reports true until the task's
	 * onPostExecute clears it.
	 */
	public void cancelOneKeyMergeTask() {
		if (mMergeTask != null) {
			mMergeTask.setCancel();
		}
	}
	
	public void pauseOneKeyMergeTask() {
		if (mMergeTask != null) {
			mMergeTask.setPause(true);
		}
	}
	
	public void continueOneKeyMergeTask() {
		if (mMergeTask != null) {
			mMergeTask.setPause(false);
		}
	}
	
	public boolean isOneKeyMergeTaskRunning() {
		return (mMergeTask != null) && mMergeTask.isRunning();
	}
	
	public boolean isOneKeyMergeTaskPause() {
		return (mMergeTask != null) && mMergeTask.getPause();
	}
	
	/**
	 * Posted through runOnUiThread so the toast is shown on the UI thread whichever thread calls
	 * it. The message is formatted with the cap of 20.
	 */
	private void showListItemMaxLenNotify() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
		        Toast.makeText(mContext, mContext.getString(R.string.combine_exceed_max_list_group_item, MaxGroupItemCount), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Raw ids of contacts that were unchecked before a reload. After the reload they are unchecked
	 * again; all other contacts keep the checked state the reload gives them.
	 */
	private HashSet<Long> mSavedData = new HashSet<Long>();
	
	/**
	 * Adds to the set without clearing it, so callers clear it first to drop ids from an earlier
	 * save.
	 */
	public void saveDataWhenRefresh() {
		if (mMergeContactList != null) {
			for (List<ContactSimpleInfo> i : mMergeContactList) {
				if (i != null) {
					for (ContactSimpleInfo j : i) {
						if ((j != null) && (!j.getChecked())) {
							mSavedData.add(j.getRawContactId());
						}
					}
				}
			}
		}
	}
	
	public void clearSaveDataWhenRefresh() {
		if (mSavedData != null) {
			mSavedData.clear();
		}
	}
	
	/**
	 * Clears the set after applying it, so each save is reapplied once.
	 */
	public void restoreSavedDataWhenRefresh() {
		if ((mSavedData != null) && (mMergeContactList != null)) {
			for (List<ContactSimpleInfo> i : mMergeContactList) {
				if (i != null) {
					for (ContactSimpleInfo j : i) {
						if ((j != null) && (mSavedData.contains(j.getRawContactId()))) {
							j.setChecked(false);
						}
					}
				}
			}
			clearSaveDataWhenRefresh();
		}
	}
	
	
	
	/**
	 * Applies the result of a manual combine for one group: the listed raw ids are cleared and
	 * removed from that group. A group that becomes empty is dropped and the list redrawn. If
	 * contacts remain, the unchecked ids are saved and the list reloaded. For example, with group
	 * [A,B,C] and ids {A,B}, 2 of 3 are removed, so the list reloads; with ids {A,B,C} the group
	 * is removed and the list is redrawn.
	 */
	public void updateCombineDataSet(int groupId, long[] combineRawIds) {
		if ((combineRawIds == null) || (combineRawIds.length == 0)) {
			return;
		}
		
		// Boxes the ids so that contains can compare them with the Long raw ids from
		// getRawContactId.
		ArrayList<Long> rawIds = new ArrayList<Long>();
		
		int n = combineRawIds.length;
		for (int i = 0; i < n; i++) {
			rawIds.add(combineRawIds[i]);
		}
		
		if (mMergeContactList == null) {
			return;
		}
		
		int s = mMergeContactList.size();
			// An out-of-range group id or an empty list means the rows have changed since the
			// combine started, so the list is reloaded instead of being patched.
			if ((s == 0) || (groupId >= s)) {
				clearSaveDataWhenRefresh();
				saveDataWhenRefresh();
				refreshList();
				return;
			}
		List<ContactSimpleInfo> item = mMergeContactList.get(groupId);
		if ((item == null) || (item.size() == 0)) {
			clearSaveDataWhenRefresh();
			saveDataWhenRefresh();
			refreshList();
			return;
		}
		
		// remove contact info list if item delete from contact info list
		// else refresh data set
		Iterator<ContactSimpleInfo> iter = item.iterator();

		int m = item.size();
		int cur = 0;
		while (iter.hasNext()) {
			ContactSimpleInfo i = iter.next(); 
			if (i != null) {
				if (rawIds.contains(i.getRawContactId())) {
					i.clear();
					iter.remove();
					cur++;
				}
			}
		}
		// m was taken before the removals, so equality means every entry was combined. A group
		// holding a null entry never qualifies, because nulls are never removed.
		if (cur == m) {
			//delete array list
			if ((mMergeContactList != null) && (groupId < mMergeContactList.size())) {
				mMergeContactList.remove(groupId);
			}
		}
		if (getCount() == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("autoMerge", mIsAutoMerge ? 1 : 0);
			intent.putExtras(bundle);
			((CombineSelectActivity)mContext).setResult(Activity.RESULT_OK, intent);

			((CombineSelectActivity)mContext).finish();
		} else if (cur == m) {
			//refresh all list
			notifyDataSetChanged();
			((CombineSelectActivity)mContext).updateWhenSelectChange();
		} else {
			//save select data
			clearSaveDataWhenRefresh();
			saveDataWhenRefresh();
			refreshList();
		}
		
	}
	
	/**
	 * The latest binding for a view replaces the earlier one, which is what imageViewReused
	 * compares against.
	 */
	private void addDisplayImageViews(long photoid, ImageView v) {
		if ((-1L == photoid) || (v == null)) {
			return;
		}
		if (imageViews == null) {
			imageViews = Collections
	        .synchronizedMap(new WeakHashMap<ImageView, Long>());
		}
		
		if (v != null) {
			imageViews.put(v, photoid);
		}
	}
	
	/**
	 * Counts groups with at least two checked contacts. For example, [A checked, B checked], [C
	 * checked, D unchecked] and [E checked, F checked, G unchecked] give 2.
	 */
	public int getSelectMergeGroupCount() {
		int n = 0;
		if (mMergeContactList != null) {
			for (List<ContactSimpleInfo> i : mMergeContactList) {
				if (i != null) {
					int m = 0;
					for (ContactSimpleInfo j : i) {
						if((j != null) && (j.getChecked())) {
							m ++;
						}
					}
					if (m > 1) {
						n++;
					}
				}
			}
		}
		
		return n;
	}

	
	/**
	 * True when every non-null contact is checked. When all groups are null or empty, both counts
	 * are 0, so it also returns true.
	 */
	public boolean hasCheckAll() {
		boolean r = false;
		if ((mMergeContactList == null) || (mMergeContactList.size() == 0)) {
			return r;
		}
		int n = 0;
		int c = 0;
		for (List<ContactSimpleInfo> i : mMergeContactList) {
			if (i != null) {
				for (ContactSimpleInfo j : i) {
					if (j != null) {
						n++;
						if (j.getChecked()) {
							c++;
						}
					}
				}
			}
		}
		r = (c == n);
		return r;
	}
	
	private void setAllSelectState(boolean b) {
		if (mMergeContactList != null) {
			for (List<ContactSimpleInfo> i : mMergeContactList) {
				if (i != null) {
					for (ContactSimpleInfo j : i) {
						if (j != null) {
							j.setChecked(b);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Unchecks everything if all contacts are already checked; otherwise checks them all, so one
	 * button toggles between the two states.
	 */
	public void ToggleSelectAll() {
		boolean slectAll = false;
		if (!hasCheckAll()) {
			slectAll = true;
		}
		setAllSelectState(slectAll);
		afterSelectChanged();
	}
	
	/**
	 * Redraws the rows and lets the activity recompute its buttons after any bulk change to the
	 * checked states.
	 */
	private void afterSelectChanged() {
		notifyDataSetChanged();
		((CombineSelectActivity)mContext).updateWhenSelectChange();
	}
	
	
}
