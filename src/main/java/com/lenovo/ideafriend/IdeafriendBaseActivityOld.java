/*
 * Action bar helper that an Activity holds and drives. The activity sets flags through
 * setDisplayOption and then forwards its lifecycle callbacks. onCreate inflates custom_actionbar
 * once and wires its title, optional subtitle, title spinner and up button, and onResume shows the
 * bar and reattaches that view. mTitleView points at whichever text view is live, the plain title
 * or the spinner text, so setActionBarTitle writes to that view. Flags that only setupActionBar
 * reads take effect only if they are set before onCreate.
 */
package com.lenovo.ideafriend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItem;
import com.lenovo.ideafriend.utils.ResourceUtils;

public class IdeafriendBaseActivityOld implements IdeafriendBaseInterfaceOld {
    private final Activity mActivity;
    private boolean bUseAnalyticsc = false;
    private ImageButton[] mSlotBtn = {null, null, null, null, null, null};
    private int[] mSlotImageId ={0, 0, 0, 0, 0, 0};
    private String[] mSlotImageString = {null, null, null, null, null, null};
    private final int ACTIONBAR_SLOT_NUM = 6;

    private View mCustomActionBarView;
    private View mActionBarLeftView;
    private ImageView mActionUpView;
    private View mTitleSpinnerView;
    private TextView mTitleView;
    private TextView mSubTitleView;

    /**
     * Cleared by ACTIONBAR_DISPLAY_OFF. When it is false, onCreate skips setupActionBar and
     * onResume leaves the bar alone.
     */
    public boolean mIsActionbar = true;
    /**
     * Starts true and is cleared by ACTIONBAR_DISPLAY_HOME_AS_UP or ACTIONBAR_SHOW_SPINNER. Only
     * setupActionBar reads it, to decide whether to add the up button.
     */
    public boolean mIsHomeAsUp = true;

    /**
     * Holds the last applied spinner state so setDisplayOption can tell when it changes and
     * restyle the bar.
     */
    private boolean mIsShowSpinner = false;
    private boolean mIsThemeSeft = false;
    private boolean mHasThemeChanged = false;
    private boolean mIsTitleMultipeLines = false;
    /**
     * Holds the last applied multi-activity state. It decides which title and subtitle colors are
     * used in setup, refresh and configuration changes.
     */
    private boolean mIsInMultiActivity = false;
    public IdeafriendBaseActivityOld(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void setDisplayOption(int option, boolean isDisplayNow) {
        Log.v("ResourceUtils","setDisplayOption option="+option+";bRefresh="+isDisplayNow);
        if((option&ACTIONBAR_DISPLAY_OFF)!=0){
            mIsActionbar = false;
        }
        if((option&ACTIONBAR_DISPLAY_HOME_AS_UP)!=0){
            // Note the inversion: this bit removes the up button.
            mIsHomeAsUp = false;
        }
        if((option&ACTIONBAR_THEME_SELF)!=0){
            mIsThemeSeft = true;
        }
        if ((option & ACTIONBAR_TITLE_MULTI_LINE) != 0) {
            mIsTitleMultipeLines = true;
        }

        boolean isInMultiActivity = (option & ACTIONBAR_TITLE_MULTI_ACTIVITY) != 0;
        if (isInMultiActivity != mIsInMultiActivity) {
            mIsInMultiActivity = isInMultiActivity;
            if (isDisplayNow) {
                refreshByInMultiActivityChange();
            }
        }

        boolean isShowSpinner;
        if((option&ACTIONBAR_SHOW_SPINNER)!=0){
            isShowSpinner = true;
            // The spinner takes the up button's place, so showing it also turns the up button off
            // for good.
            mIsHomeAsUp = false;
        }else{
            isShowSpinner = false;
        }
        if(isShowSpinner != mIsShowSpinner){
            mIsShowSpinner = isShowSpinner;
            if(isDisplayNow){
                  refreshByShowSpinnerChange();
            }
        }
    }

    public void onCreate() {
        if (mActivity != null) {
            // The bar is built before LenovoReaperApi.initialize. Both steps are skipped when no
            // activity was given.
            if(mIsActionbar){
                setupActionBar();
            }
            LenovoReaperApi.initialize(mActivity);
        }
    }

    public void onResume() {
        if (mActivity != null) {
            LenovoReaperApi.trackResume(mActivity);
            if (mIsActionbar) {
                android.app.ActionBar actionBar = mActivity.getActionBar();
                if (actionBar != null) {
                    // This runs on every resume: a hidden bar is shown again and the custom view
                    // is reattached at full size. If setupActionBar never ran,
                    // mCustomActionBarView is null here.
                    if (!actionBar.isShowing()) {
                        actionBar.show();
                    }
                    actionBar.setCustomView(mCustomActionBarView, new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

    public void onPause() {
        if (mActivity != null) {
            LenovoReaperApi.trackPause(mActivity);
        }
    }

    public void onDestroy() {
            LenovoReaperApi.unInitialize();
        if(mActivity==null) {
               return;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(mActivity==null) {
               return;
        }

        if (mTitleView != null) {
            // setTextAppearance can reset the text color from the style, so the multi-activity or
            // normal color is applied again right after it. The subtitle is restyled only in
            // multi-line mode.
            mTitleView.setTextAppearance(mActivity, android.R.style.TextAppearance_Holo_Widget_ActionBar_Title);
            if (mIsInMultiActivity) {
                ResourceUtils.setTextColor(mTitleView, R.color.action_bar_title_multi_color, "action_bar_title_multi");
            } else {
                ResourceUtils.setTextColor(mTitleView, R.color.action_bar_title_color, "action_bar_title");
            }
        }
        if (mIsTitleMultipeLines && mSubTitleView != null) {
            mSubTitleView.setTextAppearance(mActivity, android.R.style.TextAppearance_Holo_Widget_ActionBar_Subtitle);
            if (mIsInMultiActivity) {
                ResourceUtils.setTextColor(mSubTitleView, R.color.action_bar_subtitle_multi_color, "action_bar_subtitle_multi");
            } else {
                ResourceUtils.setTextColor(mSubTitleView, R.color.action_bar_subtitle_color, "action_bar_subtitle");
            }
        }
    }
    
    /**
     * Unlike the resource-id overload, this also makes the title visible. Both overloads do
     * nothing until setupActionBar has found a title view.
     */
    public void setActionBarTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setActionBarTitle(int resid) {
        if(mTitleView != null) {
            mTitleView.setText(resid);
        }
    }

    /**
     * Restyles the up icon, title and subtitle for the new multi-activity state. Views not yet
     * found are passed to ResourceUtils as null.
     */
    private void refreshByInMultiActivityChange() {
        android.app.ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            if (mIsInMultiActivity) {
                ResourceUtils.setImageResource(mActionUpView, R.drawable.actionbar_return_multi_bg, "actionbar_btn_return_multi");
                ResourceUtils.setTextColor(mTitleView, R.color.action_bar_title_multi_color, "action_bar_title_multi");
                ResourceUtils.setTextColor(mSubTitleView, R.color.action_bar_subtitle_multi_color, "action_bar_subtitle_multi");
            } else {
                ResourceUtils.setImageResource(mActionUpView, R.drawable.actionbar_return_multi_bg, "actionbar_btn_return_multi");
                ResourceUtils.setTextColor(mTitleView, R.color.action_bar_title_color, "action_bar_title");
                ResourceUtils.setTextColor(mSubTitleView, R.color.action_bar_subtitle_color, "action_bar_subtitle");
            }
        }
    }

    /**
     * Swaps the live title between the spinner's text view and the plain title and hides the one
     * being left; the text is not copied between them. It does nothing until the custom view
     * exists, and in that case setupActionBar reads mIsShowSpinner itself later. The subtitle is
     * shown only with the plain title, and only in multi-line mode.
     */
    private void refreshByShowSpinnerChange() {
        android.app.ActionBar actionBar = mActivity.getActionBar();
        if (mCustomActionBarView != null && actionBar != null) {
            if (mIsShowSpinner) {
                if (mTitleSpinnerView == null) {
                    mTitleSpinnerView = mCustomActionBarView.findViewById(R.id.actionbar_title_spinner);
                }
                mTitleSpinnerView.setVisibility(View.VISIBLE);
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.GONE);
                }

                mTitleView = (TextView)mCustomActionBarView.findViewById(R.id.actionbar_title_spinner_text);
                mTitleView.setVisibility(View.VISIBLE);
                if (mIsTitleMultipeLines && mSubTitleView != null) {
                    mSubTitleView.setVisibility(View.GONE);
                }
            } else {
                if (mTitleView != null) {
                    mTitleView.setVisibility(View.GONE);
                }
                mTitleView = (TextView)mCustomActionBarView.findViewById(R.id.actionbar_title);
                mTitleView.setVisibility(View.VISIBLE);

                if (mIsTitleMultipeLines) {
                    if (mSubTitleView == null) {
                        mSubTitleView = (TextView)mCustomActionBarView.findViewById(R.id.actionbar_subtitle);
                    }
                    mSubTitleView.setVisibility(View.VISIBLE);
                }

                if (mTitleSpinnerView != null) {
                    mTitleSpinnerView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupActionBar(){
        if (mActivity != null) {
            android.app.ActionBar actionBar = mActivity.getActionBar();
            if(actionBar!=null){
                // The layout is inflated only on the first call. setDisplayOptions with only
                // DISPLAY_SHOW_CUSTOM replaces every other display option, so the platform title
                // and home icon give way to this view.
                if(mCustomActionBarView == null){
                    actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
                    mCustomActionBarView = LayoutInflater.from(mActivity).inflate(R.layout.custom_actionbar, null);
                    if (mIsInMultiActivity) {
                        // Multi-activity windows draw their own system bar backgrounds, which
                        // setStatusBarColor needs in order to take effect.
                        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                }

                mActionBarLeftView = mCustomActionBarView.findViewById(R.id.customactionbar_left);

                // In spinner mode the spinner text is left as the layout sets it; only the plain
                // title is filled from the activity title.
                if (mIsShowSpinner) {
                    mTitleSpinnerView = mCustomActionBarView.findViewById(R.id.actionbar_title_spinner);
                    mTitleSpinnerView.setVisibility(View.VISIBLE);

                    mTitleView = (TextView)mCustomActionBarView.findViewById(R.id.actionbar_title_spinner_text);
                } else {
                    mTitleView = (TextView)mCustomActionBarView.findViewById(R.id.actionbar_title);
                    mTitleView.setVisibility(View.VISIBLE);
                    mTitleView.setText(mActivity.getTitle());

                    if (mIsTitleMultipeLines) {
                        mSubTitleView = (TextView)mCustomActionBarView.findViewById(R.id.actionbar_subtitle);
                        mSubTitleView.setVisibility(View.VISIBLE);
                    }
                }

                // The up button is wired only on the first call that wants it. With it, the left
                // area has no padding; otherwise the area gets actionbar_left_padding.
                if(mIsHomeAsUp && mActionUpView == null){
                    mActionBarLeftView.setPadding(0, 0, 0, 0);

                    mActionUpView = (ImageView) mCustomActionBarView.findViewById(R.id.customactionbar_homeas_up);
                    mActionUpView.setContentDescription(mActivity.getResources().getString(R.string.navigate_up));
                    mActionUpView.setVisibility(View.VISIBLE);
                    mActionUpView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mActivity != null) {
                                // Clicking up sends a synthetic home item (android.R.id.home)
                                // through onOptionsItemSelected, as the platform home button
                                // would. If the activity does not consume it, the activity
                                // finishes.
                                ActionMenuItem item = new ActionMenuItem(
                                        mActivity, 0, android.R.id.home, 0, 0, null);
                                if(!mActivity.onOptionsItemSelected(item)){
                                    mActivity.finish();
                                }
                            }
                        }
                    });
                } else {
                    mActionBarLeftView.setPadding(
                            mActivity.getResources().getDimensionPixelSize(R.dimen.actionbar_left_padding), 0, 0, 0);
                }

                // Only the multi-activity colors are set here; otherwise the layout's own colors
                // stay. The subtitle is still null unless multi-line is on.
                if (mIsInMultiActivity) {
                    ResourceUtils.setTextColor(mTitleView, R.color.action_bar_title_multi_color, "action_bar_title_multi");
                    ResourceUtils.setTextColor(mSubTitleView, R.color.action_bar_subtitle_multi_color, "action_bar_subtitle_multi");
                }
            }
        }
    }

    @Override
    public View setActionBarSeleteAllTitle(boolean isAllSeleted) {
        TextView seleteAllTitle = mCustomActionBarView == null ? null : (TextView) mCustomActionBarView.findViewById(R.id.seleteall_title);
        if (seleteAllTitle != null) {
            seleteAllTitle.setText(!isAllSeleted ? R.string.select_all : R.string.deselect_all);
        }
        return seleteAllTitle;
    }
}
