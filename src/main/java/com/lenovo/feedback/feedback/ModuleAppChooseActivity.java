/*
 * Shows a list of module types. A tap opens FeedbackActivity with the chosen module's component
 * and the app, version, screenshot and time details this screen received. onCreate runs the
 * BaseActivity hooks in order: initExtras reads the intent, prepareData fills the static module
 * list, findViews and setListeners bind that list to MyGridViewAdapter, and setViews sets the
 * title. The activity adds itself to the application's activity list on create and removes itself
 * on destroy.
 */
package com.lenovo.feedback.feedback;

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
import com.lenovo.feedback.util.FileUtils;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.ideafriend.R;

import java.io.File;
import java.util.List;

public class ModuleAppChooseActivity extends BaseActivity {
    private String mUpdateTime;
    private String mPkgName;
    private String mAppName;
    private int mVersionCode;
    private String mVersionName;
    private Uri mPicUri;
    private View mRootView;
    private ListView moduleListView;
    private ImageView backBtn;
    /**
     * Static, so it outlives one instance. After the else branch of prepareData it is the same
     * list object ModuleTypeActivity holds, so clearing and refilling it here changes that list
     * too.
     */
    private static List<ModuleTypeBean> mAppModuleTypeList;
    private String mVersionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DbHelper.init(this);
        super.configTheme();
        LogUtil.log(getClass(), "进入模块类型选择界面ModuleAppChooseActivity");
        mRootView = getLayoutInflater().inflate(R.layout.fb_activity_module_type, null);
        setContentView(mRootView);
        super.configActionBar();
        mFeedbackApplication.getActivities().add(this);
        // prepareData must run before setListeners, which passes mAppModuleTypeList to the
        // adapter; with a null list the adapter's getCount would throw.
        initExtras();
        prepareData();
        findViews();
        setListeners();
        setViews();
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        if (mAppModuleTypeList != null && mAppModuleTypeList.size() != 0) {
            List<ModuleTypeBean> moduleYypeList = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory(),
                        ".modules.json");
                if (!file.exists()) {
                    LogUtil.log(getClass(), "MODULE_TYPE_JSON_FILE is not exist");

                } else {
                    String jsonString = FileUtils.readFile(file);
                    moduleYypeList = FeedbackModel.getInstance(mContext).parseResponseJson(
                            jsonString);
                }
            } catch (Exception e) {
                // Any read or parse failure is logged and treated like a missing file, so the raw
                // fallback still runs.
                LogUtil.error(getClass(), "read sdCard MODULE_TYPE_JSON_FILE Exception", e);
                moduleYypeList = null;
            }
            if (moduleYypeList == null || moduleYypeList.size() == 0) {
                moduleYypeList = FeedbackModel.getInstance(mContext).parseModuleFromRaw();
            }
            if (moduleYypeList != null && moduleYypeList.size() > 0) {
                // Skips every bean whose catalog equals the first non-empty catalog seen and keeps
                // the rest in order. Example: catalogs A, A, B, C keep only the B and C entries.
                // The list is cleared in place rather than replaced, so any other holder of the
                // same object sees the result.
                String flag = "";
                mAppModuleTypeList.clear();
                for (ModuleTypeBean bean : moduleYypeList) {
                    if (TextUtils.isEmpty(flag)) {
                        flag = bean.catalog;
                    }
                    if (!bean.catalog.equals(flag)) {
                        mAppModuleTypeList.add(bean);
                    }
                }
            }
        } else {
            mAppModuleTypeList = ModuleTypeActivity.mAppModuleTypeList;
        }
    }

    @Override
    protected void initExtras() {
        super.initExtras();
        Intent intent = getIntent();
        mPicUri = intent.getData();
        mPkgName = getIntent().getStringExtra(
                "pkgname");
        mAppName = getIntent().getStringExtra(
                "appName");
        mVersionCode = getIntent().getIntExtra(
                "version_code", -1);
        mVersionName = getIntent().getStringExtra(
                "version_name");
        mUpdateTime = getIntent().getStringExtra(
                "update_time");
        mVersionType = getIntent().getStringExtra(
                "version_type");
    }

    @Override
    protected void findViews() {
        super.findViews();
        moduleListView = (ListView) findViewById(R.id.moduleListView);
        backBtn = (ImageView) findViewById(R.id.back);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter keeps a reference to mAppModuleTypeList, not a copy, so later in-place
        // changes show up after the list is refreshed.
        moduleListView.setAdapter(new MyGridViewAdapter(this, mAppModuleTypeList));
        moduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                LogUtil.log(getClass(), "onClickFeedbackItem:" + position);
                // Any failure while building or starting the intent, such as an out-of-range
                // position, is logged instead of passed on.
                try {
                    ModuleTypeBean info = mAppModuleTypeList.get(position);

                    Intent intent = new Intent(ModuleAppChooseActivity.this,
                            com.lenovo.feedback.feedback.FeedbackActivity.class);
                    intent.putExtra("bugModuleType",
                            info.component);
                    intent.putExtra("entry",
                            "about");
                    intent.putExtra("theme",
                            FeedbackConfig.sTheme);
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    intent.setDataAndType(mPicUri, "image/*");
                    intent.putExtra("pkgname",
                            mPkgName);
                    intent.putExtra("appName",
                            mAppName);
                    intent.putExtra("version_code",
                            mVersionCode);
                    intent.putExtra("version_name",
                            mVersionName);
                    intent.putExtra("update_time", mUpdateTime);
                    intent.putExtra("version_type", mVersionType);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.error(getClass(), "onClickFeedbackItem", e);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log(getClass(), "onDestroy()");
        // Balances the add in onCreate, so the application's list does not keep finished
        // instances.
        mFeedbackApplication.getActivities().remove(this);
    }

    @Override
    protected void setViews() {
        super.setViews();
        setTitle(R.string.fb_choose_module_app);
        super.showBackButton();
    }

    /**
     * Binds each ModuleTypeBean's name into one text row; the item id is simply the position.
     */
    public class MyGridViewAdapter extends BaseAdapter {

        List<ModuleTypeBean> moduleTypeList;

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows: a row is inflated only when convertView is null, and its
            // TextView is cached in a ViewHolder tag so later binds skip findViewById.
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = LinearLayout.inflate(mContext,
                        R.layout.fb_module_gridview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView
                        .findViewById(R.id.moduleNameTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ModuleTypeBean bean = (ModuleTypeBean) getItem(position);
            viewHolder.textView.setText(bean.name);
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Package-private listener with a single no-argument callback.
     */
    interface ModuleTypeCallbackListener {
        void onCallback();
    }
}
