/*
 * Shows the list of feedback modules a user picks from and forwards the screenshot URI and app
 * version extras to the next screen. onCreate reads the extras first, then loads the module data,
 * finds the list and binds it only when the DialogModel listener reports continue. Module data
 * comes from a hidden JSON file on external storage, or from a bundled raw resource when that file
 * is missing, unreadable or empty. Entries sharing the first entry's catalog are shown; the others
 * go to a static list other screens can read. A GET request then fetches the server's module list
 * and rewrites the local file when its version differs.
 */
package com.lenovo.feedback.feedback;

import com.lenovo.feedback.constant.NetworkConfig;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.FeedbackConfig;
import com.lenovo.feedback.bean.ModuleTypeBean;
import com.lenovo.feedback.db.DbHelper;
import com.lenovo.feedback.model.DialogModel;
import com.lenovo.feedback.network.IRequestCallbackListener;
import com.lenovo.feedback.network.NetworkModel;
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.ideafriend.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModuleTypeActivity extends BaseActivity implements IRequestCallbackListener{

	public static final int REQUEST_CODE_MODULE_TYPE = 100001;//模块类型请求码
	public static final int RESULT_CODE_MODULE_TYPE = 200001;//模块类型响应码
	
	private List<ModuleTypeBean> mModuleTypeList = null;
	/**
	 * Static, so it outlives this activity; it holds the entries whose catalog differs from the
	 * first entry's, and is cleared and refilled on each successful load.
	 */
	public static List<ModuleTypeBean> mAppModuleTypeList = new ArrayList<ModuleTypeBean>();
	/**
	 * The entries of the first catalog plus one trailing "specific app" row; the adapter holds
	 * this same list, not a copy.
	 */
	private List<ModuleTypeBean> mSysModuleTypeList = new ArrayList<ModuleTypeBean>();

	private ListView moduleListView;

	private Uri mPicUri;
	private String mPkgName;
	private String mAppName;
	private int mVersionCode;
	private String mVersionName;
	private String mUpdateTime;
	private String mVersionType;
	private NetworkModel mNetworkModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DbHelper.init(this);

         // 取出传递过来的主题
	     FeedbackConfig.sTheme = getIntent().getStringExtra("theme");
		 super.configTheme();

		LogUtil.log(getClass(), "进入模块类型选择界面ModuleTypeActivity");
		setContentView(R.layout.fb_activity_module_type);
		super.configActionBar();
		// Registered here and removed in onDestroy.
		mFeedbackApplication.getActivities().add(this);
		mNetworkModel = NetworkModel.getNetworkModel();
		// Extras are read before the dialog so they are already set when a list click forwards
		// them.
		initExtras();

		DialogModel dialogModel = new DialogModel(mContext);
		// Nothing is loaded or bound until onNotConfirmContinue runs; onCancel does nothing, which
		// leaves only the title set and the list empty.
		dialogModel.isConfirmFlowSubmit(
				"isNoWarnFlowModuleType",
				new DialogModel.DialogListener() {
					
					@Override
					public void onNotConfirmContinue() {
						prepareData();
						findViews();
						setListeners();
					}
					
					@Override
					public void onCancel() {
					}
				});
		// Runs whether or not the dialog continues.
		setViews();
	
	}

	/**
	 * 初始化模块列表数据
	 */
	@Override
	protected void prepareData() {
		super.prepareData();
		// Any exception while reading or parsing sets the list to null, so the raw-resource
		// fallback below still runs.
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					".modules.json");
			if (!file.exists()) {
				LogUtil.log(getClass(),
						"MODULE_TYPE_JSON_FILE is not exist");
				mModuleTypeList = null;
			} else {
				String jsonString = FileUtils.readFile(file);
				mModuleTypeList = FeedbackModel.getInstance(mContext)
						.parseResponseJson(jsonString);
			}
		} catch (Exception e) {
			LogUtil.error(getClass(),
					"read sdCard MODULE_TYPE_JSON_FILE Exception", e);
			mModuleTypeList = null;
		}
		if (mModuleTypeList == null || mModuleTypeList.size() == 0) {
			mModuleTypeList = FeedbackModel.getInstance(mContext).parseModuleFromRaw();
		}
		// If both sources give nothing, neither list is cleared, so the static list keeps whatever
		// an earlier load put there, and no "specific app" row is added.
		if (mModuleTypeList != null && mModuleTypeList.size() > 0) {
			String install = "";
			mAppModuleTypeList.clear();
			mSysModuleTypeList.clear();

			// The first entry fixes the catalog that is shown. For catalogs [a, a, b, a], install
			// becomes "a"; entries 0, 1 and 3 go to the shown list and entry 2 to the static list.
			for (ModuleTypeBean moduleType: mModuleTypeList) {
				if (TextUtils.isEmpty(install)) {
					install = moduleType.catalog;
				}
				if (moduleType.catalog.equals(install)) {
					mSysModuleTypeList.add(moduleType);
				} else {
					mAppModuleTypeList.add(moduleType);
				}
			}
			// Appended last because both the click handler and the adapter find this row by its
			// last position. Only its name is set, so it carries no component.
			ModuleTypeBean specificApp = new ModuleTypeBean();
			specificApp.name = getString(R.string.fb_specific_app);
			mSysModuleTypeList.add(specificApp);
		}
		// Sent even when no module data loaded; the reply is handled in onRequestCallback.
		mNetworkModel.sendGetRequest(NetworkConfig.getUrl(mContext, NetworkConfig.UPDATE_MODULE_REQUEST_URL), this);
	}

	 @Override
	 protected void initExtras() {
	 	super.initExtras();
	 	mPicUri = getIntent().getData();
	 	mPkgName = getIntent().getStringExtra("pkgname");
	 	mAppName = getIntent().getStringExtra("appName");
	 	// Gives -1 when the caller passed no version code.
	 	mVersionCode = getIntent().getIntExtra("version_code", -1);
	 	mVersionName = getIntent().getStringExtra("version_name");
	 	mUpdateTime = getIntent().getStringExtra("update_time");
	 	mVersionType = getIntent().getStringExtra("version_type");
	}

	@Override
	protected void findViews() {
		super.findViews();
		moduleListView = (ListView) findViewById(R.id.moduleListView);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		moduleListView.setAdapter(new MyGridViewAdapter(this,
				mSysModuleTypeList));
		moduleListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtil.log(getClass(), "onClickFeedbackItem:" + position);
				try {
					// The last row is the "specific app" entry and opens the app chooser. Any
					// other row opens FeedbackActivity with that module's component as
					// bugModuleType. Both carry the same theme, image and version extras.
					if (position == mSysModuleTypeList.size() - 1) {
						Intent intent = new Intent(ModuleTypeActivity.this,
								ModuleAppChooseActivity.class);
						intent.putExtra("theme",
								FeedbackConfig.sTheme);
						intent.setDataAndType(mPicUri, "image/*");
						intent.putExtra("pkgname", mPkgName);
						intent.putExtra("appName", mAppName);
						intent.putExtra(
								"version_code", mVersionCode);
						intent.putExtra(
								"version_name", mVersionName);
						intent.putExtra(
								"update_time", mUpdateTime);
						intent.putExtra(
								"version_type", mVersionType);
						startActivity(intent);
					} else {
						ModuleTypeBean info = mSysModuleTypeList.get(position);
						Intent intent = new Intent(ModuleTypeActivity.this,
								FeedbackActivity.class);
						intent.putExtra("bugModuleType", info.component);
						intent.putExtra("entry",
								"about");
						intent.putExtra("theme",
								FeedbackConfig.sTheme);
						intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						intent.setDataAndType(mPicUri, "image/*");
						intent.putExtra("pkgname", mPkgName);
						intent.putExtra("appName", mAppName);
						intent.putExtra(
								"version_code", mVersionCode);
						intent.putExtra(
								"version_name", mVersionName);
						intent.putExtra(
								"update_time", mUpdateTime);
						intent.putExtra(
								"version_type", mVersionType);
						startActivity(intent);
					}
				} catch (Exception e) {
					LogUtil.error(getClass(), "onClickFeedbackItem", e);
				}
			}
		});
	}

	@Override
	protected void setViews() {
		super.setViews();
		setTitle(R.string.fb_choose_module);
		super.hideBackButton();
		
	}

	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 mFeedbackApplication.getActivities().remove(this);
	 }

	 @Override
	 public void onRequestCallback(Integer statValue, String url, String resultStr) {
		 // 0 表示请求成功，仅在版本变化时更新本地模块文件
		 if (statValue.intValue() == 0
				 && mModuleTypeList != null && mModuleTypeList.size() > 0) {
			 // The version of the loaded data is taken from its first entry. For example, local
			 // "3" against server "4" rewrites the file, and the next prepareData reads the new
			 // data. An empty or equal server version writes nothing.
			 String oldVersion = mModuleTypeList.get(0).version;
			 String newVersion = FeedbackModel.getInstance(mContext)
					 .getVersion(resultStr);
			 if (!TextUtils.isEmpty(newVersion)
					 && !newVersion.equals(oldVersion)) {
				 FileUtils.writeFileToSdCard(resultStr,
						 ".modules.json");
			 }
		 }
	 }

	 /**
	  * Lists the module rows. Its count and items come straight from the list passed in.
	  */
	 public class MyGridViewAdapter extends BaseAdapter {

		 List<ModuleTypeBean> moduleTypeList ;

		 public MyGridViewAdapter(Context context,
				 List<ModuleTypeBean> moduleTypeList) {
			 this.moduleTypeList = moduleTypeList;
		 }

		 @Override
		 public int getCount() {
			 return moduleTypeList.size();
		 }

		 @Override
		 public Object getItem(int position) {
			 return moduleTypeList.get(position);
		 }

		 @Override
		 public long getItemId(int position) {
			 // The row id is simply its position.
			 return position;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder viewHolder;
			 // A new row is inflated once and its views are cached in the tag; a recycled row
			 // reuses that holder instead of searching again.
			 if (convertView == null) {
				 convertView = LinearLayout.inflate(mContext,
						 R.layout.fb_module_gridview_item, null);
				 viewHolder = new ViewHolder();
				 viewHolder.textView = (TextView) convertView
						 .findViewById(R.id.moduleNameTv);
				 viewHolder.imgView = (ImageView) convertView
						 .findViewById(R.id.arrowImgView);
				 convertView.setTag(viewHolder);
			 } else {
				 viewHolder = (ViewHolder) convertView.getTag();
			 }

			 ModuleTypeBean moduleType = (ModuleTypeBean) getItem(position);
			 // The arrow marks the last row, the entry that leads to another screen.
			 if(position == getCount() - 1) {
				 viewHolder.imgView.setVisibility(View.VISIBLE);
			 }
			 viewHolder.textView.setText(moduleType.name);

			 return convertView;
		 }

		 private class ViewHolder {
			 TextView textView;
			 ImageView imgView;
		 }

	 }

}
