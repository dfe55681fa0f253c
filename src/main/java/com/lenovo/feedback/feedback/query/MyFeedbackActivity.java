/*
 * Shows the user's submitted feedback topics in a pull-to-refresh list, filled first from a shared
 * JSON file or the local store and then from server queries paged by the last topic id. Pulling
 * down calls queryPage(null), while pulling up calls queryNextPage, which reads the next local
 * page and queries the server only when that page is empty. Results collect in mFeedbackInfos and
 * are copied by refreshFeedbackList into mFormFeedbackInfos, which the adapter reads. When the
 * layout has the detail frame, picking a topic puts an FbIMFragment in it; otherwise
 * FeedbackIMActivity opens. Long-press offers delete, which posts a hide request answered in
 * onRequestCallback, or share, which merges the topic's images into one picture.
 */
package com.lenovo.feedback.feedback.query;

import com.lenovo.feedback.constant.NetworkConfig;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.FeedbackConfig;
import com.lenovo.feedback.constant.FeedbackEntry;
import com.lenovo.feedback.db.DbHelper;
import com.lenovo.feedback.feedback.BugType;
import com.lenovo.feedback.feedback.FeedbackModel;
import com.lenovo.feedback.feedback.FeedbackUtil;
import com.lenovo.feedback.feedback.im.FbIMFragment;
import com.lenovo.feedback.feedback.im.FeedbackIMActivity;
import com.lenovo.feedback.model.DialogModel;
import com.lenovo.feedback.network.IRequestCallbackListener;
import com.lenovo.feedback.network.NetworkModel;
import com.lenovo.feedback.network.feedback.DownloadRequest;
import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.network.feedback.ImageInfo;
import com.lenovo.feedback.network.feedback.QueryFeedbackRequest;
import com.lenovo.feedback.setting.UserModel;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.DateUtil;
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.KeyValueUtil;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.MyUtils;
import com.lenovo.feedback.util.NetworkUtil;
import com.lenovo.feedback.util.SharedUtils;
import com.lenovo.feedback.util.ToastUtil;
import com.lenovo.feedback.util.avatar.AvatarApi;
import com.lenovo.ideafriend.R;
import com.lenovo.pulltorefresh.PullToRefreshView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings({ "deprecation", "rawtypes" })
public class MyFeedbackActivity extends BaseActivity implements
		IRequestCallbackListener {

	// Hidden when the screen is entered as an independent application, shown otherwise.
	private View mActionBarDivider;
	public static final int MSG_DELETETOPIC = 1;
	private ListView listView;// 显示反馈列表
	private FeedbackListAdapter mListAdapter;
	// Fid of the last topic in mFeedbackInfos, or null when that list is empty; sent as the paging
	// start id for the next server query.
	private String mStartId;
	// Source list for item clicks, sharing and paging offsets; the adapter never reads it
	// directly.
	private ArrayList<FeedbackInfo> mFeedbackInfos = new ArrayList<FeedbackInfo>();// 反馈列表数据
	// Copy rebuilt by refreshFeedbackList; adapter positions and the delete flow index this list.
	private ArrayList<FeedbackInfo> mFormFeedbackInfos = new ArrayList<FeedbackInfo>();// 被显示的反馈数据数据列表，

	private TextView mEmptyTv;// 没有反馈时显示的提示

	private ProgressDialog mProgressDialog;
	private NetworkModel mNetworkModel;
	private FeedbackModel mFeedbackModel;
	// Adapter position of the topic being deleted, read back in onRequestCallback.
	private int mPosition;
	private PullToRefreshView mPullToRefreshView;
	// Present only in layouts with a detail pane; null means single-pane mode, and that null check
	// decides the behaviour in many places below.
	private FrameLayout mFbImLyt;
	String mPkgName;// 过滤条件
	private BugType mBugType;
	// Set by initExtras from the "entry" extra and read by setViews and onCreateOptionsMenu.
	public boolean IS_ENTRY_ABOUT = false;
	public boolean IS_ENTRY_INDEPENDENT_APP = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DbHelper.init(this);
		// The theme extra is stored before configTheme, and setContentView follows so the layout
		// inflates under that theme.
		FeedbackConfig.sTheme = getIntent().getStringExtra("theme");
		super.configTheme();
		setContentView(R.layout.fb_activity_myfeedback);
		super.configActionBar();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 弹出键盘时调整布局大小
		LogUtil.log(getClass(), "进入我的反馈界面MyFeedbackActivity");
		mFeedbackModel = FeedbackModel.getInstance(this);
		mNetworkModel = NetworkModel.getNetworkModel();
		// Order matters: the entry flags from initExtras are read by setViews, and listeners can
		// only attach after findViews has looked up the views.
		initExtras();
		findViews();
		setListeners();
		setViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.log(getClass(), "进入我的反馈界面onNewIntent");
		// Reloads everything when a topic was committed or the login state changed; otherwise only
		// the highlighted row in the list is cleared.
		if (mFeedbackModel.isCommit() || mFeedbackModel.isLoginStatChange()) {
			prepareComplete();
		} else {
			if (mListAdapter != null) {
				mListAdapter.setMySelection(-1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initExtras() {
		super.initExtras();
		// 筛选条件
		mPkgName = KeyValueUtil.getStringExtra(getIntent(), "pkgname");
		String mEntry = getIntent().getStringExtra("entry");
		mBugType = (BugType) KeyValueUtil.getSerializableExtra(getIntent(),
				"bugType");

		// The FeedbackEntry flags are static, so they outlive this instance; onDestroy resets the
		// long-press flag again.
		if ("notificationcenter_long".equals(mEntry)) {
			FeedbackEntry.IS_ENTRY_NOTIFICATION_CENTER_LONG = true;
			FeedbackEntry.IS_ENTRY_NOTIFICATION_CENTER = false;
		} else if ("about".equals(mEntry)) {
			IS_ENTRY_ABOUT = true;
		} else if ("independent_application".equals(mEntry)) {
			IS_ENTRY_INDEPENDENT_APP = true;
		}
	}

	@Override
	protected void findViews() {
		super.findViews();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh);
		listView = (ListView) findViewById(R.id.myFeedbackListView);
		mActionBarDivider = findViewById(R.id.fbActionBarDivider);
		mFbImLyt = (FrameLayout) findViewById(R.id.fb_im_detail_lyt);
		mEmptyTv = (TextView) findViewById(R.id.emptyTv);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// 下拉刷新数据
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						LogUtil.log(getClass(), "onRefreshData");
						if (NetworkUtil.isNetAvailable(MyFeedbackActivity.this)) {
							// DialogModel may first ask about data usage, depending on the stored
							// "no warning" preference; continuing loads the first server page,
							// cancelling just ends the header animation.
							new DialogModel(mContext)
									.isConfirmFlowSubmit("isNoWarnFlowMyfeedback",// 根据“无需提示”决定是否弹框提示
											new DialogModel.DialogListener() {

												@Override
												public void onNotConfirmContinue() {
													queryPage(null);
												}

												@Override
												public void onCancel() {
													mPullToRefreshView
													.onHeaderRefreshComplete();
												}
											});
						} else {
							// Without network the header animation is stopped here, otherwise it
							// would keep spinning with no request pending.
							ToastUtil.showNotNet(MyFeedbackActivity.this);
							mPullToRefreshView.onHeaderRefreshComplete();
						}
					}
				});

		// 上拉加载更多数据
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						LogUtil.log(getClass(), "onLoadMoreData");
						if (NetworkUtil.isNetAvailable(MyFeedbackActivity.this)) {
							new DialogModel(mContext)
									.isConfirmFlowSubmit("isNoWarnFlowMyfeedback",// 根据“无需提示”决定是否弹框提示
											new DialogModel.DialogListener() {

												@Override
												public void onNotConfirmContinue() {
													// Loads the next page, local data first and the
													// server only if no local page is left.
													queryNextPage();
												}

												@Override
												public void onCancel() {
													mPullToRefreshView
													.onFooterRefreshComplete();
												}
											});
						} else {
							ToastUtil.showNotNet(MyFeedbackActivity.this);
							mPullToRefreshView.onFooterRefreshComplete();
						}

					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.log(getClass(), "onClickFeedbackItem:" + position);
				try {
					// After each refresh mFeedbackInfos holds the same items in the same order as
					// the adapter list, so the clicked position maps directly.
					FeedbackInfo info = mFeedbackInfos.get(position);
					// Two-pane mode shows the topic in the side frame and highlights the row;
					// single-pane mode opens the topic in its own activity.
					if (mFbImLyt != null) {
						MyUtils.closeInputMethodWindow(mContext, view);
						// 标记现在选中的对话，和对话变成被选中状态
						mListAdapter.setMySelection(position);
						// 显示对话详情
						addViewFeedbackIMActivity(info);
					} else {
						Intent intent = new Intent(MyFeedbackActivity.this,
								FeedbackIMActivity.class);
						intent.putExtra("feedback", info);
						startActivity(intent);
					}
					// Clears the red "updated" dot once the topic has been opened and redraws the
					// list so the dot disappears.
					if (mFeedbackModel.isTopicUpdate(info.fid)) {
						// 如果是更新的信息则在浏览后删除红点
						mFeedbackModel.removeUpdateTopic(info.fid);
						// 重新刷新列表信息
						refreshFeedbackList(mFeedbackInfos);
					}
				} catch (Exception e) {
					// Any exception in the click handling is logged and the click is otherwise
					// ignored.
					LogUtil.error(getClass(), "onClickFeedbackItem", e);
				}
			}
		});
		listView.setOnItemLongClickListener(mTopicLongClickListener);
		listView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			/*
			 * 失去焦点时通过反射清除列表的选中项
			 */
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss every declared ListView method named setSelectionInt is called
				// through reflection with -1 to drop the selected row; reflection failures are
				// only printed.
				if (!hasFocus) {
					try {
						Class c = Class.forName("android.widget.ListView");
						Method[] flds = c.getDeclaredMethods();
						for (Method f : flds) {
							if ("setSelectionInt".equals(f.getName())) {
								f.setAccessible(true);
								f.invoke(v, -1);
							}
						}
						v.setFocusable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void setViews() {
		super.setViews();
		setTitle(R.string.fb_my_feedback);
		// The action bar items depend on how the screen was entered: the long-press entry hides
		// the back button, the about entry keeps it.
		if (FeedbackEntry.IS_ENTRY_NOTIFICATION_CENTER_LONG) {
			showMyInformation();
			showAddFeedback();
			hideBackButton();
		} else if (IS_ENTRY_ABOUT) {
			showMyInformation();
			showAddFeedback();
			showBackButton();
		} else {
			showBackButton();
		}

		// The adapter must exist before prepareComplete, because refreshFeedbackList calls
		// notifyDataSetChanged on it.
		mListAdapter = new FeedbackListAdapter();
		listView.setAdapter(mListAdapter);

		prepareComplete();

		if (IS_ENTRY_INDEPENDENT_APP) {
			mActionBarDivider.setVisibility(View.GONE);
		} else {
			mActionBarDivider.setVisibility(View.VISIBLE);
		}
	}

	// Reloads from scratch: clears the list, shows the first local page, then either starts a
	// server refresh or, in two-pane mode, opens the first topic.
	private void prepareComplete() {
		mFeedbackInfos.clear();
		getLocalData(0);
		refreshFeedbackList(mFeedbackInfos);
		// 如果提交过话题、本地没有数据或者登录状态有变化，则刷新列表信息
		boolean isRefresh = false;
		// A server refresh is needed when a topic was committed, the local page is empty, or the
		// login state changed. Example: nothing committed, 3 local topics, login unchanged, so no
		// refresh and topic 0 is shown.
		if (!mFeedbackModel.isCommit() && !mFeedbackInfos.isEmpty()) {
			if (mFeedbackModel.isLoginStatChange()) {
				isRefresh = true;
			}
		} else {
			isRefresh = true;
		}
		if (isRefresh) {
			mPullToRefreshView.headerRefreshing();
		} else {
			if (mFbImLyt != null) {
				if (!mFeedbackInfos.isEmpty()) {
					FeedbackEntry.IS_MY_FEEDBACK_PAD = true;
					FeedbackInfo info = mFeedbackInfos.get(0);
					mListAdapter.setMySelection(0);// 默认选中第一个对话
					addViewFeedbackIMActivity(info);
				}
			}
		}
	}

	/**
	 * 显示选中对话详情
	 * 
	 * @param info
	 *            the topic info
	 * 
	 */
	private void addViewFeedbackIMActivity(final FeedbackInfo info) {
		// replace swaps out any detail fragment already in the frame, so only one topic is shown
		// at a time.
		FbIMFragment details = new FbIMFragment().newInstance(info,
				"vertical");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fb_im_detail_lyt, details);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only for the long-press notification entry and the about entry.
		if (FeedbackEntry.IS_ENTRY_NOTIFICATION_CENTER_LONG
				|| IS_ENTRY_ABOUT) {
			getMenuInflater().inflate(R.menu.fb_my_feedbacks, menu);
			return true;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static entry flag and detaches the query listener so later responses no
		// longer reach this finished activity.
		FeedbackEntry.IS_ENTRY_NOTIFICATION_CENTER_LONG = false;
		mFeedbackModel.removeRequestCallback(
				mQueryFeedbackListener);
	}

	// 获取本地数据：优先从共享文件中按offset分页读取，否则调用FeedbackModel.getLocalData读取
	private boolean getLocalData(int offset) {
		// Returns true when no new topics were added. Example: shared file holds 25 topics, page
		// count 10, offset 20 gives end 30, so subList(20, 25) adds 5; offset 25 falls back to
		// FeedbackModel.getLocalData.
		boolean isEmpty = true;
		List<FeedbackInfo> infos = new ArrayList<FeedbackInfo>();
		try {
			List<FeedbackInfo> feedbacks = mFeedbackModel.parseFeedbackMessages(".fb_message.json");

			int sizeFromSdCard = feedbacks.size();
			if (feedbacks.isEmpty() || offset >= sizeFromSdCard) {
				LogUtil.log(getClass(), "共享文件我的反馈为空，offset：" + offset);
				infos = mFeedbackModel.getLocalData(offset, true);
			} else {
				LogUtil.log(getClass(), "共享文件我的反馈不为空，offset：" + +offset);
				int end = offset
						+ AvatarApi.getInstance(mContext)
								.getOneTopicPageCount();
				infos = feedbacks.subList(offset, sizeFromSdCard < end ? sizeFromSdCard
						: end);
			}
		} catch (Exception e) {
			// If parsing fails, infos stays the empty list, so the method reports no new data.
			LogUtil.error(getClass(), "获取本地数据异常！", e);
		}

		// 读取反馈列表数据
		if (null != infos && !infos.isEmpty()) {
			isEmpty = false;
		}

		if (!isEmpty) {
			mFeedbackInfos.addAll(infos);
		}
		// mStartId always tracks the last loaded topic, whether or not this call added anything.
		if (mFeedbackInfos.isEmpty()) {
			mStartId = null;
		} else {
			int size = mFeedbackInfos.size();
			mStartId = mFeedbackInfos.get(size - 1).fid;
		}
		return isEmpty;
	}

	private void queryNextPage() {
		LogUtil.log(getClass(), "queryNextPage");
		// The current list size is the offset of the next local page; the server is asked only
		// once local data runs out, starting after mStartId.
		if (getLocalData(mFeedbackInfos.size())) {
			queryPage(mStartId);
		} else {
			refreshFeedbackList(mFeedbackInfos);
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	// 向云端请求数据
	private void queryPage(String startId) {
		// A null startId means the first page, so the empty hint is hidden and the list is shown
		// so the refresh header stays visible.
		if (null == startId) {
			mEmptyTv.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			LogUtil.log(getClass(), "queryPage, startId:null");
		} else {
			LogUtil.log(getClass(), "queryPage, startId:" + startId);
		}
		QueryFeedbackRequest.ReqQueryFeedback packet = new QueryFeedbackRequest.ReqQueryFeedback();
		packet.startId = startId;
		packet.userid = UserModel.getInstance(this).getUserId();

		// The package and bug-type filters from the intent extras are sent only when they are
		// present.
		if (!TextUtils.isEmpty(mPkgName)) {
			packet.pkgName = mPkgName;
		}
		if (mBugType != null) {
			packet.type = mBugType.type;
		}
		// 是我的反馈的请求
		packet.from = "myfeedback";
		mFeedbackModel.queryFeedback(packet,
				mQueryFeedbackListener);
	}

	QueryFeedbackRequest.QueryFeedbackListener mQueryFeedbackListener = new QueryFeedbackRequest.QueryFeedbackListener() {
		@Override
		public void onQueriedFeedback(QueryFeedbackRequest.RspQueryFeedback packet) {
			LogUtil.log(getClass(), "onQueriedFeedback");
			// A ret of 0 marks a successful answer; a null packet or any other ret shows the
			// load-failure toast.
			if (packet != null && packet.ret == 0) {
				// 云端是否还有数据
				if (packet.next == 0) {
					mPullToRefreshView.setPullLoadEnabled(false);
				} else {
					mPullToRefreshView.setPullLoadEnabled(true);
				}
				// 云端查询的数据不为空
				if (packet.feedbacks != null && !packet.feedbacks.isEmpty()) {
					// 如果刷新列表就先清空
					if (mPullToRefreshView.isRefreshing()) {
						mFeedbackInfos.clear();
					}
					mFeedbackInfos.addAll(packet.feedbacks);
					refreshFeedbackList(mFeedbackInfos);
				}

				// 判断mFeedbackInfos是否为空，空：给出提示，不为空：设置mStartId为最后一个话题的话题ID
				if (mFeedbackInfos.isEmpty()) {
					mStartId = null;
					mEmptyTv.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				} else {
					mStartId = mFeedbackInfos.get(mFeedbackInfos
							.size() - 1).fid;
					mEmptyTv.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}

				// In two-pane mode the first topic is selected and shown after every successful
				// answer.
				if (mFbImLyt != null && !mFeedbackInfos.isEmpty()) {// 默认选中第一个对话
					FeedbackEntry.IS_MY_FEEDBACK_PAD = true;
					FeedbackInfo info = mFeedbackInfos.get(0);
					mListAdapter.setMySelection(0);
					addViewFeedbackIMActivity(info);
				}
			} else {
				Toast.makeText(mContext, R.string.fb_load_fail,
						Toast.LENGTH_SHORT).show();
			}

			// Ends whichever animation started this query, the header or the footer one.
			if (mPullToRefreshView.isRefreshing()) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};

	/**
	 * 刷新数据
	 */
	public void refreshFeedbackList(ArrayList<FeedbackInfo> list) {
		// The copy keeps the adapter's list separate from the list that is being loaded, so the
		// adapter only sees new data when this method runs.
		mFormFeedbackInfos.clear(); // 清空原有数据
		if (list != null && list.size() > 0) {
			mFormFeedbackInfos.addAll(list);
		}

		// With no topics the empty hint replaces the list.
		if (mFormFeedbackInfos.isEmpty()) {
			mEmptyTv.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
		} else {
			mEmptyTv.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
		}

		mListAdapter.notifyDataSetChanged();
		if (mFormFeedbackInfos.isEmpty()) {
			// With an empty list the "last updated" label is reset from time 0.
			mPullToRefreshView.setLastUpdated(DateUtil.formatDate(0L));
		}
	}

	/**
	 * 长按弹出对话框：1.删除话题；2.分享话题
	 */
	private AdapterView.OnItemLongClickListener mTopicLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The position is captured in a final local so the dialog callbacks can use it later.
			final int now_position = position;
			String[] items = { getString(R.string.fb_dialog_delete),
					getString(R.string.fb_dialog_share) };
			AlertDialog.Builder builder = new DialogModel(mContext)
					.getDialogBuilder();
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 of the dialog is delete, behind a possible confirmation; item 1 is
					// share.
					if (which == 0) {
						new DialogModel(mContext)
								.isConfirmFlowSubmit(
										"isNoWarnFlowDeleteFeedback",// 根据“无需提示”决定是否弹框提示
										new DialogModel.DialogListener() {

											@Override
											public void onNotConfirmContinue() {
												showDeleteTopicDialog(now_position);
											}

											@Override
											public void onCancel() {

											}
										});
					} else {
						showShareInfoDialog(now_position);
					}
				}
			});
			builder.show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	private class FeedbackListAdapter extends BaseAdapter {
		/**
		 * Row drawn in the selected colour; -1 means no row is selected.
		 */
		int mySelection = -1;

		@Override
		public int getCount() {
			return mFormFeedbackInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mFormFeedbackInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 设置被选中的item的position
		 * 
		 * @param position 被选中的item
		 */
		public void setMySelection(int position) {
			this.mySelection = position;
			notifyDataSetChanged();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedbackInfo item = (FeedbackInfo) getItem(position);
			ViewHolder viewHolder;
			// Rows are inflated once and then reused, with the ViewHolder caching their child
			// views.
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext,
						R.layout.fb_myfeedback_item, null);
				viewHolder = new ViewHolder();
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.feedback_time);
				viewHolder.feedbackView = (TextView) convertView
						.findViewById(R.id.feedback_text);
				viewHolder.newImgView = (ImageView) convertView
						.findViewById(R.id.newImgView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A time of 0 or less hides the time label instead of showing a date.
			if (item.ftime > 0L) {
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(DateUtil.getDateString(item
						.ftime));
			} else {
				viewHolder.timeView.setVisibility(View.GONE);
			}
			viewHolder.feedbackView.setText(item.fmsg);

			// 标记"更新"信息为红点，方便在浏览时可以提醒用户
			if (FeedbackModel.getInstance(mContext).isTopicUpdate(
					item.fid)) {
				viewHolder.newImgView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.newImgView.setVisibility(View.GONE);
			}

			// 标记“已选中对话”的颜色设置
			if (mFbImLyt != null) {
				if (mySelection == position) {
					viewHolder.feedbackView.setTextColor(MyFeedbackActivity.this
							.getResources().getColor(
									R.color.fb_list_item_text_selected));
					viewHolder.timeView.setTextColor(MyFeedbackActivity.this
							.getResources().getColor(
									R.color.fb_list_item_text_selected));
				} else {
					// The theme attribute is resolved to a resource id, which is then loaded as a
					// colour state list.
					TypedValue tv = new TypedValue();
					MyFeedbackActivity.this.getTheme().resolveAttribute(
							R.attr.fbListItemTextColor, tv, true);
					viewHolder.feedbackView.setTextColor(MyFeedbackActivity.this
							.getResources().getColorStateList(tv.resourceId));
					TypedValue tv1 = new TypedValue();
					MyFeedbackActivity.this.getTheme().resolveAttribute(
							R.attr.fbListItemTextTimeColor, tv1, true);
					viewHolder.timeView.setTextColor(MyFeedbackActivity.this
							.getResources().getColorStateList(tv1.resourceId));
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView timeView;
			TextView feedbackView;
			ImageView newImgView;
		}
	};

	/***
	 * 分享反馈话题
	 * 
	 * @param position
	 */
	private void showShareInfoDialog(final int position) {
		LogUtil.log(getClass(), "onLongClickFeedbackItem:" + position);
		final int index = position;
		new DialogModel(mContext).isConfirmFlowSubmit(
				"isNoWarnFlowMyfeedback",// 根据“无需提示”决定是否弹框提示
				new DialogModel.DialogListener() {

					@Override
					public void onNotConfirmContinue() {
						// 生成要分享的反馈信息
						try {
							// The share content is built from mFeedbackInfos at the position that
							// was long-pressed.
							FeedbackInfo info = mFeedbackInfos.get(index);

							String allInfo = FeedbackUtil
									.generateFeedbackInfo(
											MyFeedbackActivity.this, info);
							String imageDir = FileUtils.getImageDirectory();
							List<Bitmap> bitmaps = new ArrayList<Bitmap>();
							List<String> images = new ArrayList<String>();
							// Missing images are downloaded only when the network is available and
							// on Wi-Fi.
							boolean isWifi = (NetworkUtil
									.isNetAvailable(MyFeedbackActivity.this
											.getApplicationContext()) && NetworkUtil
									.isWifi(MyFeedbackActivity.this));
							if (null != info.images && info.images.size() > 0) {
								int i = 1;
								for (ImageInfo imgInfo : info.images) {
									// Images are named by fid and a 1-based index; for fid "42"
									// the second image becomes imageDir/42_2.jpg.
									imgInfo.path = imageDir + "/" + info.fid
											+ "_" + i + ".jpg";
									if (new File(imgInfo.path).exists()) {
										imgInfo.status = ImageInfo.STATUS_DOWNLOADED;
									} else {
										// The download listener does nothing, and the decode below
										// happens right away; BitmapFactory returns null when a
										// file cannot be decoded.
										if (isWifi) {
											imgInfo.status = ImageInfo.STATUS_DOWNLOADING;
											mFeedbackModel
													.download(
															imgInfo.image,
															imgInfo.path,
															new DownloadRequest.DownloadFileListener() {

																@Override
																public void onDownload(
																		boolean isSuccessed,
																		String filePath) {
																}
															});
										}
									}
									i++;
									Bitmap bm = BitmapFactory
											.decodeFile(imgInfo.path);
									bitmaps.add(bm);
								}

								// All decoded images are joined side by side into one picture
								// saved as fid_merge.jpg, so at most one image path is shared.
								Bitmap mergedBitmap = BitmapUtil
										.mergeBitmap(
												bitmaps,
												BitmapUtil.MergeOrientation.MERGE_HORIZONTAL);

								String mergedFileName = imageDir + "/" + info.fid
										+ "_merge.jpg";

								BitmapUtil.saveBitmapAsJpeg(mergedBitmap,
										mergedFileName);

								images.add(mergedFileName);
							}

							// Shares the generated text together with zero or one merged image.
							SharedUtils.share(MyFeedbackActivity.this,
									allInfo, images);

						} catch (Exception e) {
							LogUtil.error(getClass(), "onClickFeedbackItem", e);
						}
					}

					@Override
					public void onCancel() {

					}
				});
	}

	/***
	 * 删除反馈话题
	 * 
	 * @param position
	 */
	private void showDeleteTopicDialog(final int position) {
		AlertDialog.Builder builder = new DialogModel(mContext)
				.getDialogBuilder();
		builder.setMessage(R.string.fb_dialog_topic_delete);
		builder.setPositiveButton(R.string.fb_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A spinner that can't be dismissed by touch covers the screen until
						// onRequestCallback closes it.
						mProgressDialog = new DialogModel(mContext)
								.getProgressDialog();
						mProgressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog
								.setMessage(mContext
										.getString(R.string.fb_dialog_msg_deleting));
						mProgressDialog.show();
						// The fid comes from mFormFeedbackInfos, the adapter's list, so it matches
						// the long-pressed row.
						String msgId = mFormFeedbackInfos.get(position).fid;
						deleteReplyInfo(msgId);
						mPosition = position;
					}
				});
		builder.setNegativeButton(R.string.fb_cancel, null);
		builder.show();
	}

	public void deleteReplyInfo(String msgId) {
		// The topic is deleted by posting its id with type "hide"; this activity receives the
		// answer through onRequestCallback.
		String url = NetworkConfig.getUrl(mContext, NetworkConfig.REPLYINFO_DELETE);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("messageID", msgId));
		params.add(new BasicNameValuePair("type", "hide"));// 删除反馈，传"hide"
		mNetworkModel.sendPostRequest(params, url, this);
	}

	@Override
	public void onRequestCallback(Integer statCode, String url, String result) {
		// Status 0 is success: the topic is dropped from the displayed list by position and from
		// mFeedbackInfos by object.
		if (statCode == 0) {
			FeedbackInfo infoDel = mFormFeedbackInfos.get(mPosition);
			mFormFeedbackInfos.remove(mPosition); // 删除本地界面中的记录
			mFeedbackInfos.remove(infoDel); // 删除本地文件中的记录

			// In two-pane mode the detail frame is emptied when no topics remain; otherwise the
			// first topic is shown and selected.
			if (mFormFeedbackInfos.isEmpty()) {
				mStartId = null;
				if (FeedbackEntry.IS_MY_FEEDBACK_PAD) {
					mEmptyTv.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					mFbImLyt.removeAllViews(); // 没有对话时清空详情
				}
			} else {
				FeedbackInfo info = mFormFeedbackInfos.get(0);
				mStartId = info.fid;
				if (FeedbackEntry.IS_MY_FEEDBACK_PAD) {// 默认选中第一个
					addViewFeedbackIMActivity(info);
					mListAdapter.setMySelection(0);
				}
			}
			// 重新保存本地数据文件
			FeedbackModel.getInstance(mContext).saveFbInfoToSDCard(
					mFormFeedbackInfos);
			mListAdapter.notifyDataSetChanged();
		} else if (statCode == -1) {
			Toast.makeText(mContext, R.string.fb_load_fail, Toast.LENGTH_SHORT)
					.show();
		} else if (statCode == -2) {
			Toast.makeText(mContext, R.string.fb_load_fail, Toast.LENGTH_SHORT)
					.show();
		}
		// The progress dialog is dismissed after every answer, success or failure.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
