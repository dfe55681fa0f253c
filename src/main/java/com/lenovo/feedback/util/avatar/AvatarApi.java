/*
 * Wraps the RPSFeedback SDK as an app-wide singleton for sending topics, replies and appended
 * attachments, paging through topics and replies, and voting. Send methods first shrink picture
 * attachments into temp files and call the SDK. They then store the caller's listener and the temp
 * paths under the returned message id, or under the topic id for appends. One SDK send listener,
 * registered in the constructor, posts each result to the main thread, deletes that id's temp
 * files and calls the matching stored listener. Topic metadata travels as a label of key(value)
 * pairs joined by "/ /".
 */
package com.lenovo.feedback.util.avatar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.RPSFeedback.sdk.api.RPSFeedback;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnQueryMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnSendMessageListener;
import com.lenovo.RPSFeedback.sdk.callbacklistener.OnVoteListener;
import com.lenovo.RPSFeedback.sdk.model.local.FetchFilter;
import com.lenovo.RPSFeedback.sdk.model.local.FileAttachment;
import com.lenovo.RPSFeedback.sdk.model.local.QueryMessageResult;
import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.feedback.setting.UserModel;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AvatarApi {
	
	/**
	 * Label keys written by generateLabel, so callers can look up parseLabel results by the same
	 * names.
	 */
	public static final String KEY_PKG = "pkg";
	public static final String KEY_TYPE = "type";
	public static final String KEY_APP_NAME = "appName";
	public static final String KEY_VER_CODE = "versionCode";
	public static final String KEY_VER_NAME = "versionName";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_IS_BUILT_IN = "isBuiltIn";
	public static final String KEY_INTERNAL_VER = "internalVer";
	
	/**
	 * Cleared by destory, so the next getInstance builds a new instance and registers a new SDK
	 * send listener.
	 */
	private static AvatarApi sAvatarApi;
	private Context mContext;
	/**
	 * Pending send listeners keyed by the id the SDK returned; the send listener removes each
	 * entry when its result arrives.
	 */
	private HashMap<String, SendTopicListener> mSendTopicListeners = new HashMap<String, SendTopicListener>();
	private HashMap<String, SendReplyListener> mSendReplyListeners = new HashMap<String, SendReplyListener>();
	private HashMap<String, AppendTopicListener> mAppendTopicListeners = new HashMap<String, AppendTopicListener>();
	/**
	 * Compressed temp picture paths per message id (topic id for appends), deleted when that id's
	 * send result arrives.
	 */
	private HashMap<String, List<String>> mTmpPics = new HashMap<String, List<String>>();
	/**
	 * Used as a regex by String.split in parseLabel; it has no metacharacters, so it splits on the
	 * literal text.
	 */
	private final static String DIVIDER_SYMBOL = "/ /";
	
	/**
	 * Instance fields despite the constant-style names: the setters change them, and a rebuilt
	 * instance starts again at 13. Each is passed as the FetchFilter limit.
	 */
	private int ONE_TOPIC_PAGE_COUNT = 13;
	private int ONE_REPLY_PAGE_COUNT = 13;

	/**
	 * Registers the one send listener that all send results flow through; a registration exception
	 * is only logged, and construction continues.
	 */
	private AvatarApi(Context context) {
		mContext = context;
		try {
			RPSFeedback.setOnSendMessageListener(mContext, getOnSendMessageListener());
		} catch (Exception e) {
			LogUtil.error(getClass(),"AvatarApi", e);
		}
	}

	/**
	 * Synchronized so concurrent first calls create one instance. Only the application context is
	 * kept, so a passed Activity is not held, and the context of later calls is ignored. Each call
	 * re-pushes the current UserModel account to the SDK.
	 */
	public static synchronized AvatarApi getInstance(Context context) {
		if (sAvatarApi == null) {
			sAvatarApi = new AvatarApi(context.getApplicationContext());
		}
		sAvatarApi.setUserInfo();
		return sAvatarApi;
	}

	/**
	 * Ends the SDK session, drops all pending listeners and temp path lists, then clears the
	 * singleton.
	 */
	public void destory() {
		RPSFeedback.finish();
		mSendTopicListeners.clear();
		mSendReplyListeners.clear();
		mAppendTopicListeners.clear();
		mTmpPics.clear();
		sAvatarApi = null;
	}

	/**
	 * Affects only queries started afterwards.
	 */
	public void setOneTopicPageCount(int count) {
		ONE_TOPIC_PAGE_COUNT = count;
	}

	public void setOneReplyPageCount(int count) {
		ONE_REPLY_PAGE_COUNT = count;
	}

	public int getOneTopicPageCount() {
		return ONE_TOPIC_PAGE_COUNT;
	}

	public int getOneReplyPageCount() {
		return ONE_REPLY_PAGE_COUNT;
	}

	/**
	 * Both callbacks post to the main looper, so stored listeners run there and the maps are read
	 * and changed there. Lookup order is topic, then reply, then append, and the first map holding
	 * the id wins. An id found in no map only has its temp files deleted.
	 */
	private OnSendMessageListener getOnSendMessageListener() {
		return new OnSendMessageListener() {

			@Override
			public void onSuccess(final String messageId) {
				LogUtil.log(AvatarApi.class, "send onSuccess:" + messageId);
				new Handler(Looper.getMainLooper()).post(new Runnable() { 
		            public void run() { 
						// Temp copies are removed before the listener runs, on success and on
						// failure alike.
						deleteTmpImages(messageId);
						// remove both fetches and drops the listener, so each stored listener is
						// called at most once.
						if (mSendTopicListeners.containsKey(messageId)) {
							mSendTopicListeners.remove(messageId).onSendTopicSuccess(messageId);
						} else if (mSendReplyListeners.containsKey(messageId)) {
							mSendReplyListeners.remove(messageId).onSendReplySuccess(messageId);
						} else if (mAppendTopicListeners.containsKey(messageId)) {
							mAppendTopicListeners.remove(messageId).onAppendTopicSuccess(messageId);
						}
		            } 
		        });
			}

			@Override
			public void onFail(final String contentId, final int errorCode) {
				LogUtil.log(AvatarApi.class, "send onFail:" + contentId + "-" + errorCode);
				new Handler(Looper.getMainLooper()).post(new Runnable() { 
		            public void run() { 
		            	// The failure path mirrors the success path: files first, then the first
		            	// map holding the id.
		            	deleteTmpImages(contentId);
						if (mSendTopicListeners.containsKey(contentId)) {
							mSendTopicListeners.remove(contentId).onSendTopicFail(contentId, errorCode);
						} else if (mSendReplyListeners.containsKey(contentId)) {
							mSendReplyListeners.remove(contentId).onSendReplyFail(contentId, errorCode);
						} else if (mAppendTopicListeners.containsKey(contentId)) {
							mAppendTopicListeners.remove(contentId).onAppendTopicFail(contentId, errorCode);
						}
		            } 
		        });
				
			}
		};
	}
	
	/**
	 * Appends each present field as key(value) in this fixed order, with the divider only between
	 * entries. Empty strings and a versionCode of -1 are skipped, and the extra map comes last.
	 * Example: pkgName "a.b", type "bug", the rest empty and -1, gives "pkg(a.b)/ /type(bug)". If
	 * nothing is present, it returns null.
	 */
	private String generateLabel(String pkgName, String type, String appName,
			int versionCode, String versionName, String source, String isBuiltIn,
			String internalVer, HashMap<String, String> others) {
		StringBuilder sb = new StringBuilder();
		boolean isPreviousValid = false; 
		if (!TextUtils.isEmpty(pkgName)) {
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_PKG, pkgName));
		}
		if (!TextUtils.isEmpty(type)) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_TYPE, type));
		}
		if (!TextUtils.isEmpty(appName)) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_APP_NAME, appName));
		}
		// Only -1 means absent, so a versionCode of 0 is still written as versionCode(0).
		if (versionCode != -1) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_VER_CODE, versionCode));
		}
		if (!TextUtils.isEmpty(versionName)) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_VER_NAME, versionName));
		}
		if (!TextUtils.isEmpty(source)) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_SOURCE, source));
		}
		if (!TextUtils.isEmpty(isBuiltIn)) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_IS_BUILT_IN, isBuiltIn));
		}
		if (!TextUtils.isEmpty(internalVer)) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(getKeyValueLabel(KEY_INTERNAL_VER, internalVer));
		}
		// The order of the extra pairs follows HashMap iteration, so it is not fixed.
		String otherLable = AvatarApi.generateLabel(others);
		if (!TextUtils.isEmpty(otherLable)) {
			if (isPreviousValid) {
				sb.append(DIVIDER_SYMBOL);
			}
			isPreviousValid = true;
			sb.append(otherLable);
		}
		// Null rather than an empty string when no field was written.
		return isPreviousValid ? sb.toString() : null;
	}
	
	/**
	 * Reduced label used as the LABEL match value in queryAllTopics; with both arguments empty it
	 * is null, and no filter is set.
	 */
	private String generateLabel(String pkgName, String type) {
		return generateLabel(pkgName, type, null, -1, null, null, null, null, null);
	}
	
	/**
	 * Skips any pair whose key or value is empty. With a null or empty map, or all pairs skipped,
	 * it returns null.
	 */
	public static String generateLabel(HashMap<String, String> map) {
		StringBuilder sb = new StringBuilder();
		boolean isPreviousValid = false;
		if (map != null && map.size() > 0) {
			Set<String> keys = map.keySet();
			for (String key : keys) {
				String value = map.get(key);
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					if (isPreviousValid) {
						sb.append(DIVIDER_SYMBOL);
					}
					isPreviousValid = true;
					sb.append(getKeyValueLabel(key, value));
				}
			}
		}
		return isPreviousValid ? sb.toString() : null;
	}
	
	/**
	 * Always returns a map, which is empty for an empty label. Each piece between dividers is
	 * trimmed and must look like key(value), or it is skipped. The greedy key group splits at the
	 * last "(" that still leaves text before the closing ")". So "pkg(com.x)" gives pkg→com.x, and
	 * "a(b(c))" gives key "a(b" with value "c)". A value containing "/ /" is cut in two.
	 */
	public static HashMap<String, String> parseLabel(String label) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (!TextUtils.isEmpty(label)) {
			String[] arr = label.split(DIVIDER_SYMBOL);
			if (arr != null && arr.length > 0) {
				for (String str : arr) {
					if (!TextUtils.isEmpty(str)) {
						String patten = "^(.+)\\((.+)\\)$";
						Pattern p = Pattern.compile(patten);
						Matcher m = p.matcher(str.trim());
						if (m.find()) {
							MatchResult mr = m.toMatchResult();
							// Both parts are trimmed again; a key or value that ends up empty
							// drops the pair.
							String key = mr.group(1).trim();
							String value = mr.group(2).trim();
							if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
								// A repeated key keeps the value from the later piece.
								result.put(key, value);
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	private static String getKeyValueLabel(String key, String value) {
		return key + "(" + value + ")";
	}
	
	private static String getKeyValueLabel(String key, int value) {
		return key + "(" + value + ")";
	}
	
	/**
	 * Changes the attachments in place. Each PIC whose compression returns a non-empty path is
	 * repointed to that compressed file. Non-pictures and failed compressions keep their path.
	 * Only the returned compressed paths are later handed to deleteTmpImages.
	 */
	private List<String> scaleImages(List<FileAttachment> attachments) {
		List<String> tmpPaths = new ArrayList<String>();
		if (attachments != null && attachments.size() > 0) {
			for (FileAttachment a : attachments) {
				if (a.getType() == FileAttachment.FileType.PIC) {
					String tmpPath = BitmapUtil.compressBitmapWithScreenSize(mContext, a.getFilePath());
					if (!TextUtils.isEmpty(tmpPath)) {
						a.setFilePath(tmpPath);
						tmpPaths.add(tmpPath);
					}
				}
			}
		}
		return tmpPaths;
	}
	
	/**
	 * Removing the entry first means each list is deleted once; the result of each File.delete is
	 * ignored.
	 */
	private void deleteTmpImages(String id) {
		List<String> pics = mTmpPics.remove(id);
		if (pics != null) {
			for (String i : pics) {
				new File(i).delete();
			}
		}
	}

	/**
	 * Pictures are compressed before the SDK call, so the SDK receives the repointed paths. The
	 * listener and temp paths are stored only when the SDK returns a non-empty id. Any exception
	 * is logged, and the id returned is whatever was set by then, possibly null. If called on the
	 * main thread, the result runnable cannot run before this method returns, so the listener is
	 * in the map when it does.
	 */
	public String sendTopic(String message, String pkgName, String type, String appName,
			int versionCode, String versionName, String source, String isBuiltIn, String internalVer,
			HashMap<String, String> others, List<FileAttachment> attachments, SendTopicListener listener) {
		String id = null;
		String label = generateLabel(pkgName, type, appName,
				versionCode, versionName, source, isBuiltIn,
				internalVer, others);
		LogUtil.log(getClass(), "sendTopic:" + message + (label != null ? "--" + label : ""));
		try {
			if (attachments != null && !attachments.isEmpty()) {
				List<String> tmpPics = scaleImages(attachments);
				id = RPSFeedback.sendMessage(mContext, "", message, label, attachments);
				if (tmpPics != null && tmpPics.size() > 0 && !TextUtils.isEmpty(id)) {
					mTmpPics.put(id, tmpPics);
				}
			} else {
				id = RPSFeedback.sendMessage(mContext, "", message, label);
			}
			if (listener != null && !TextUtils.isEmpty(id)) {
				mSendTopicListeners.put(id, listener);
			}
		} catch (Exception e) {
			LogUtil.error(getClass(),"sendTopic", e);
		}
		LogUtil.log(getClass(), "sendTopic:" + id);
		return id;
	}
	
	/**
	 * Same flow as sendTopic, but it posts into topicId with no label; listeners go to the reply
	 * map.
	 */
	public String sendReply(String topicId, String message, List<FileAttachment> attachments, SendReplyListener listener) {
		String id = null;
		try {
			if (attachments != null && !attachments.isEmpty()) {
				List<String> tmpPics = scaleImages(attachments);
				id = RPSFeedback.sendMessage(mContext, topicId, "", message, "", attachments);
				if (tmpPics != null && tmpPics.size() > 0 && !TextUtils.isEmpty(id)) {
					mTmpPics.put(id, tmpPics);
				}
			} else {
				id = RPSFeedback.sendMessage(mContext, topicId, "", message, "");
			}
			if (listener != null && !TextUtils.isEmpty(id)) {
				mSendReplyListeners.put(id, listener);
			}
		} catch (Exception e) {
			LogUtil.error(getClass(),"sendReply", e);
		}
		return id;
	}

	/**
	 * The SDK's return value is not used, so the temp paths and the listener are keyed by topicId.
	 * The send listener finds this listener only when the SDK reports the result under that topic
	 * id. With no attachments, nothing is sent, but the listener is still stored and topicId is
	 * returned.
	 */
	public String appendTopic(String topicId, List<FileAttachment> attachments, AppendTopicListener listener) {
		try {
			if (attachments != null && !attachments.isEmpty()) {
				List<String> tmpPics = scaleImages(attachments);
				RPSFeedback.sendMessage(mContext, topicId, attachments);
				if (tmpPics != null && tmpPics.size() > 0 && !TextUtils.isEmpty(topicId)) {
					// A second append to the same topic before the first result replaces the
					// stored temp list.
					mTmpPics.put(topicId, tmpPics);
				}
			}
			if (listener != null && !TextUtils.isEmpty(topicId)) {
				// Likewise replaces any append listener still pending for this topic.
				mAppendTopicListeners.put(topicId, listener);
			}
		} catch (Exception e) {
			LogUtil.error(getClass(),"appendTopic", e);
		}
		return topicId;
	}
	
	/**
	 * Any account type other than 0, 1 or 2 returns before the SDK is called, leaving whatever
	 * user info the SDK last had.
	 */
	public void setUserInfo() {
		UserModel m = UserModel.getInstance(mContext);
		UserInfo userInfo = new UserInfo();
		// account type: 0 = itcode, 1 = lenovoid, 2 = anonymous; other types are not sent
		int type = m.getAccountType();
		if (type == 0) {
			userInfo.setLoginIDType("itcode");
		} else if (type == 1) {
			userInfo.setLoginIDType("lenovoid");
		} else if (type == 2) {
			userInfo.setLoginIDType("anonymous");
		} else {
			return;
		}
		// Every profile field is copied as UserModel returns it, with no emptiness checks.
		userInfo.setLoginID(m.getUserId());
		userInfo.setName(m.getUserName());
		userInfo.setEmail(m.getUserEmail());
		userInfo.setPhone(m.getUserPhone());
		userInfo.setQq(m.getUserQQ());
		RPSFeedback.setUserInfo(userInfo);
	}
	
	/**
	 * getInstance pushes user info again on every call, so the cleared state lasts only until the
	 * next getInstance.
	 */
	public void clearUserInfo() {
		RPSFeedback.clearUserInfo();
	}

	/**
	 * Requests up to ONE_TOPIC_PAGE_COUNT topics from startId, filtered by label only when pkgName
	 * or type is non-empty. Both callbacks run on the main thread, and a null listener is allowed.
	 * An exception while setting up is logged, and the listener is never called.
	 */
	public void queryAllTopics(String startId, String pkgName, String type, final QueryTopicListener listener) {
		try {
			FetchFilter filter = new FetchFilter();
			filter.setFromMessageID(startId);
			filter.setLimit(ONE_TOPIC_PAGE_COUNT);
			String matchLabel = generateLabel(pkgName, type);
			if (!TextUtils.isEmpty(matchLabel)) {
				filter.setMatchField(FetchFilter.MatchField.LABEL);
				filter.setMatchValue(matchLabel);
			}
			RPSFeedback.queryAllTopic(mContext, filter, new OnQueryMessageListener() {
				
				@Override
				public void onSuccess(final QueryMessageResult result) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
			            	if (listener != null) {
			            		listener.onQueryTopicSuccess(result);
			            	}
			            } 
			        });
				}
				
				@Override
				public void onFail(final int errorCode) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
							if (listener != null) {
								listener.onQueryTopicFail(errorCode);
							}
			            } 
			        });
				}
			});
		} catch (Exception e) {
			LogUtil.error(getClass(),"queryAllTopics", e);
		}
	}
	
	/**
	 * Pages from startId with ONE_TOPIC_PAGE_COUNT as the filter's only settings, and calls back
	 * on the main thread; setup exceptions are only logged.
	 */
	public void queryMyTopics(String startId, String pkgName, String type, final QueryTopicListener listener) {
		try {
			FetchFilter filter = new FetchFilter();
			filter.setFromMessageID(startId);
			filter.setLimit(ONE_TOPIC_PAGE_COUNT);
			RPSFeedback.queryMyTopic(mContext, filter, new OnQueryMessageListener() {
				
				@Override
				public void onSuccess(final QueryMessageResult result) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
							if (listener != null) {
								listener.onQueryTopicSuccess(result);
							}
			            } 
			        });
				}
				
				@Override
				public void onFail(final int errorCode) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
							if (listener != null) {
								listener.onQueryTopicFail(errorCode);
							}
			            } 
			        });
				}
			});
		} catch (Exception e) {
			LogUtil.error(getClass(),"queryMyTopics", e);
		}
	}
	
	/**
	 * Pages replies of topicId from startId using ONE_REPLY_PAGE_COUNT; callbacks run on the main
	 * thread, and setup exceptions are only logged.
	 */
	public void queryReplies(String topicId, String startId, final QueryReplyListener listener) {
		try {
			FetchFilter filter = new FetchFilter();
			filter.setFromMessageID(startId);
			filter.setLimit(ONE_REPLY_PAGE_COUNT);
			RPSFeedback.queryTopicReply(mContext, topicId, filter, new OnQueryMessageListener() {
				
				@Override
				public void onSuccess(final QueryMessageResult result) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
							if (listener != null) {
								listener.onQueryReplySuccess(result);
							}
			            } 
			        });
				}
				
				@Override
				public void onFail(final int errorCode) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
							if (listener != null) {
								listener.onQueryReplyFail(errorCode);
							}
			            } 
			        });
				}
			});
		} catch (Exception e) {
			LogUtil.error(getClass(),"queryReplies", e);
		}
	}
	
	/**
	 * Wraps the caller's listener so the SDK's vote result reaches it on the main thread; it may
	 * be null. A thrown exception is logged, with no callback.
	 */
	public void vote(String topicId, final OnVoteListener listener) {
		try {
			RPSFeedback.vote(mContext, topicId, new OnVoteListener() {
				
				@Override
				public void onSuccess(final String id) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
			                if (listener != null) {
			                	listener.onSuccess(id);
			                }
			            } 
			        });
				}
				
				@Override
				public void onFail(final String id, final int errorCode) {
					new Handler(Looper.getMainLooper()).post(new Runnable() { 
			            public void run() { 
							if (listener != null) {
			                	listener.onFail(id, errorCode);
			                }
			            } 
			        });
				}
			});
		} catch (Exception e) {
			LogUtil.error(getClass(),"vote", e);
		}
	}
}
