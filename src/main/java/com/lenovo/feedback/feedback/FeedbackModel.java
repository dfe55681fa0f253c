package com.lenovo.feedback.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.feedback.FeedbackApplication;
import com.lenovo.feedback.FeedbackConfig;
import com.lenovo.feedback.bean.ModuleTypeBean;
import com.lenovo.feedback.db.FeedBackTopicDB;
import com.lenovo.feedback.network.feedback.BaseReplyPacket;
import com.lenovo.feedback.network.feedback.CommitFeedbackRequest;
import com.lenovo.feedback.network.feedback.CommitFeedbackRequest.CommitFeedbackListener;
import com.lenovo.feedback.network.feedback.CommitFeedbackRequest.ReqCommitFeedback;
import com.lenovo.feedback.network.feedback.DownloadRequest;
import com.lenovo.feedback.network.feedback.DownloadRequest.DownloadFileListener;
import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.network.feedback.ImageInfo;
import com.lenovo.feedback.network.feedback.QueryFeedbackRequest;
import com.lenovo.feedback.network.feedback.QueryFeedbackRequest.QueryFeedbackListener;
import com.lenovo.feedback.network.feedback.QueryFeedbackRequest.ReqQueryFeedback;
import com.lenovo.feedback.network.feedback.QueryFeedbackRequest.RspQueryFeedback;
import com.lenovo.feedback.network.feedback.QueryReplyRequest;
import com.lenovo.feedback.network.feedback.QueryReplyRequest.QueryReplyListener;
import com.lenovo.feedback.network.feedback.QueryReplyRequest.QueryReplyReplyPacket;
import com.lenovo.feedback.network.feedback.QueryReplyRequest.QueryReplyRequestPacket;
import com.lenovo.feedback.network.feedback.ReplyFeedbackRequest;
import com.lenovo.feedback.network.feedback.ReplyFeedbackRequest.ReplyFeedbackListener;
import com.lenovo.feedback.network.feedback.ReplyFeedbackRequest.ReplyFeedbackRequestPacket;
import com.lenovo.feedback.network.listener.QueryMyFeedbackUpdateCountListener;
import com.lenovo.feedback.setting.UserModel;
import com.lenovo.feedback.util.AppInfoUtils;
import com.lenovo.feedback.util.DateUtil;
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.PackageUtil;
import com.lenovo.feedback.util.SharedPrefUtil;
import com.lenovo.feedback.util.StreamUtils;
import com.lenovo.feedback.util.observer.BaseObservable;
import com.lenovo.feedback.util.observer.BaseObserver;
import com.lenovo.ideafriend.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that routes feedback network requests, keeps per-user "topics with new
 * replies" state, and reads and writes feedback preferences and the ".fb_message.json" cache on
 * external storage.
 */
public class FeedbackModel {
    public static final int AFC_APPS = 0;
    public static final int AFC_TYPES = 1;

    public static final String IS_NO_WARN_FLOW = "isNoWarnFlow"; // 是否不再提示流量消耗警告
    public static final String IS_NO_WARN_FLOW_MYFEEDBACK = "isNoWarnFlowMyfeedback"; // 是否不再提示"我的反馈"界面流量消耗警告
    public static final String IS_NO_WARN_FLOW_DELETE_FEEDBACK = "isNoWarnFlowDeleteFeedback"; // 是否不再提示删除反馈的流量消耗警告
    public static final String IS_NO_WARN_FLOW_MODULE_TYPE = "isNoWarnFlowModuleType"; // 是否不再提示模块类型界面流量消耗警告
    public static final String IS_NO_WARN_FLOW_IM_LONG = "isNoWarnFlowIMLong"; // 是否不再提示IM流量消耗警告
    public static final String IS_NO_WARN_FLOW_WEB_TIP = "isNoWarnFlowWebTip"; // 是否不再提示网页流量消耗警告
    public static final String IS_NO_WARN_FLOW_FEEDBACK_IM = "isNoWarnFlowMyfeedbackIm"; // 是否不再提示反馈IM界面流量消耗警告

    private final String KEY_AFC = "afc"; // AllFeedbackContent
    private final String KEY_FIRST_ENTER_ALL_FEEDBACK = "first_enter_all_feedback";
    private final String KEY_COMMITE = "commit";
    private final String LOGIN_STAT_CHANGE = "LoginStatChange";
    private final String KEY_REFRESH_MY_FEEDBACK_TIME = "refresh_my_feedback_time";
    private final String KEY_REFRESH_MY_FEEDBACK_USERID = "refresh_my_feedback_userid";
    private final String KEY_UPDATE_TOPICS = "update_topics";
    private final String KEY_ALL_FEEDBACK_PKG = "all_feedback_pkg";
    private final String KEY_OPEN_SETTING = "open_setting";

    private static FeedbackModel sModel;

    private Context mContext;
    private String mUpdateTopciUserid;
    private BaseObservable mUpdateObservable;
    private ConcurrentHashMap<String, Object> mRequestCallbacks = new ConcurrentHashMap<String, Object>();
    private HashSet<String> mUpdateTopics = new HashSet<String>();

    long mBeginTime = 0, mEndTime = 0;

    private FeedbackModel(Context context) {
        mContext = context;
        mUpdateObservable = new BaseObservable();
    }

    /**
     * Lazily creates the singleton with the first Context passed in; later calls ignore their
     * argument. No locking, so the first call is expected to come from one thread. The topic set
     * loads right away, keyed by the saved refresh user id.
     */
    public static FeedbackModel getInstance(Context context) {
        if (sModel == null) {
            sModel = new FeedbackModel(context);
            sModel.mUpdateTopciUserid = sModel.getRefreshMyFeedbackUserId();
            sModel.loadUpdateTopics();
        }
        return sModel;
    }

    /**
     * A null req sends nothing and never calls the listener. A successful reply (ret == 0) sets
     * the "commit" flag before the caller is notified. The "myfeedback" refresh later clears that
     * flag.
     */
    public void commitFeedback(ReqCommitFeedback req, final CommitFeedbackListener listener) {
        mBeginTime = System.currentTimeMillis();
        if (req != null) {
            final String id = addRequestCallback(listener);
            new CommitFeedbackRequest(req, new CommitFeedbackListener() {

                @Override
                public boolean isCancel() {
                    // Reads the original listener directly, not through the registry, so cancel
                    // checks work even after the callback has been removed.
                    return listener.isCancel();
                }

                @Override
                public void onCommitedFeedback(BaseReplyPacket replyPacket) {
                    if (replyPacket != null && replyPacket.ret == 0) {
                        saveCommit(true);
                    }
                    CommitFeedbackListener callback = (CommitFeedbackListener) getRequestCallback(id);
                    if (callback != null) {
                        callback.onCommitedFeedback(replyPacket);
                    }
                    mEndTime = System.currentTimeMillis();
                    LogUtil.log(FeedbackModel.class, "onCommitedFeedback takes time：" + (mEndTime - mBeginTime) + "ms");
                }

                @Override
                public void onCommitedFail(BaseReplyPacket replyPacket) {
                    CommitFeedbackListener callback = (CommitFeedbackListener) getRequestCallback(id);
                    if (callback != null) {
                        callback.onCommitedFail(replyPacket);
                    }
                }
            }).execute();
        }
    }

    /**
     * On success, the reply list is filtered and marked with vote state before the caller sees it.
     * Local storage is rewritten on a background thread when the request comes from "myfeedback".
     * A non-empty userid marks the result as the user's own feedback.
     */
    public void queryFeedback(final ReqQueryFeedback req, QueryFeedbackListener listener) {
        if (req != null) {
            final String id = addRequestCallback(listener);
            new QueryFeedbackRequest(req, new QueryFeedbackListener() {

                @Override
                public void onQueriedFeedback(final RspQueryFeedback replyPacket) {
                    if (replyPacket != null && replyPacket.ret == 0) {
                        boolean isMyFeedback = false;
                        if (!TextUtils.isEmpty(req.userid)) {
                            isMyFeedback = true;
                        }
                        // 只显示当前应用对应的版本反馈信息
                        if (replyPacket.feedbacks != null && replyPacket.feedbacks.size() > 0) {
                            ArrayList<FeedbackInfo> feedbacks = new ArrayList<FeedbackInfo>();
                            for (FeedbackInfo feedback : replyPacket.feedbacks) {
                                // Drops feedback whose package is empty or not installed on this
                                // device, even when SUPPORT_FILTER_FB is off. With the filter on,
                                // it also drops feedback reported from a newer version than the
                                // one installed.
                                if (!TextUtils.isEmpty(feedback.pkgName)) {
                                    PackageInfo packageInfo = PackageUtil.getInstalledApp(mContext, feedback.pkgName);
                                    if (packageInfo != null) {
                                        if (FeedbackConfig.SUPPORT_FILTER_FB) {
                                            // 当前的反馈信息的版本所对应的应用已经安装的情况下
                                            // versionCode为0时改为比较versionName
                                            if (feedback.versionCode == 0) {
                                                if (compareVersionName(feedback.versionName, packageInfo.versionName)) {
                                                    feedbacks.add(feedback);
                                                }
                                            } else {
                                                if (feedback.versionCode <= packageInfo.versionCode) {
                                                    feedbacks.add(feedback);
                                                }
                                            }
                                        } else {
                                            feedbacks.add(feedback);
                                        }
                                    }
                                }
                            }
                            replyPacket.feedbacks = feedbacks;
                        }
                        // Runs off the calling thread, so the caller is notified before the
                        // database and file writes finish.
                        if (req.from != null && "myfeedback".equals(req.from)) {
                            final boolean myFeedback = isMyFeedback;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    // An empty startId means a first page. The refresh time is
                                    // stamped, and the old rows and the JSON cache are wiped.
                                    // Later pages skip this block and only append.
                                    if (TextUtils.isEmpty(req.startId)) {
                                        saveRefreshMyFeedbackTime(System.currentTimeMillis(), req.userid);
                                        clearLocalData(myFeedback);
                                        FileUtils.deleteFileFromSdCard(".fb_message.json");
                                        // 刷新成功之后设置为false
                                        if (myFeedback) {
                                            saveCommit(false);
                                        }
                                    }
                                    // 插入本地数据库
                                    batchAddLocalData(replyPacket.feedbacks, myFeedback);
                                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        try {
                                            // The file is re-read and the new page appended, so
                                            // after paging it holds every page loaded since the
                                            // last first-page refresh.
                                            ArrayList<FeedbackInfo> allList = parseFeedbackMessages(".fb_message.json");
                                            if (replyPacket.feedbacks != null && replyPacket.feedbacks.size() > 0) {
                                                allList.addAll(replyPacket.feedbacks);
                                            }
                                            // 将json数据写入SDCard
                                            FileUtils.writeFileToSdCard(changeFeedbacksToJson(allList), ".fb_message.json");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogUtil.error(getClass(), "changeFeedbacksToJson()", e);
                                        }
                                    }
                                }
                            }).start();
                        }
                        // 登录状态改变，刷新完之后设置为false
                        if (isLoginStatChange()) {
                            saveLoginStatChange(false);
                        }
                        if (replyPacket.feedbacks != null && replyPacket.feedbacks.size() > 0) {
                            for (FeedbackInfo feedbackInfo : replyPacket.feedbacks) {
                                // Looks up the vote state for every item, including items from
                                // queries that are not "myfeedback".
                                feedbackInfo.bVoteSelf = FeedBackTopicDB.isVoted(feedbackInfo.fid);
                            }
                        }
                    }

                    // Called even when the reply is null or ret is not 0, so callers must check
                    // the packet themselves.
                    QueryFeedbackListener callback = (QueryFeedbackListener) getRequestCallback(id);
                    if (callback != null) {
                        callback.onQueriedFeedback(replyPacket);
                    }
                }
            }).execute();
        }
    }

    /**
     * @function:比较Versionname的大小，不能有其他任何字符,封装时需要注意
     **/
    private boolean compareVersionName(String feedbackVersionName, String localVersionName) {
        try {
            String suffix = feedbackVersionName.substring(feedbackVersionName.lastIndexOf(".") + 1);
            Integer i = Integer.parseInt(suffix);
        } catch (NumberFormatException e) {
            if (feedbackVersionName.lastIndexOf(".") >= 0) {
                feedbackVersionName = feedbackVersionName.substring(0, feedbackVersionName.lastIndexOf("."));
            }
        }
        try {
            String suffix = localVersionName.substring(localVersionName.lastIndexOf(".") + 1);
            Integer i = Integer.parseInt(suffix);
        } catch (NumberFormatException e) {
            if (localVersionName.lastIndexOf(".") >= 0) {
                localVersionName = localVersionName.substring(0, localVersionName.lastIndexOf("."));
            }
        }
        String[] feedbackParts = feedbackVersionName.split("\\.");
        String[] localParts = localVersionName.split("\\.");
        try {
            for (int k = 0; k < Math.max(feedbackParts.length, localParts.length); k++) {
                int f = k < feedbackParts.length ? Integer.parseInt(feedbackParts[k]) : 0;
                int l = k < localParts.length ? Integer.parseInt(localParts[k]) : 0;
                if (f != l) {
                    return f < l;
                }
            }
            return true;
        } catch (NumberFormatException e) {
        }
        return false;
    }

    public void replyFeedback(ReplyFeedbackRequestPacket req, ReplyFeedbackListener listener) {
        if (req != null) {
            final String id = addRequestCallback(listener);
            new ReplyFeedbackRequest(req, new ReplyFeedbackListener() {

                @Override
                public void onRepliedFeedback(BaseReplyPacket replyPacket) {
                    ReplyFeedbackListener callback = (ReplyFeedbackListener) getRequestCallback(id);
                    if (callback != null) {
                        callback.onRepliedFeedback(replyPacket);
                    }
                }

                @Override
                public void onRepliedFail(BaseReplyPacket replyPacket) {
                    ReplyFeedbackListener callback = (ReplyFeedbackListener) getRequestCallback(id);
                    if (callback != null) {
                        callback.onRepliedFail(replyPacket);
                    }
                }
            }).execute();
        }
    }

    public void queryReply(QueryReplyRequestPacket req, QueryReplyListener listener) {
        if (req != null) {
            final String id = addRequestCallback(listener);
            new QueryReplyRequest(req, new QueryReplyListener() {

                @Override
                public void onQueriedReply(QueryReplyReplyPacket replyPacket) {
                    QueryReplyListener callback = (QueryReplyListener) getRequestCallback(id);
                    if (callback != null) {
                        callback.onQueriedReply(replyPacket);
                    }
                }
            }).execute();
        }
    }

    public void download(String srcPath, String destPath, DownloadFileListener listener) {
        final String id = addRequestCallback(listener);
        new DownloadRequest(srcPath, destPath, new DownloadFileListener() {

            @Override
            public void onDownload(boolean successful, String url) {
                DownloadFileListener callback = (DownloadFileListener) getRequestCallback(id);
                if (callback != null) {
                    callback.onDownload(successful, url);
                }
            }
        }).execute();
    }

    /**
     * Counts topics with replies newer than the last local refresh, paging through every result. A
     * change of user clears the in-memory topics and reloads the set stored under the new user id.
     * Without a saved refresh time the default is "now", so the first check finds nothing new.
     */
    public void queryMyFeedbackUpdateCount(final String userid, final QueryMyFeedbackUpdateCountListener listener) {
        LogUtil.log(getClass(), "查询我的反馈有新回复的主题数量");
        final ReqQueryFeedback req = new ReqQueryFeedback();
        req.userid = userid;

        mUpdateTopciUserid = getRefreshMyFeedbackUserId();
        if (mUpdateTopciUserid == null || !mUpdateTopciUserid.equalsIgnoreCase(userid)) {
            mUpdateTopics.clear();
            saveRefreshMyFeedbackUserId(userid);
            mUpdateTopciUserid = userid;
            loadUpdateTopics();
        }
        // 用本地刷新时间与反馈最新回复时间进行判断
        final long lastRefreshTime = getRefreshMyFeedbackTime(userid);
        LogUtil.log(getClass(), "我的反馈最新刷新时间：" + DateUtil.formatChineseSecond(lastRefreshTime) + "   ----  " + lastRefreshTime);

        // 获取反馈信息列表
        final String id = addRequestCallback(listener);
        // The same listener object is passed back into queryFeedback for each page. Each pass
        // registers it again under a new id, so its own lookups keep working.
        QueryFeedbackListener queryFeedbackListener = new QueryFeedbackListener() {

            @Override
            public void onQueriedFeedback(RspQueryFeedback replyPacket) {
                LogUtil.log(getClass(), "查询我的反馈有新回复的数量 请求响应 onQueriedFeedback()");
                if (replyPacket != null && replyPacket.feedbacks != null && replyPacket.feedbacks.size() > 0) {
                    // 比较每条反馈信息的最新回复时间和本地刷新时间，如果有新的回复，则记录下来
                    for (FeedbackInfo feedback : replyPacket.feedbacks) {
                        if (feedback.latestReplyTime > lastRefreshTime) {
                            LogUtil.log(getClass(), "有回复的信息Id：" + feedback.fid);
                            LogUtil.log(getClass(), "反馈回复最新刷新时间：" + lastRefreshTime);
                            LogUtil.log(getClass(), "反馈最后回复时间：" + feedback.latestReplyTime);
                            mUpdateTopics.add(feedback.fid);
                            // The application counter goes up once per matching item on every run,
                            // while mUpdateTopics is a set. Running the query again on the same
                            // replies raises the counter without adding new topics.
                            FeedbackApplication.getInstance(mContext).setReplyCountPlus1();
                        }
                    }
                    saveUpdateTopics();

                    // Paging: the last fid of this page becomes startId for the next request. A
                    // non-empty startId also stops the "myfeedback" refresh path from wiping data.
                    if (replyPacket.next == 1) { // 继续获取
                        req.startId = replyPacket.feedbacks.get(replyPacket.feedbacks.size() - 1).fid;
                        queryFeedback(req, this);
                    } else { // 获取结束
                        // This end-of-paging branch uses the registry entry, as the branch below does.
                        QueryMyFeedbackUpdateCountListener callback = (QueryMyFeedbackUpdateCountListener) getRequestCallback(id);
                        if (callback != null) {
                            callback.onQueriedMyFeedbackUpdateCount(FeedbackApplication.getInstance(mContext).getReplyCount());
                        }
                    }
                } else {
                    LogUtil.log(getClass(), "feedbacks.size()：0");
                    // 获取结束
                    QueryMyFeedbackUpdateCountListener callback = (QueryMyFeedbackUpdateCountListener) getRequestCallback(id);
                    if (callback != null) {
                        callback.onQueriedMyFeedbackUpdateCount(0);
                    }
                }
            }
        };
        queryFeedback(req, queryFeedbackListener);
    }

    public void saveReplyMessageId(String mid) {
        mUpdateTopics.add(mid);
        saveUpdateTopics();
    }

    public void saveReplyMessageId(HashSet<String> mids) {
        if (mids != null && mids.size() > 0) {
            mUpdateTopics.addAll(mids);
            saveUpdateTopics();
        }
    }

    public ArrayList<FeedbackInfo> getLocalData(int pageIndex, boolean isMyFeedback) {
        String userId = null;
        if (isMyFeedback) { // 从数据库中“我的反馈”查询信息
            userId = UserModel.getInstance(mContext).getUserId();
        }
        return FeedBackTopicDB.query(mContext, pageIndex, userId, isMyFeedback);
    }

    public void clearLocalData(boolean isMyFeedback) {
        FeedBackTopicDB.clear(isMyFeedback);
    }

    public void batchAddLocalData(ArrayList<FeedbackInfo> feedbacks, boolean isMyFeedback) {
        FeedBackTopicDB.batchInsert(feedbacks, isMyFeedback);
    }

    /**
     * A null list or an unmounted card writes nothing. An empty list writes an empty "messages"
     * array and also clears the user's own rows in the database.
     */
    public void saveFbInfoToSDCard(ArrayList<FeedbackInfo> feedbacks) {
        boolean sdExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (feedbacks != null && sdExist) {
            try {
                // 将json数据写入SDCard
                FileUtils.writeFileToSdCard(changeFeedbacksToJson(feedbacks), ".fb_message.json");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(getClass(), "changeFeedbacksToJson()", e);
            }
            if (feedbacks.size() == 0) {
                clearLocalData(true);
            }
        }
    }

    public void saveAllFeedbackContent(int afc) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putInt(KEY_AFC, afc);
        editor.commit();
    }

    public int getAllFeedbackContent() {
        // The default is AFC_TYPES when nothing is saved.
        return SharedPrefUtil.getSharedPref(mContext).getInt(KEY_AFC, AFC_TYPES);
    }

    public void saveFirstEnterAllFeedback(boolean isFirst) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putBoolean(KEY_FIRST_ENTER_ALL_FEEDBACK, isFirst);
        editor.commit();
    }

    public boolean isFirstEnterAllFeedback() {
        return SharedPrefUtil.getSharedPref(mContext).getBoolean(KEY_FIRST_ENTER_ALL_FEEDBACK, true);
    }

    public void saveCommit(boolean bool) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putBoolean(KEY_COMMITE, bool);
        editor.commit();
    }

    public boolean isCommit() {
        return SharedPrefUtil.getSharedPref(mContext).getBoolean(KEY_COMMITE, false);
    }

    public boolean isLoginStatChange() {
        return SharedPrefUtil.getSharedPref(mContext).getBoolean(LOGIN_STAT_CHANGE, false);
    }

    public void saveLoginStatChange(boolean bool) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putBoolean(LOGIN_STAT_CHANGE, bool);
        editor.commit();
    }

    public List<BugType> getBugTypes() {
        final List<BugType> mBugTypes = new ArrayList<BugType>();
        mBugTypes.add(new BugType("data_lose", mContext.getString(R.string.fb_bug_data_lose), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("exception", mContext.getString(R.string.fb_bug_exception), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("not_call", mContext.getString(R.string.fb_bug_not_call), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("not_net", mContext.getString(R.string.fb_bug_not_net), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("power_much", mContext.getString(R.string.fb_bug_power_much), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("reboot", mContext.getString(R.string.fb_bug_reboot), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("other_error", mContext.getString(R.string.fb_bug_other_error), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("suggest", mContext.getString(R.string.fb_bug_suggest), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("real", mContext.getString(R.string.fb_bug_real), R.drawable.fb_ic_launcher));
        return mBugTypes;
    }

    public List<BugType> getBugTypesNotReal() {
        final List<BugType> mBugTypes = new ArrayList<BugType>();
        mBugTypes.add(new BugType("data_lose", mContext.getString(R.string.fb_bug_data_lose), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("exception", mContext.getString(R.string.fb_bug_exception), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("not_call", mContext.getString(R.string.fb_bug_not_call), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("not_net", mContext.getString(R.string.fb_bug_not_net), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("power_much", mContext.getString(R.string.fb_bug_power_much), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("reboot", mContext.getString(R.string.fb_bug_reboot), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("other_error", mContext.getString(R.string.fb_bug_other_error), R.drawable.fb_ic_launcher));
        mBugTypes.add(new BugType("suggest", mContext.getString(R.string.fb_bug_suggest), R.drawable.fb_ic_launcher));
        return mBugTypes;
    }

    public void notifyUpdate() {
        mUpdateObservable.update(0, null);
    }

    public void notifyUpdate(int action, Object extra) {
        mUpdateObservable.update(action, extra);
    }

    public void registerObserver(BaseObserver observer) {
        if (mUpdateObservable != null) {
            mUpdateObservable.register(observer);
        }
    }

    public void unregisterObserver(BaseObserver observer) {
        if (mUpdateObservable != null) {
            mUpdateObservable.unregister(observer);
        }
    }

    public void saveRefreshMyFeedbackTime(long time, String userId) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putLong(KEY_REFRESH_MY_FEEDBACK_TIME + "_" + userId, time);
        editor.commit();
    }

    public long getRefreshMyFeedbackTime(String userId) {
        // The default is the current time, so a user with no saved refresh treats every older
        // reply as already seen.
        return SharedPrefUtil.getSharedPref(mContext).getLong(KEY_REFRESH_MY_FEEDBACK_TIME + "_" + userId, System.currentTimeMillis());
    }

    public void saveRefreshMyFeedbackUserId(String userId) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putString(KEY_REFRESH_MY_FEEDBACK_USERID, userId);
        editor.commit();
    }

    public String getRefreshMyFeedbackUserId() {
        return SharedPrefUtil.getSharedPref(mContext).getString(KEY_REFRESH_MY_FEEDBACK_USERID, null);
    }

    public int getUpdateTopicCount() {
        int count = 0;
        if (mUpdateTopics != null) {
            count = mUpdateTopics.size();
        }
        return count;
    }

    public void removeUpdateTopic(String mid) {
        mUpdateTopics.remove(mid);
        saveUpdateTopics();
    }

    public void removeAllUpdateTopics() {
        mUpdateTopics.clear();
        saveUpdateTopics();
    }

    public boolean isTopicUpdate(String mid) {
        return mUpdateTopics.contains(mid);
    }

    /**
     * Stores the set as one comma-joined string under a key tied to mUpdateTopciUserid. An empty
     * set stores "" rather than removing the key. Topic ids containing "," would split apart when
     * loaded back.
     */
    private void saveUpdateTopics() {
        StringBuilder updateTopics = null;
        if (mUpdateTopics != null && mUpdateTopics.size() > 0) {
            for (String topicId : mUpdateTopics) {
                if (updateTopics == null) {
                    updateTopics = new StringBuilder();
                } else {
                    updateTopics.append(",");
                }
                updateTopics.append(topicId);
            }
        }
        if (updateTopics != null) {
            SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
            editor.putString(KEY_UPDATE_TOPICS + "_" + mUpdateTopciUserid, updateTopics.toString());
            editor.commit();
        } else {
            SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
            editor.putString(KEY_UPDATE_TOPICS + "_" + mUpdateTopciUserid, "");
            editor.commit();
        }
    }

    /**
     * Adds to the current set and never clears it, so callers clear it first when switching users,
     * as queryMyFeedbackUpdateCount does.
     */
    public void loadUpdateTopics() {
        String updateTopics = SharedPrefUtil.getSharedPref(mContext).getString(KEY_UPDATE_TOPICS + "_" + mUpdateTopciUserid, null);
        if (!TextUtils.isEmpty(updateTopics)) {
            String[] topicIds = updateTopics.split(",");
            if (topicIds != null && topicIds.length > 0) {
                for (String topicId : topicIds) {
                    mUpdateTopics.add(topicId);
                }
            }
        }
    }

    public void saveAllFeedbackPkg(String pkgName) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putString(KEY_ALL_FEEDBACK_PKG, pkgName);
        editor.commit();
    }

    public String getAllFeedbackPkg() {
        return SharedPrefUtil.getSharedPref(mContext).getString(KEY_ALL_FEEDBACK_PKG, null);
    }

    /**
     * Every async request goes through this registry. The wrapper listener looks up the caller by
     * id rather than holding it, so removeRequestCallback can detach a caller before the reply
     * arrives. A null callback gets a null id, and its reply is then dropped.
     */
    private String addRequestCallback(Object callback) {
        String id = null;
        if (callback != null) {
            id = UUID.randomUUID().toString();
            mRequestCallbacks.put(id, callback);
        }
        return id;
    }

    /**
     * Removes while reading, so each registered callback fires at most once. A second lookup with
     * the same id returns null.
     */
    private Object getRequestCallback(String id) {
        return (id == null ? null : mRequestCallbacks.remove(id));
    }

    /**
     * Matches by identity rather than equals(). Every id registered for this callback is dropped,
     * so all of its pending replies are discarded. ConcurrentHashMap tolerates removal while
     * iterating the key set.
     */
    public void removeRequestCallback(Object callback) {
        if (callback != null) {
            Set<String> keys = mRequestCallbacks.keySet();
            for (String key : keys) {
                if (callback == mRequestCallbacks.get(key)) {
                    mRequestCallbacks.remove(key);
                }
            }
        }
    }

    public void saveNoWarnFlow(String key) {
        SharedPreferences.Editor editor = SharedPrefUtil.getEditor(mContext);
        editor.putBoolean(key, true);
        editor.commit();
    }

    public boolean isNoWarnFlow(String key) {
        return SharedPrefUtil.getSharedPref(mContext).getBoolean(key, false);
    }

    public List<ModuleTypeBean> parseModuleFromRaw() {
        LogUtil.log(getClass(), "parseModuleFromRaw()");
        String jsonString = "";
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.modules);
        try {
            jsonString = StreamUtils.inputStream2String(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.error(getClass(), "parseModuleFromRaw()", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return parseResponseJson(jsonString);
    }

    /**
     * Display names follow the locale: a TW country code uses name_tw, any language other than zh
     * uses name_en, and other Chinese locales keep "name". If the module's first package is
     * installed, the installed app's label replaces that name. A JSONException stops parsing and
     * returns the modules already collected.
     */
    public ArrayList<ModuleTypeBean> parseResponseJson(String jsonString) {
        JSONObject jsonParser;
        ArrayList<ModuleTypeBean> moduleTypeBeanList = new ArrayList<ModuleTypeBean>();

        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        boolean isZH_TW = country.equalsIgnoreCase("TW");
        boolean isENGLISH = !language.equalsIgnoreCase("zh");
        try {

            if (!TextUtils.isEmpty(jsonString)) {
                jsonParser = new JSONObject(jsonString);
                JSONObject dataJsonObj = jsonParser.getJSONObject("data");
                String version = dataJsonObj.getString("version");

                JSONArray jsonArray = dataJsonObj.getJSONArray("catalogs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempObj = (JSONObject) jsonArray.opt(i);
                    String catalogName = tempObj.getString("name");

                    JSONArray modulesJsonArray = tempObj.getJSONArray("modules");
                    for (int j = 0; j < modulesJsonArray.length(); j++) {
                        ModuleTypeBean moduleTypeBean = new ModuleTypeBean();

                        JSONObject modulesJsonObj = (JSONObject) modulesJsonArray.opt(j);

                        moduleTypeBean.version = version;
                        moduleTypeBean.catalog = catalogName;
                        moduleTypeBean.name = modulesJsonObj.getString("name");
                        moduleTypeBean.name_zh = modulesJsonObj.getString("name_zh");
                        moduleTypeBean.name_tw = modulesJsonObj.getString("name_tw");
                        moduleTypeBean.name_en = modulesJsonObj.getString("name_en");
                        if (isZH_TW) {
                            moduleTypeBean.name = moduleTypeBean.name_tw;
                        } else if (isENGLISH) {
                            moduleTypeBean.name = moduleTypeBean.name_en;
                        }
                        moduleTypeBean.component = modulesJsonObj.getString("component");

                        JSONArray packageNameJsonArray = modulesJsonObj.getJSONArray("packageName");

                        if (packageNameJsonArray != null && packageNameJsonArray.length() > 0) {
                            // Only the first package name is used; any others in the array are
                            // ignored.
                            moduleTypeBean.packageName = packageNameJsonArray.getString(0);

                            String moduleTypeBeanName = moduleTypeBean.name;
                            try {
                                // 获取当前包的程序名
                                moduleTypeBeanName = AppInfoUtils.getApplicationName(mContext, moduleTypeBean.packageName);
                            } catch (Exception e) {
                                moduleTypeBeanName = moduleTypeBean.name;
                                LogUtil.log(getClass(), "moduleTypeBean.packageName:" + moduleTypeBean.packageName + "-------------->getApplicationName()Exception");
                            }
                            moduleTypeBean.name = moduleTypeBeanName;
                        } else {
                            moduleTypeBean.packageName = "";
                        }

                        moduleTypeBeanList.add(moduleTypeBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error(getClass(), "parseResponseJsonException", e);
        }
        return moduleTypeBeanList;
    }

    /**
     * Returns null for empty input or malformed JSON, and "" when ret is not 0. Callers can tell
     * these cases apart.
     */
    public String getVersion(String jsonString) {
        String version = null;
        JSONObject jsonParser;
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                jsonParser = new JSONObject(jsonString);
                JSONObject jsonObject = null;
                int respCode = jsonParser.getInt("ret");
                if (respCode == 0) {
                    jsonObject = jsonParser.getJSONObject("data");
                    version = jsonObject.getString("version");
                } else {
                    version = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error(getClass(), "getVersionException", e);
        }
        return version;
    }

    /**
     * Null strings are written as "" so that parseFeedbacksJson, which uses getString, can read
     * every key back. Any key written here must also be read there, and the other way round.
     */
    private String changeFeedbacksToJson(ArrayList<FeedbackInfo> feedbacks) throws Exception {
        JSONObject jsonObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < feedbacks.size(); i++) {
            JSONObject feedbackJsonObj = new JSONObject();
            JSONArray imagesJsonArray = new JSONArray();

            feedbackJsonObj.put("fid", feedbacks.get(i).fid == null ? "" : feedbacks.get(i).fid);
            feedbackJsonObj.put("fuid", feedbacks.get(i).fuid == null ? "" : feedbacks.get(i).fuid);
            feedbackJsonObj.put("ftime", feedbacks.get(i).ftime);
            feedbackJsonObj.put("fmsg", feedbacks.get(i).fmsg == null ? "" : feedbacks.get(i).fmsg);
            feedbackJsonObj.put("ftype", feedbacks.get(i).ftype == null ? "" : feedbacks.get(i).ftype);
            feedbackJsonObj.put("fname", feedbacks.get(i).fname == null ? "" : feedbacks.get(i).fname);
            feedbackJsonObj.put("fphone", feedbacks.get(i).fphone == null ? "" : feedbacks.get(i).fphone);
            feedbackJsonObj.put("femail", feedbacks.get(i).femail == null ? "" : feedbacks.get(i).femail);
            feedbackJsonObj.put("appName", feedbacks.get(i).appName == null ? "" : feedbacks.get(i).appName);
            feedbackJsonObj.put("pkgName", feedbacks.get(i).pkgName == null ? "" : feedbacks.get(i).pkgName);
            feedbackJsonObj.put("versionCode", feedbacks.get(i).versionCode);
            feedbackJsonObj.put("versionName", feedbacks.get(i).versionName == null ? "" : feedbacks.get(i).versionName);
            feedbackJsonObj.put("model", feedbacks.get(i).model == null ? "" : feedbacks.get(i).model);
            feedbackJsonObj.put("hardwareVersion", feedbacks.get(i).hardwareVersion == null ? "" : feedbacks.get(i).hardwareVersion);
            feedbackJsonObj.put("log", feedbacks.get(i).log == null ? "" : feedbacks.get(i).log);
            feedbackJsonObj.put("source", feedbacks.get(i).source == null ? "" : feedbacks.get(i).source);
            feedbackJsonObj.put("isBuiltIn", feedbacks.get(i).isBuiltIn == null ? "" : feedbacks.get(i).isBuiltIn);
            // 写入Image列表
            if (feedbacks.get(i).images != null) {
                for (ImageInfo img : feedbacks.get(i).images) {
                    JSONObject imgJsonObj = new JSONObject();

                    imgJsonObj.put("image", img.image == null ? "" : img.image);
                    imgJsonObj.put("path", img.path == null ? "" : img.path);
                    imgJsonObj.put("status", img.status);

                    imagesJsonArray.put(imgJsonObj);
                }
            }
            feedbackJsonObj.put("images", imagesJsonArray);

            feedbackJsonObj.put("resolution", feedbacks.get(i).resolution == null ? "" : feedbacks.get(i).resolution);
            feedbackJsonObj.put("softwareVersion", feedbacks.get(i).softwareVersion == null ? "" : feedbacks.get(i).softwareVersion);
            feedbackJsonObj.put("fLoginType", feedbacks.get(i).fLoginType == null ? "" : feedbacks.get(i).fLoginType);
            feedbackJsonObj.put("fVersionName", feedbacks.get(i).fVersionName == null ? "" : feedbacks.get(i).fVersionName);
            feedbackJsonObj.put("latestReplyTime", feedbacks.get(i).latestReplyTime);
            feedbackJsonObj.put("vote", feedbacks.get(i).vote);
            feedbackJsonObj.put("bVoteSelf", feedbacks.get(i).bVoteSelf);
            jsonArray.put(feedbackJsonObj);
        }
        jsonObj.put("messages", jsonArray);

        String jsonString = jsonObj.toString();
        return jsonString;
    }

    /**
     * A missing file or an unreadable file gives an empty list, never null.
     */
    public ArrayList<FeedbackInfo> parseFeedbackMessages(String fileName) {
        ArrayList<FeedbackInfo> feedbackInfoList = new ArrayList<FeedbackInfo>();
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.exists()) {
            LogUtil.log(getClass(), "FEEDBACK_MESSAGES_JSON_FILE is not exist");
        } else {
            String jsonString = FileUtils.readFile(file);
            if (jsonString != null) {
                feedbackInfoList = parseFeedbacksJson(jsonString);
            }
        }
        return feedbackInfoList;
    }

    /**
     * Every key is required. One missing key aborts the whole parse, and only the items read
     * before it are returned.
     */
    public ArrayList<FeedbackInfo> parseFeedbacksJson(String jsonString) {
        ArrayList<FeedbackInfo> feedbacksList = new ArrayList<FeedbackInfo>();
        if (jsonString != null) {
            try {
                JSONObject jsonParser = new JSONObject(jsonString);
                JSONArray message_array = jsonParser.getJSONArray("messages");

                for (int i = 0; i < message_array.length(); i++) {
                    FeedbackInfo feedbackInfo = new FeedbackInfo();

                    JSONObject tmp_obj = (JSONObject) message_array.opt(i);

                    feedbackInfo.fid = tmp_obj.getString("fid");
                    feedbackInfo.fuid = tmp_obj.getString("fuid");
                    feedbackInfo.ftime = tmp_obj.getLong("ftime");
                    feedbackInfo.fmsg = tmp_obj.getString("fmsg");
                    feedbackInfo.ftype = tmp_obj.getString("ftype");
                    feedbackInfo.fname = tmp_obj.getString("fname");
                    feedbackInfo.fphone = tmp_obj.getString("fphone");
                    feedbackInfo.femail = tmp_obj.getString("femail");
                    feedbackInfo.appName = tmp_obj.getString("appName");
                    feedbackInfo.pkgName = tmp_obj.getString("pkgName");
                    feedbackInfo.versionCode = tmp_obj.getInt("versionCode");
                    feedbackInfo.versionName = tmp_obj.getString("versionName");
                    feedbackInfo.model = tmp_obj.getString("model");
                    feedbackInfo.hardwareVersion = tmp_obj.getString("hardwareVersion");
                    feedbackInfo.log = tmp_obj.getString("log");
                    feedbackInfo.source = tmp_obj.getString("source");
                    feedbackInfo.isBuiltIn = tmp_obj.getString("isBuiltIn");

                    // Image List
                    JSONArray images_array = tmp_obj.getJSONArray("images");
                    ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
                    if (images_array != null) {
                        for (int m = 0; m < images_array.length(); m++) {
                            ImageInfo image = new ImageInfo();
                            JSONObject temp_img = (JSONObject) images_array.opt(m);

                            image.image = temp_img.getString("image");
                            image.path = temp_img.getString("path");
                            image.status = temp_img.getInt("status");

                            images.add(image);
                        }
                    }
                    feedbackInfo.images = images;
                    feedbackInfo.resolution = tmp_obj.getString("resolution");
                    feedbackInfo.softwareVersion = tmp_obj.getString("softwareVersion");
                    feedbackInfo.fLoginType = tmp_obj.getString("fLoginType");
                    feedbackInfo.fVersionName = tmp_obj.getString("fVersionName");
                    feedbackInfo.latestReplyTime = tmp_obj.getLong("latestReplyTime");
                    feedbackInfo.vote = tmp_obj.getInt("vote");
                    feedbackInfo.bVoteSelf = tmp_obj.getBoolean("bVoteSelf");

                    feedbacksList.add(feedbackInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.error(getClass(), "parseFeedbacksJsonException", e);
            }
        }

        return feedbacksList;
    }

    public void saveOpenSetting(boolean is) {
        // Uses the "feedback" preferences file directly instead of SharedPrefUtil, so this flag is
        // stored apart from the other settings.
        SharedPreferences prfs = mContext.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prfs.edit();
        editor.putBoolean(KEY_OPEN_SETTING, is);
        editor.commit();
    }

    public boolean isOpenSetting() {
        SharedPreferences prfs = mContext.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        return prfs.getBoolean(KEY_OPEN_SETTING, false);
    }

}
