/*
 * Shows the message thread for one submitted feedback item, hosted in an FbIMFragment. It needs a
 * FeedbackInfo serializable extra under BUNDLE_FEEDBACK and fails at once without it. The title is
 * the matching bug type's name, or the app name when the item has no type, or a default string.
 * The fragment is rebuilt in horizontal or vertical mode on creation and on each configuration
 * change, following the current orientation.
 */
package com.lenovo.feedback.feedback.im;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lenovo.feedback.BaseActivity;
import com.lenovo.feedback.feedback.BugType;
import com.lenovo.feedback.feedback.FeedbackModel;
import com.lenovo.feedback.network.feedback.FeedbackInfo;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.ideafriend.R;

import java.util.ArrayList;

public class FeedbackIMActivity extends BaseActivity {
    public static final String BUNDLE_FEEDBACK = "feedback";

    public static final String FRAGMENT_VERTICAL = "vertical";
    public static final String FRAGMENT_HORIZONTAL = "horizontal";
    private ImageView backBtn;
    private FeedbackInfo mFeedbackInfo;
    private String titleName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.configTheme();
        LogUtil.log(getClass(), "进入我的反馈IM界面FeedbackIMActivity " + " onCreate");
        //取出传递的值，数据结构为FeedbackInfo。
        mFeedbackInfo = (FeedbackInfo) getIntent().getSerializableExtra(
                BUNDLE_FEEDBACK);
        if(mFeedbackInfo == null){
            // Failing early here keeps the title lookup and the fragment from running without
            // their data.
            throw new IllegalArgumentException("FeedbackInfo is null");
        }
        setContentView(R.layout.fb_activity_feedback_im);
        // The window resizes when the soft keyboard opens, so the message input stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.configActionBar();

        findViews();
        setListeners();
        setViews();
    }

    @Override
	protected void findViews() {
		super.findViews();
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
	}
    @Override
    protected void setViews() {
        super.setViews();
		// 按反馈类型取标题名，无类型时用应用名

		String ftype = mFeedbackInfo.ftype;
		BugType bug = null;
	    ArrayList<BugType>  mBugTypes=(ArrayList<BugType>)FeedbackModel.getInstance(getApplicationContext()).getBugTypes();
		// A non-empty type is matched against the known bug types. For example, ftype "2" picks
		// the type whose type field is "2", and its name becomes the title. An unmatched type
		// leaves titleName "", so the default title is used.
		if (mFeedbackInfo.ftype != null && !TextUtils.isEmpty(mFeedbackInfo.ftype)) {
			for(BugType bugType : mBugTypes){
				if(ftype.equals(bugType.type)){
					bug=bugType;
					break;
				}
			}
		} else {

			titleName = mFeedbackInfo.appName;
		}

		if(bug!=null) {
			titleName=bug.name;
		}
        // An empty app name or an unmatched type falls back to the default feedback title.
        if (!TextUtils.isEmpty(titleName)) {
            setTitle(titleName);
        } else {

            setTitle(R.string.fb_feedback);
        }


        addIMFragment();

        super.showBackButton();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fresh fragment is built so its mode matches the new orientation.
        addIMFragment();
    }

    /**
     * 刷新IM Fragment
     * 按当前横屏/竖屏传入对应的显示模式
     */
    private void addIMFragment(){
        FbIMFragment im = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
             im = new FbIMFragment().newInstance(mFeedbackInfo, FRAGMENT_HORIZONTAL);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
             im = new FbIMFragment().newInstance(mFeedbackInfo, FRAGMENT_VERTICAL);
        }
        // replace swaps out whatever the container holds, so repeated calls leave one fragment,
        // not a stack of them.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fb_im_detail_lyt, im);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }
}
