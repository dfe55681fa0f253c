/*
 * Lets the user pick an express company and type a tracking number, then opens that shipment's
 * detail screen. The chosen company is not kept in a field but in the shared YPExpressUtils store:
 * the selector text, the query button, the IME search action and onPause all read it back with
 * getLastExpressCompanyCode or getLastExpressFullName. A company code passed in the launching
 * intent is written into that store once, when the view is built, so it becomes the last company.
 * Both query paths go through doQuery, which checks and saves the pair before opening the detail
 * UI. onCreate must run before onCreateView, because initView uses the utils instance and the
 * intent code set there.
 */
package com.lenovo.yellowpage.activities.express;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.yellowpage.utils.YPEventProcess;

/**
 * 快递助手
 *
 */
public class YPExpressMainFragment extends Fragment {
    private final static String TAG = "YPExpressMainFragment";
    /**
     * This leapp: link and the http page below are passed together to
     * YPEventProcess.handleDownloadUrl when the logo image is tapped.
     */
    private final static String KINDEE_EXPRESS_LEAPP_URL = "leapp://ptn/appinfo.do?packagename=com.Kingdee.Express&versioncode=0";
    private final static String KINDEE_EXPRESS_URL = "http://app.vendor.example/w3g/appdetail/com.Kingdee.Express/0";
    /**
     * Request code for the company picker; onActivityResult does not check it.
     */
    private final static int YP_SELECT_EXPRESS_RESULT = 1;

    private View mRootView = null;
    private TextView mTVExressSelect = null;
    private TextView mTVQuery = null;
    private EditText mETNumInput = null;
    private ImageView mClearTextBtn = null;
    private ImageView mLogoBtn = null;
    private Activity mActivity = null;
    private Context mContext = null;
    /**
     * Shared instance built from the application context; it stores the last company code and
     * tracking number across screens.
     */
    private YPExpressUtils mYPExpressUtils = null;
    //记录在别的应用中查询过来的请求。
    private String mDefaultCompanyCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mActivity = getActivity();
        mContext = mActivity;
        // Null when the launching intent has no "expressCompany" extra; in that case initView
        // falls back to the last saved company.
        mDefaultCompanyCode = mActivity.getIntent().getStringExtra("expressCompany");
        mYPExpressUtils = YPExpressUtils.getInstance(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.yp_express_main_layout, container, false);
        
        initView();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the host activity's indeterminate progress indicator so it does not outlive this
        // view.
        mActivity.setProgressBarIndeterminateVisibility(false);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Saves whatever number is typed, even when no query was made, paired with the last
        // company, so initView restores it next time; mETNumInput must already exist, so the view
        // has to be created first.
        String companyCode = mYPExpressUtils.getLastExpressCompanyCode();
        String num = mETNumInput.getText().toString();

        mYPExpressUtils.saveExpressQueryInfo(companyCode, num);
    }
    
    private void initView() {
        mTVExressSelect = (TextView)mRootView.findViewById(R.id.tv_express_select);
        //如果是startActivity过来的intent，有带着公司名的，就写入数据库，并更新view
        if (mDefaultCompanyCode != null && !mDefaultCompanyCode.isEmpty()) {
            // Saving the intent's code makes it the "last" company, so the query handlers, which
            // only read getLastExpressCompanyCode, will use it.
            mYPExpressUtils.saveLastExpressCompanyCode(mDefaultCompanyCode);
            mTVExressSelect.setText(mYPExpressUtils.getExpressFullName(mDefaultCompanyCode));
        } else {
            mTVExressSelect.setText(mYPExpressUtils.getLastExpressFullName());
        }
        mTVExressSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, YPExpressSelectActivity.class);
                // The picker stores its choice itself; onActivityResult only re-reads the saved
                // name.
                startActivityForResult(intent, YP_SELECT_EXPRESS_RESULT);
            }
        });
        mTVQuery = (TextView)mRootView.findViewById(R.id.tv_express_query);
        mTVQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from storage at click time, so a company picked in YPExpressSelectActivity
                // applies without updating any field here.
                String companyCode = mYPExpressUtils.getLastExpressCompanyCode();
                String num = mETNumInput.getText().toString();
                doQuery(companyCode, num);
            }
        });
        
        mETNumInput = (EditText)mRootView.findViewById(R.id.et_tracing_num);
        String lastNum = mYPExpressUtils.getLastExpressTrakingNum();
        // Restores the previous number and puts the cursor at its end, e.g. "12345" gives
        // selection 5.
        mETNumInput.setText(lastNum);
        mETNumInput.setSelection(lastNum.length());
        mETNumInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                Log.i(TAG, "actionid="+actionId+" event="+event+" content="+v.getText());
                //只要actionId == EditorInfo.IME_ACTION_SEARCH，无论是否有event都会进入
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String companyCode = mYPExpressUtils.getLastExpressCompanyCode();
                    String num = v.getText().toString();
                    doQuery(companyCode, num);
                    return true;
                }
                return false;
            }
        });
        // The watcher is attached after the initial setText, so it does not fire before
        // mClearTextBtn is assigned below; the clear button is visible only while the field has
        // text.
        mETNumInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mClearTextBtn.setVisibility(View.VISIBLE);
                } else {
                    mClearTextBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            
        });
        mClearTextBtn = (ImageView)mRootView.findViewById(R.id.iv_clear_text);
        mClearTextBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher, which hides the button; the
                // explicit hide keeps the button state right by itself.
                mETNumInput.setText("");
                mClearTextBtn.setVisibility(View.GONE);
            }
        });
        // Sets the first visibility by hand, because the watcher was not attached when lastNum was
        // set.
        if (!TextUtils.isEmpty(lastNum)) {
            mClearTextBtn.setVisibility(View.VISIBLE);
        } else {
            mClearTextBtn.setVisibility(View.GONE);
        }
        
        mLogoBtn = (ImageView)mRootView.findViewById(R.id.iv_logo_btn);
        mLogoBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //跳转到leapp下载页
                YPEventProcess.handleDownloadUrl(mActivity, KINDEE_EXPRESS_URL, KINDEE_EXPRESS_LEAPP_URL);
            }
        });
      
    }
    
    /**
     * Returns after only a log warning when either value is null or empty, e.g. company "" opens
     * nothing. Otherwise it saves the pair before opening the detail UI, so the restored number
     * matches the last query.
     */
    private void doQuery(String companyCode, String number) {
          //get code and num to query detail.
        if (companyCode == null || companyCode.isEmpty()) {
            Log.w(TAG, "companyCode is invalid!");
            return;
        }
        if (number == null || number.isEmpty()) {
            Log.w(TAG, "traking number is invalid!");
            return;
        }
        Log.i(TAG, "companyCode="+companyCode+" number="+number);
        mYPExpressUtils.saveExpressQueryInfo(companyCode, number);
        mYPExpressUtils.openDetailUI(mActivity, companyCode, number);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the selector text on every return from the picker, whatever the request or
        // result code, because the selection is read from storage.
        mTVExressSelect.setText(mYPExpressUtils.getLastExpressFullName());
    }
}
