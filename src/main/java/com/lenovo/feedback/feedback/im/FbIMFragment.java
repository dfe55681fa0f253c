/*
 * Shows one feedback item as a conversation: the original message and its attached images at the
 * top, then the replies, with an input box for sending new replies. The fragment arguments carry
 * the serialized FeedbackInfo and an orientation string that picks the portrait or landscape
 * layout. Pulling down the header asks the feedback model for older replies, one page at a time,
 * using mStartId as the cursor, and each page is put in front of mReplyInfos. A sent reply is
 * added at once with SENDING status and is found again in its callback by its send time. The
 * adapter reads mFormReplyInfos, which resetReplyList rebuilds from mReplyInfos, and it lists
 * image rows before reply rows.
 */
package com.lenovo.feedback.feedback.im;

import com.lenovo.feedback.constant.NetworkConfig;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.feedback.feedback.FeedbackModel;
import com.lenovo.feedback.feedback.FeedbackUtil;
import com.lenovo.feedback.model.DialogModel;
import com.lenovo.feedback.model.DialogModel.DialogListener;
import com.lenovo.feedback.network.IRequestCallbackListener;
import com.lenovo.feedback.network.NetworkModel;
import com.lenovo.feedback.network.feedback.BaseReplyPacket;
import com.lenovo.feedback.network.feedback.DownloadRequest;
import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.network.feedback.FeedbackReplyInfo;
import com.lenovo.feedback.network.feedback.FeedbackReplyInfo.HttpStatus;
import com.lenovo.feedback.network.feedback.FeedbackShowInfo;
import com.lenovo.feedback.network.feedback.ImageInfo;
import com.lenovo.feedback.network.feedback.QueryReplyRequest.QueryReplyListener;
import com.lenovo.feedback.network.feedback.QueryReplyRequest.QueryReplyReplyPacket;
import com.lenovo.feedback.network.feedback.QueryReplyRequest.QueryReplyRequestPacket;
import com.lenovo.feedback.network.feedback.ReplyFeedbackRequest.ReplyFeedbackListener;
import com.lenovo.feedback.network.feedback.ReplyFeedbackRequest.ReplyFeedbackRequestPacket;
import com.lenovo.feedback.setting.UserModel;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.DateUtil;
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.MyUtils;
import com.lenovo.feedback.util.NetworkUtil;
import com.lenovo.feedback.util.ToastUtil;
import com.lenovo.feedback.util.image.BitmapsCache;
import com.lenovo.feedback.util.image.BitmapsCache.CreateBitmapMethod;
import com.lenovo.feedback.widget.ImageDialog;
import com.lenovo.ideafriend.R;
import com.lenovo.pulltorefresh.PullToRefreshView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements IRequestCallbackListener so that the raw POST results from requestSendMsgToRemote and
 * requestDeleteReplyInfo come back to onRequestCallback.
 */
public class FbIMFragment extends Fragment implements IRequestCallbackListener {
    /**
     * Argument key for the layout choice: the value "vertical" selects the portrait layout, and
     * any other value, null included, selects the landscape one.
     */
    public static final String FRAGMENT_ORIENTATION = "orientation";

    /** 重载UI */
    public static final int MODE_NO_SCROLL = 0;
    /**
     * Modes for resetReplyList: MODE_SCROLL_BOTTOM is used after sending or a send result so the
     * newest reply comes into view, and MODE_NO_SCROLL after a history page.
     */
    public static final int MODE_SCROLL_BOTTOM = 1;

    public static final int MSG_DELETEINFO = 0;

    // 图片宽度
    private int IMAGE_WIDTH;
    // 图片高度
    private int IMAGE_HEIGHT;
    /**
     * Length at which the too-long toast appears; the watcher only warns and does not cut the
     * text.
     */
    private static final int MAX_EDITTEXT_COUNT = 140;

    // ------------Member----------------------
    /** 基层 */
    private NetworkModel mNetworkModel; // 网络模块
    protected FeedbackModel mFeedbackModel; // 反馈模块
    private UserModel mUserModel; // 用户信息模块

    private View mRootView;

    private View mFbImInfoView;

    private Context mContext;

    // 发送输入框
    private EditText mEditText;
    private ImageView mSendButton;

    // 图片，失败提示
    private Bitmap mDownloadFail;
    private Bitmap mDefBitmap;
    private BitmapsCache mBitmapsCache;

    // 上拉查看历史记录(上拉加载更多数据)
    private PullToRefreshView mPullToRefreshView;
    /**
     * Paging cursor for queries: null asks for the first page, and after each non-empty page it
     * holds the rid of mReplyInfos at index 0, the oldest loaded reply.
     */
    private String mStartId;

    private ListView mListView;
    private ReplyListAdapter mListAdapter;
    /**
     * Master reply list, oldest at index 0: history pages are inserted at the front and sent
     * replies are appended at the end.
     */
    private ArrayList<FeedbackReplyInfo> mReplyInfos;
    /**
     * Send times (rtime) of replies sent locally since the last non-empty page; they are used to
     * drop one copy per time when a page brings the same reply back.
     */
    private ArrayList<Long> mTempReplyInfos;
    /**
     * Snapshot the adapter reads; list position minus mImageCount indexes into it.
     */
    private ArrayList<FeedbackReplyInfo> mFormReplyInfos;
    /**
     * Number of feedback images, set when a successful page finds images; that many image rows
     * come before the reply rows.
     */
    private int mImageCount;
    /**
     * Index into mFormReplyInfos of the reply chosen for deletion; onRequestCallback reads it when
     * the delete request succeeds.
     */
    private int mPosition;

    private String mUserId;
    private int mLayout;

    private TextView mContentTv;
    private TextView mAppnameTv;
    private TextView mTimeTv;
    private TextView mVersionTv;

    /** 反馈数据信息 */
    protected FeedbackShowInfo mFeedbackShowInfo;

    /**
     * Feedback Info数据
     */
    private FeedbackInfo mFeedbackInfo;

    private String mLayoutFlag;

    String titleName;

    /**
     * The lists and the bitmap cache are created here, before onCreate, and mStartId starts as
     * null so the first query fetches the first page.
     */
    public FbIMFragment() {
        mReplyInfos = new ArrayList<FeedbackReplyInfo>();
        mTempReplyInfos = new ArrayList<Long>();
        mStartId = null;
        mBitmapsCache = new BitmapsCache();

        titleName = "";
        mFormReplyInfos = new ArrayList<FeedbackReplyInfo>();
    }
    
    /**
     * Builds a new fragment and stores the FeedbackInfo under "feedback" and the orientation under
     * FRAGMENT_ORIENTATION; onCreate reads the same keys back, so they must stay in step.
     */
    public FbIMFragment newInstance(FeedbackInfo data,String orientation) {
        FbIMFragment f = new FbIMFragment();

        Bundle args = new Bundle();
        args.putSerializable("feedback", data);
        args.putString(FRAGMENT_ORIENTATION, orientation);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the hosting activity; the model singletons and the layout choice below
        // depend on the fragment being attached.
        mContext = getActivity();
        // 初始化网络底层模块
        mNetworkModel = NetworkModel.getNetworkModel();
        mUserModel = UserModel.getInstance(mContext);
        mFeedbackModel = FeedbackModel.getInstance(mContext);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Images are scaled to at most half the screen in each direction, e.g. a 1080x1920 display
        // gives 540x960 for bitmapScaleForWindows.
        IMAGE_WIDTH = dm.widthPixels * 1 / 2;
        IMAGE_HEIGHT = dm.heightPixels * 1 / 2;
        mUserId = mUserModel.getUserId();
        // getArguments() must be set with a "feedback" entry, as newInstance does, or the fragment
        // has no FeedbackInfo to show.
        mFeedbackInfo = (FeedbackInfo) (getArguments().getSerializable("feedback"));
        mLayoutFlag =  getArguments().getString(FRAGMENT_ORIENTATION);
        if("vertical".equals(mLayoutFlag)){
        	mLayout = R.layout.fb_im_fragment;
        } else {
        	mLayout = R.layout.fb_im_fragment_land;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated, and findViews, setListeners and setViews are not
        // run.
        if (null != container) {
            LogUtil.log(getClass(), "进入我的反馈IM界面FbIMFragment  onCreateView");
            mRootView = inflater.inflate(mLayout, container, false);
            
            // The info header is inflated on its own; in portrait setViews adds it to the list as
            // a header, and it stays hidden until a query succeeds.
            mFbImInfoView = inflater.inflate(R.layout.fb_im_info, null);
            mFbImInfoView.setVisibility(View.GONE);
            findViews();
            setListeners();
            setViews();
            return mRootView;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Frees the cached scaled bitmaps and both placeholder bitmaps, and unregisters this
        // fragment from the feedback model.
        mBitmapsCache.destory();
        BitmapUtil.recycleBitmap(mDownloadFail);
        BitmapUtil.recycleBitmap(mDefBitmap);
        mFeedbackModel.removeRequestCallback(this);
        super.onDestroy();
    }

    private void findViews() {
        mEditText = (EditText) mRootView.findViewById(R.id.editor);
        mSendButton = (ImageView) mRootView.findViewById(R.id.btn_send);
        mPullToRefreshView = (PullToRefreshView) mRootView.findViewById(R.id.pull_refresh);
        mListView = (ListView) mRootView.findViewById(R.id.reply_list);
        // In portrait the feedback text views live in the separate header view; in landscape they
        // are part of the root layout.
        if("vertical".equals(mLayoutFlag)){
            findFbInfoView(mFbImInfoView);
        }else{
        	findFbInfoView(mRootView);
        }
    }

    private void findFbInfoView(View rootView) {
        mContentTv = (TextView) rootView.findViewById(R.id.feedback_content);
        mAppnameTv = (TextView) rootView.findViewById(R.id.feedback_appname);
        mTimeTv = (TextView) rootView.findViewById(R.id.feedback_time);
        mVersionTv = (TextView) rootView.findViewById(R.id.feedback_version);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        // Makes the too-long toast show once each time the text reaches the limit;
        // afterTextChanged clears it when the length drops below 140, so the next time it reaches
        // 140 the toast shows again.
        private boolean hasShow = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is enabled only for text that is not empty after trimming, so text
            // made only of spaces keeps it disabled.
            int contentLength = mEditText.getText().toString().trim().length();
            if (contentLength > 0) {
                mSendButton.setEnabled(true);
            } else {
                mSendButton.setEnabled(false);
            }
            if (mEditText.length() >= MAX_EDITTEXT_COUNT && !hasShow) {
                hasShow = true;
                Toast.makeText(mContext, R.string.fb_error_rp_texttolong, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mEditText.length() < MAX_EDITTEXT_COUNT) {
                hasShow = false;
            }
        }
    };

    private void setListeners() {
        mEditText.addTextChangedListener(mTextWatcher);
        mSendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyUtils.closeInputMethodWindow(mContext, v);
                // The trimmed text is used only for the empty check; the send at the confirmation
                // step reads the editor again without trimming.
                final String text = mEditText.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    DialogModel dm = new DialogModel(mContext);
                    
                    // The send happens only in onNotConfirmContinue; on cancel nothing is sent and
                    // the typed text stays in the editor.
                    dm.isConfirmFlowSubmit("isNoWarnFlowMyfeedbackIm", new DialogListener() {
                        @Override
                        public void onNotConfirmContinue() {
                            if (NetworkUtil.isNetAvailable(mContext)) {
                                sendInfoRequest(mEditText.getEditableText().toString());
                                // The editor is cleared and the button disabled right after
                                // sending, so the same text cannot be sent twice by tapping again.
                                mEditText.setText("");
                                mSendButton.setEnabled(false);
                            } else {
                                ToastUtil.showNotNet(mContext);
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    
                    });
                    
                } else {
                    mEditText.requestFocus();
                    mEditText.setError(mContext.getString(R.string.fb_input_reply));
                }
            }
        });
        // Load-more at the bottom is turned off and its footer removed; only the header pull is
        // used, and it loads older history.
        mPullToRefreshView.setPullLoadEnabled(false);
        mPullToRefreshView.removeFooterView();
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                onLoadMoreData();
            }
        });
    }

    private void setViews() {
        mSendButton.setEnabled(false);
        // 初始化反馈内容(Message Info数据)
        mFeedbackShowInfo = FeedbackUtil.generateFeedbackShowInfo(mContext, mFeedbackInfo);
        mContentTv.setText(mFeedbackShowInfo.fmsg);
        mAppnameTv.setText(mFeedbackShowInfo.appName);
        mTimeTv.setText(mFeedbackShowInfo.ftime);
        mVersionTv.setText(mFeedbackShowInfo.versionName);

        mListAdapter = new ReplyListAdapter();
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        if("vertical".equals(mLayoutFlag)){
            mListView.addHeaderView(mFbImInfoView);
        }
        mListView.setAdapter(mListAdapter);
        DialogModel dm = new DialogModel(mContext);
        // First load: once confirmed, the header texts switch to the history wording, and the
        // header refresh starts only when a network is available; cancel ends the refresh state.
        dm.isConfirmFlowSubmit("isNoWarnFlowMyfeedbackIm", new DialogListener() {
            @Override
            public void onNotConfirmContinue() {
                refreshHeaderTexts(false);
                if (NetworkUtil.isNetAvailable(mContext)) {
                    mPullToRefreshView.headerRefreshing();
                }
            }
            @Override
            public void onCancel() {
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        
        });
    }

    /**
     * 发送内容，刷新列表
     */
    private void sendInfoRequest(String editStr) {
        LogUtil.log(this.getClass(), "onClickSendBtn");
        // The reply is shown at once as SENDING; its rtime in milliseconds is the key used to find
        // this row again in the callbacks below and in mTempReplyInfos.
        final FeedbackReplyInfo info = new FeedbackReplyInfo();
        info.rmsg = editStr;
        info.rname = mUserModel.getUserName();
        info.ruserid = mUserModel.getUserId();
        info.rtime = System.currentTimeMillis();
        info.status = HttpStatus.SENDING;
        mReplyInfos.add(info);
        mTempReplyInfos.add(info.rtime);
        resetReplyList(MODE_SCROLL_BOTTOM);

        // The request carries the feedback id, the user's contact details from UserModel and the
        // same text, time and user as the shown row.
        ReplyFeedbackRequestPacket packet = new ReplyFeedbackRequestPacket();
        packet.feedbackid = mFeedbackInfo.fid;
        packet.email = mUserModel.getUserEmail();
        packet.phone = mUserModel.getUserPhone();
        packet.reply = info.rmsg;
        packet.time = info.rtime;
        packet.userid = info.ruserid;
        packet.userName = info.rname;

        mFeedbackModel.replyFeedback(packet, new ReplyFeedbackListener() {
            // The row object and its time are captured so the callback can find the row by rtime
            // even after history pages have moved it.
            final FeedbackReplyInfo nInfo = info;
            final long time = nInfo.rtime;

            @Override
            public void onRepliedFeedback(BaseReplyPacket packet) {
                LogUtil.log(this.getClass(), "onRepliedFeedback");
                // A ret of 0 means success: the matching row is marked SUCESS, its rid is set to
                // packet.msg so it can later be deleted, and the server is notified of the new
                // reply for this feedback.
                if (null != packet && packet.ret == 0) {
                    nInfo.status = HttpStatus.SUCESS;
                    for (int i = 0; i < mReplyInfos.size(); i++) {
                        FeedbackReplyInfo bean = mReplyInfos.get(i);
                        if (time == bean.rtime) {
                            mReplyInfos.set(i, nInfo);
                            mFeedbackModel.notifyUpdate();
                            // 同步服务器
                            mReplyInfos.get(i).rid = packet.msg;
                            requestSendMsgToRemote(mFeedbackInfo.fid, packet.msg);
                        }
                    }
                } else {
                    // Any other ret marks the row FAIL, which shows the error icon and offers
                    // resend and delete on long press.
                    nInfo.status = HttpStatus.FAIL;
                    for (int i = 0; i < mReplyInfos.size(); i++) {
                        FeedbackReplyInfo bean = mReplyInfos.get(i);
                        if (time == bean.rtime) {
                            mReplyInfos.set(i, nInfo);
                        }
                    }

                }
                resetReplyList(MODE_SCROLL_BOTTOM);
            }

            @Override
            public void onRepliedFail(BaseReplyPacket packet) {
                LogUtil.log(this.getClass(), "onRepliedFail");
                nInfo.status = HttpStatus.FAIL;
                for (int i = 0; i < mReplyInfos.size(); i++) {
                    FeedbackReplyInfo bean = mReplyInfos.get(i);
                    if (time == bean.rtime) {
                        mReplyInfos.set(i, nInfo);
                    }
                }
                resetReplyList(MODE_SCROLL_BOTTOM);
            }
        });
    }

    private QueryReplyListener mQueryReplyListener = new QueryReplyListener() {

        @Override
        public void onQueriedReply(QueryReplyReplyPacket packet) {
            LogUtil.log(this.getClass(), "onQueriedReply");
            // The refresh state is ended first so the header stops loading whether or not the page
            // is usable.
            mPullToRefreshView.onHeaderRefreshComplete();
            if (packet == null || packet.ret != 0) {
                Toast.makeText(mContext, R.string.fb_load_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The portrait info header becomes visible only after the first successful response.
            if("vertical".equals(mLayoutFlag)){
                mFbImInfoView.setVisibility(View.VISIBLE);
            }
            // 不能加载更多的时候关闭更多历史记录查看
            if (packet.next == 0) {
                mPullToRefreshView.setPullRefreshEnabled(false);
            }
            // On each successful page with images, the image rows are counted and each image gets
            // the local path dir/fid_N.jpg with N from 1, e.g. fid 42 with two images gives
            // 42_1.jpg and 42_2.jpg. Files already on disk are marked downloaded; other images are
            // downloaded at once only on Wi-Fi, and otherwise wait for a tap in onClickImage.
            if (mFeedbackInfo.images!=null&&mFeedbackInfo.images.size() > 0) {
                mImageCount = mFeedbackInfo.images == null ? 0 : mFeedbackInfo.images.size();
                mListAdapter.notifyDataSetChanged();

                String dir = FileUtils.getImageDirectory();
                if (!TextUtils.isEmpty(dir)) {
                    boolean isWifi = false;
                    if (NetworkUtil.isNetAvailable(mContext) && NetworkUtil.isWifi(mContext)) {
                        isWifi = true;
                    }
                    int i = 1;
                    for (ImageInfo info : mFeedbackInfo.images) {
                        info.path = dir + "/" + mFeedbackInfo.fid + "_" + (i++) + ".jpg";
                        File file = new File(info.path);
                        if (file.exists()) {
                            info.status = ImageInfo.STATUS_DOWNLOADED;
                        } else if (isWifi) {
                            info.status = ImageInfo.STATUS_DOWNLOADING;
                            mFeedbackModel.download(info.image, info.path, mDownloadFileListener);
                        }
                    }
                }
            }

            if (packet.replies != null && !packet.replies.isEmpty()) {
                // Only the first page (mStartId still null) switches the header to the history
                // wording.
                if (mStartId == null) {
                    refreshHeaderTexts(false);
                }
                // Each reply is inserted at index 0, so the page's last element ends up first and
                // the page order is reversed in front of the rows already loaded.
                for (FeedbackReplyInfo info : packet.replies) {
                    mReplyInfos.add(0, info);
                }
                // For each locally sent rtime, the first row with that time in list order is
                // removed, and the time is dropped so the other copy stays. For example, with a
                // local send at 1000 and a page that holds rtime 1000, the copy from the page,
                // which comes first, is removed and the local row is kept.
                Iterator<FeedbackReplyInfo> iterator = mReplyInfos.iterator();
                while (iterator.hasNext()) {
                    FeedbackReplyInfo info = iterator.next();
                    if (mTempReplyInfos.contains(info.rtime)) {
                        iterator.remove();
                        mTempReplyInfos.remove(info.rtime);
                    }
                }
                resetReplyList(MODE_NO_SCROLL);
                // The temp list is cleared, so later pages are checked only against replies sent
                // after this page.
                mTempReplyInfos.clear();
                // The oldest row's rid becomes the cursor for the next pull.
                mStartId = mReplyInfos.get(0).rid;
            } else if (packet.next == 0) {
                // The "no reply" toast shows only when the page is empty and there are no more
                // pages.
                ToastUtil.show(mContext, R.string.fb_no_reply);
            }
            
            // Always-scroll transcript mode is set through a posted message, so it takes effect on
            // a later message-loop pass, after this data change; after that, later data changes
            // keep the list at its end.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            };
            handler.sendEmptyMessage(0);
        }
    };

    private void onLoadMoreData() {
        LogUtil.log(this.getClass(), "onLoadMoreData");
        // Without a network nothing is queried, and the refresh state is ended at once so the
        // header does not keep loading.
        if (NetworkUtil.isNetAvailable(mContext)) {
            requestQueryPage(mStartId);
        } else {
            ToastUtil.showNotNet(mContext);
            mPullToRefreshView.onHeaderRefreshComplete();
        }
    }

    /**
     * Decodes a downloaded image scaled to IMAGE_WIDTH x IMAGE_HEIGHT. A null result, or one 1
     * pixel wide or high or smaller, is replaced by the shared failure placeholder, which is
     * decoded once and recycled in onDestroy.
     */
    private BitmapsCache.CreateBitmapMethod mCreateBitmapMethodListener = new CreateBitmapMethod() {

        @Override
        public Bitmap createBitmap(String url) {
            Bitmap ret = BitmapUtil.bitmapScaleForWindows(url, IMAGE_WIDTH, IMAGE_HEIGHT);
            if (ret == null || ret.getWidth() <= 1 || ret.getHeight() <= 1) {
                if (mDownloadFail == null) {
                    mDownloadFail = BitmapFactory.decodeResource(getResources(), R.drawable.fb_download_fail);
                }
                ret = mDownloadFail;
            }
            return ret;
        }

    };

    /**
     * Finds the first feedback image whose image value equals the reported string, sets it to
     * downloaded or failed, and refreshes the list; if none match, nothing changes.
     */
    private DownloadRequest.DownloadFileListener mDownloadFileListener = new DownloadRequest.DownloadFileListener() {
        @Override
        public void onDownload(boolean success, String local) {
            for (ImageInfo info : mFeedbackInfo.images) {
                if (info.image.equals(local)) {
                    if (success) {
                        info.status = ImageInfo.STATUS_DOWNLOADED;
                    } else {
                        info.status = ImageInfo.STATUS_DOWNLOAD_FAIL;
                    }
                    mListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Picks the bitmap by status: downloaded images are decoded through the cache from their local
     * path, failed ones get the failure placeholder, and any other status gets the default
     * placeholder, each placeholder decoded on first use.
     */
    private Bitmap getFeedbackImgBitmap(ImageInfo info) {
        Bitmap bitmap;
        if (info.status == ImageInfo.STATUS_DOWNLOADED) {
            bitmap = mBitmapsCache.getBitmap(info.path, mCreateBitmapMethodListener);
        } else if (info.status == ImageInfo.STATUS_DOWNLOAD_FAIL) {
            if (mDownloadFail == null) {
                mDownloadFail = BitmapFactory.decodeResource(getResources(), R.drawable.fb_download_fail);
            }
            bitmap = mDownloadFail;
        } else {
            if (mDefBitmap == null) {
                mDefBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fb_def_image);
            }
            bitmap = mDefBitmap;
        }
        return bitmap;
    }

    /**
     * Maps list positions to rows: positions below mImageCount are images and the rest are replies
     * offset by mImageCount. For example, with 2 images and 3 replies getCount is 5 and position 3
     * maps to mFormReplyInfos.get(1).
     */
    private class ReplyListAdapter extends BaseAdapter {
        private final int TYPE_IN = 0;
        private final int TYPE_OUT = 1;
        private final int TYPE_IMAGE = 2;

        private class ViewHolder {
            TextView nameTimeView;
            TextView textView;
            ImageView imageView;
            ProgressBar progress;
            ImageView outImgView;
        }

        @Override
        public int getCount() {
            return mImageCount > 0 ? mFormReplyInfos.size() + mImageCount : mFormReplyInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // For image rows the whole image list is returned; getView then picks the image with
            // the position itself.
            return mImageCount > 0 && position < mImageCount ? mFeedbackInfo.images
                    : mImageCount > 0 ? mFormReplyInfos.get(position - mImageCount) : mFormReplyInfos
                            .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            if (mImageCount > 0 && position < mImageCount) {
                type = TYPE_IMAGE;
            } else {
                FeedbackReplyInfo info = (FeedbackReplyInfo) getItem(position);
                // Replies whose ruserid equals the current user's id use the outgoing layout, all
                // others the incoming one; ruserid must not be null here.
                type = info.ruserid.equals(mUserId) ? TYPE_OUT : TYPE_IN;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Three view types keep recycled rows from being reused with the wrong layout, since
            // each type inflates a different item layout.
            return 3;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final Object item = getItem(position);
            int type = getItemViewType(position);
            ViewHolder viewHolder = null;
            // A new row inflates the layout for its type and keeps its child views in a ViewHolder
            // tag; a recycled row reuses the holder.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                if (type == TYPE_IMAGE) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.fb_item_image, null);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                    viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                    viewHolder.nameTimeView = (TextView) convertView.findViewById(R.id.nametime);
                } else if (type == TYPE_OUT) {
                    convertView = LinearLayout.inflate(mContext, R.layout.fb_item_outgoing,
                            null);
                    viewHolder.nameTimeView = (TextView) convertView.findViewById(R.id.nametime);
                    viewHolder.outImgView = (ImageView) convertView.findViewById(R.id.out_img_view);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.outgoing);
                } else {
                    convertView = LinearLayout.inflate(mContext, R.layout.fb_item_incoming,
                            null);
                    viewHolder.nameTimeView = (TextView) convertView.findViewById(R.id.nametime);
                    viewHolder.textView = (TextView) convertView.findViewById(R.id.incoming);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (type == TYPE_IMAGE) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageInfo> images = (ArrayList<ImageInfo>) item;
                // Image rows start at position 0, so the position is also the index into the image
                // list.
                final ImageInfo info = images.get(position);
                if (info != null) {
                    viewHolder.imageView.setImageBitmap(getFeedbackImgBitmap(info));
                    if (1 == info.status) {
                        viewHolder.progress.setVisibility(View.VISIBLE);
                    } else if (viewHolder.progress != null) {
                        viewHolder.progress.setVisibility(View.GONE);
                    }
                    viewHolder.imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickImage(info);
                        }
                    });
                } else {
                    if (mDownloadFail == null) {
                        mDownloadFail = BitmapFactory.decodeResource(getResources(), R.drawable.fb_download_fail);
                    }
                    viewHolder.imageView.setImageBitmap(mDownloadFail);
                    viewHolder.progress.setVisibility(View.GONE);
                }
                // Image rows are stamped with the time of the original feedback.
                viewHolder.nameTimeView.setText(DateUtil.getDateString(mFeedbackInfo.ftime));
            } else if (type == TYPE_OUT) {
                final FeedbackReplyInfo replyInfo = (FeedbackReplyInfo) item;
                // The status decides the row: failed shows the error icon and hides the time,
                // sending shows the sending text, and sent shows the send time. The long-press
                // handler is set again on each bind because recycled rows may have held another
                // reply.
                if (HttpStatus.FAIL == replyInfo.status) {
                    setLongClickDialog(position, convertView, replyInfo, HttpStatus.FAIL);
                    viewHolder.outImgView.setVisibility(View.VISIBLE);
                    viewHolder.nameTimeView.setVisibility(View.GONE);
                } else if (HttpStatus.SENDING == replyInfo.status) {
                    setLongClickDialog(position, convertView, replyInfo, HttpStatus.SENDING);
                    viewHolder.nameTimeView.setVisibility(View.VISIBLE);
                    viewHolder.nameTimeView.setText(getString(R.string.fb_sending));
                    viewHolder.outImgView.setVisibility(View.GONE);
                } else {
                    setLongClickDialog(position, convertView, replyInfo, HttpStatus.SUCESS);
                    viewHolder.nameTimeView.setVisibility(View.VISIBLE);
                    viewHolder.nameTimeView.setText(DateUtil.getDateString(replyInfo.rtime));
                    viewHolder.outImgView.setVisibility(View.GONE);
                }
                viewHolder.textView.setText(replyInfo.rmsg);
            } else {
                FeedbackReplyInfo replyInfo = (FeedbackReplyInfo) item;
                // Incoming rows show the display name from FeedbackUtil.getName and the time on
                // two lines.
                viewHolder.nameTimeView.setText(FeedbackUtil.getName(
                        mContext, replyInfo.rname,
                        replyInfo.ruserid, replyInfo.rusertype)
                        + "\n" + DateUtil.getDateString(replyInfo.rtime));
                viewHolder.textView.setText(replyInfo.rmsg);
            }

            return convertView;
        }

        /**
         * Long press does nothing for a reply still sending. A sent reply offers only delete,
         * while a failed one offers resend as item 0 and delete as item 1. After the confirmation
         * step, resend removes the row from all three lists and sends the same text again with a
         * new rtime, and delete sends the server request and stores the row index; the row is
         * removed only in onRequestCallback.
         */
        private void setLongClickDialog(final int position,View convertView ,
                final FeedbackReplyInfo replyInfo,final HttpStatus status) {
            convertView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if(HttpStatus.SENDING == status){
                        return false;
                    }
                    AlertDialog.Builder builder = new DialogModel(mContext).getDialogBuilder();
                    builder.setTitle(R.string.fb_option);
                    String[] items = null;
                    if (HttpStatus.SUCESS == status) {
                        items = new String[] { getString(R.string.fb_delete) };
                    } else {
                        items = new String[] { getString(R.string.fb_resend),
                                getString(R.string.fb_delete) };
                    }
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            new DialogModel(mContext).isConfirmFlowSubmit("isNoWarnFlowIMLong", new DialogListener() {
                                @Override
                                public void onNotConfirmContinue() {
                                    if (which == 0 && HttpStatus.SUCESS != status) {
                                        mReplyInfos.remove(replyInfo);
                                        mTempReplyInfos.remove(Long.valueOf(replyInfo.rtime));
                                        mFormReplyInfos.remove(replyInfo);
                                        sendInfoRequest(replyInfo.rmsg);
                                    } else {
                                        requestDeleteReplyInfo(replyInfo.rid);
                                        mPosition = position - mImageCount;
                                    }
                                }
                                @Override
                                public void onCancel() {
                                }
                            });
                            
                        }
                    });
                    builder.show();
                    return false;
                }
            });
        }

    }

    /**
     * 当显示的内容不同时变化Loading showing 文字提示
     */
    private void refreshHeaderTexts(boolean reset) {
        // true restores the view's default header texts; false sets the history-loading wording,
        // the only form used in the shown code.
        if (reset) {
            mPullToRefreshView.setDefaultHeaderTexts();
        } else {
            mPullToRefreshView.setHeaderTexts(mContext.getString(R.string.fb_pull_load),
                    mContext.getString(R.string.fb_release_load),
                    mContext.getString(R.string.fb_loading), null);
        }
    }

    /**
     * 重置列表显示(回复列表末尾或者向上拉滚动到中间的位置)
     */
    private void resetReplyList(int mode) {
        // Rebuilds the adapter snapshot from mReplyInfos, so any change to mReplyInfos shows only
        // after this call.
        mFormReplyInfos.clear();
        if (null != mReplyInfos && !mReplyInfos.isEmpty()) {
            mFormReplyInfos.addAll(mReplyInfos);
        }
        // MODE_SCROLL_BOTTOM also scrolls the list toward its end after the refresh.
        if (mode == MODE_SCROLL_BOTTOM) {
            mListAdapter.notifyDataSetChanged();

            mListView.smoothScrollToPosition(mListView.getBottom());
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping an image does nothing while it downloads and opens a full view of the local file
     * once downloaded. In any other state, after the confirmation step, it is marked downloading
     * and the list refreshed before the download starts, so the spinner shows at once.
     */
    public void onClickImage(final ImageInfo info) {
        LogUtil.log(this.getClass(), "onClickImage");
        if (info.status == ImageInfo.STATUS_DOWNLOADING) {
        } else if (info.status == ImageInfo.STATUS_DOWNLOADED) {
           ImageDialog imageDialog = new ImageDialog(getActivity(),info.path);
           imageDialog.show();
        } else {//点击从服务器获取
            DialogModel dm = new DialogModel(mContext);

            dm.isConfirmFlowSubmit("isNoWarnFlowMyfeedback", new DialogListener() {
                @Override
                public void onNotConfirmContinue() {
                        info.status = ImageInfo.STATUS_DOWNLOADING;
                        mListAdapter.notifyDataSetChanged();

                        mFeedbackModel.download(info.image, info.path, mDownloadFileListener);
                }
                @Override
                public void onCancel() {
                }

            });
        }
    }

    // 数据通讯----------------------------------------
    /** 发送内容通知服务器 */
    private void requestSendMsgToRemote(String msgid, String replyid) {
        // Tells the server about the new reply with the feedback id as messageId; the result goes
        // to onRequestCallback, which only logs success.
        String url = NetworkConfig.getUrl(mContext, NetworkConfig.NewReply_Notify_URL);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("messageId", msgid));
        params.add(new BasicNameValuePair("replyId", replyid));
        mNetworkModel.sendPostRequest(params, url, this);
    }

    /** 上拉当前列表 */
    private void requestQueryPage(String startId) {
        // A null startId asks for the first page; otherwise older replies before that id are asked
        // for.
        QueryReplyRequestPacket packet = new QueryReplyRequestPacket();
        packet.feedbackid = mFeedbackInfo.fid;
        packet.startId = startId;
        mFeedbackModel.queryReply(packet, mQueryReplyListener);
    }

    /** 删除并且同步服务器 */
    private void requestDeleteReplyInfo(String msgid) {
        // Asks the server to hide the reply with the given id; the local row is removed only when
        // onRequestCallback sees success.
        String url = NetworkConfig.getUrl(mContext, NetworkConfig.REPLYINFO_DELETE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("messageID", msgid));
        params.add(new BasicNameValuePair("type", "hide"));
        mNetworkModel.sendPostRequest(params, url, this);
    }

    @Override
    public void onRequestCallback(Integer ret, String request, String response) {
        // ret codes -1 and -2 show the load-fail toast, -3 is ignored, and 0 is success; ret is
        // unboxed here, so it must not be null.
        if (ret == -2) {
            Toast.makeText(mContext, R.string.fb_load_fail, Toast.LENGTH_SHORT).show();
        } else if (ret == -1) {
            Toast.makeText(mContext, R.string.fb_load_fail, Toast.LENGTH_SHORT).show();
        } else if (ret == -3) {

        } else if (ret == 0) {
            // A successful request is taken as a delete when its URL matches the delete URL, and
            // any other success as the new-reply notice. On delete, the row at mPosition is
            // removed from all three lists; any exception, such as a stale index, is logged, and
            // the list is refreshed anyway.
            if (request.equalsIgnoreCase(NetworkConfig.getUrl(mContext, NetworkConfig.REPLYINFO_DELETE))) {
                try {
                    FeedbackReplyInfo replyInfo = mFormReplyInfos.get(mPosition);
                    mReplyInfos.remove(replyInfo);
                    mTempReplyInfos.remove(Long.valueOf(replyInfo.rtime));
                    mFormReplyInfos.remove(mPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(getClass(), "mFormReplyInfos.get(mPosition) ", e);
                }
                mListAdapter.notifyDataSetChanged();
            } else {
                LogUtil.log(this.getClass(), "NewReply Notify Success");
            }
        }
    }
}
