/*
 * Wraps a host Activity and builds a custom action bar from one inflated layout: a title and
 * optional subtitle or a spinner title, an optional up button, and six image slots. Flags given to
 * setDisplayOption decide which parts appear, and setupActionBar applies them from onCreate or
 * after a refreshing flag change, reusing the same inflated view each time. The host must forward
 * its lifecycle calls: onCreate registers a theme-change receiver when theming is supported, the
 * receiver only raises a flag, and onResume then reapplies themed backgrounds, icons and text
 * colors. Slot image ids and names are remembered so setActionbarTheme can apply them again later.
 * Status-bar icon darkness is switched through a reflective Window call whenever the
 * multi-activity flag changes or the activity resumes in that mode.
 */
package com.lenovo.ideafriend.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItem;
import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.theme.Theme_Utils;
import com.lenovo.ideafriend.utils.LenovoReaperApi;
import com.lenovo.ideafriend.utils.LoadMethod;

/**
 * Delegate that an Activity constructs with itself and drives from its own lifecycle methods;
 * every public setter checks for null, so calls made before setupActionBar has found a view do
 * nothing.
 */
public class IdeafriendBaseActivity implements IdeafriendBaseInterface {
    
    /**
     * Bit flags that callers OR together for setDisplayOption, each tested on its own; for example
     * DISPLAY_NO_HOME_AS_UP | DISPLAY_SHOW_SPINNER gives 0x0C. DISPLAY_RIGHT_TEXT is not read by
     * setDisplayOption.
     */
    public static final int DISPLAY_IN_MULTI_ACTIVITY = 0x00000040;
    public static final int DISPLAY_NO_ACTIONBAR = 0x00000002;
    public static final int DISPLAY_NO_HOME_AS_UP = 0x00000004;
    public static final int DISPLAY_RIGHT_TEXT = 0x00000080;
    public static final int DISPLAY_SHOW_SPINNER = 0x00000008;
    public static final int DISPLAY_THEME_SELF = 0x00000010;
    public static final int DISPLAY_TITLE_MULTIPLE_LINES = 0x00000020;
    
    /**
     * Host activity; each lifecycle and setup method tests it for null first and does nothing when
     * it is null.
     */
    private final Activity mActivity;
    
    /**
     * user custom actionbar view
     */
    private View mCustomActionBarView;
    /**
     * These views are looked up inside mCustomActionBarView by setupActionBar and stay null until
     * then; in spinner mode mTitleView points at the spinner's text instead of the plain title.
     */
    private View mTitleLayout;
    private View mTitleSpinnerView;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private ImageView mActionUpView;
    private View mActionBarLeftView;
    
    /**
     * Per-slot arrays indexed by slot 0 to 5: mSlotBtn caches lookups made by findSlotView, while
     * the id and name arrays hold the last image set through setActionBarButton so
     * setActionbarTheme can reapply it.
     */
    private ImageButton[] mSlotBtn= {null, null, null, null, null, null};
    private int[] mSlotImageId = {0, 0, 0, 0, 0, 0};
    private String[] mSlotImageString = {null, null, null, null, null, null};
    private final int ACTIONBAR_SLOT_NUM = 6;
    
    /**
     * option to custom the view
     */
    public boolean mIsActionbar = false;
    /**
     * Defaults before any setDisplayOption call: the up button is shown and no spinner is used.
     */
    public boolean mIsHomeAsUp = true;
    private boolean mIsShowSpinner = false;
    /**
     * Only ever set to true by setDisplayOption; once it is set, onResume stops clearing
     * mHasThemeChanged, so the theme is reapplied on every resume.
     */
    private boolean mIsThemeSeft = false;
    /**
     * Raised by the receiver, or by onCreate when the current theme is not the stock one, and
     * consumed in onResume.
     */
    private boolean mHasThemeChanged = false;
    private boolean mIsTitleMultipeLines = false;
    /**
     * Remembers the previous multi-activity state, so clearing the flag restores dark status icons
     * only when the mode really was on.
     */
    private boolean mIsInMultiActivity = false;
    
    public IdeafriendBaseActivity(Activity activity) {
        mActivity = activity;
    }
    
    public boolean getThemeChangeValue() {
        return mHasThemeChanged;
    }
    
    public void setThemeChangeValue(boolean bHasThemeChanged) {
        mHasThemeChanged = bHasThemeChanged;
    }

    /**
     * Every flag except DISPLAY_THEME_SELF is recomputed from option on each call, so leaving a
     * bit out turns that feature off. With bRefresh false the flags are only stored for the next
     * setupActionBar; with true the status icons and the whole bar are updated at once.
     */
    public void setDisplayOption(int option, boolean bRefresh) {
        Log.v("ifdev_theme","setDisplayOption option="+option+";bRefresh="+bRefresh);
        if ((option & IdeafriendBaseActivity.DISPLAY_NO_ACTIONBAR) != 0) {
            mIsActionbar = false;
        } else {
            mIsActionbar = true;
        }
        
        if ((option & IdeafriendBaseActivity.DISPLAY_NO_HOME_AS_UP) != 0) {
            mIsHomeAsUp = false;
        } else {
            mIsHomeAsUp = true;
        }
        
        if ((option & IdeafriendBaseActivity.DISPLAY_THEME_SELF) != 0) {
            mIsThemeSeft = true;
        }
        
        if ((option & IdeafriendBaseActivity.DISPLAY_TITLE_MULTIPLE_LINES) != 0) {
            mIsTitleMultipeLines = true;
        } else {
            mIsTitleMultipeLines = false;
        }
        
        if ((option & IdeafriendBaseActivity.DISPLAY_IN_MULTI_ACTIVITY) != 0) {
        	// Entering multi-activity mode asks for light status icons only when refreshing;
        	// onResume requests them again either way.
        	if (bRefresh){
        		romUiSetDarkStatusIcon(mActivity, false);
        	}
            mIsInMultiActivity = true;
        } else {
        	// Dark icons are restored only on a real transition out of multi-activity mode; a call
        	// that never had the flag set leaves the status bar untouched.
        	if(mIsInMultiActivity){
        		if (bRefresh){
            		romUiSetDarkStatusIcon(mActivity, true);
            	}
        	}
            mIsInMultiActivity = false;
        }
        
        // Must come after the home-as-up branch because the spinner overrides it: option 0x08
        // first sets mIsHomeAsUp true, then this branch sets it false.
        if ((option & IdeafriendBaseActivity.DISPLAY_SHOW_SPINNER) != 0) {
            mIsShowSpinner = true;
            mIsHomeAsUp = false;
        } else {
            mIsShowSpinner = false;
        }
        
        if (bRefresh) {
            reSetupActionBar();
        }
    }

    /**
     * The bar is built before the receiver is registered, so views exist before any theme work can
     * run.
     */
    public void onCreate() {
        if (mActivity != null){
            setupActionBar();
            
            LenovoReaperApi.initialize(mActivity);
            
            Log.v("ifdev_theme","onCreate THEME_SUPPORT = "+IdeafriendAdapter.THEME_SUPPORT);
            // Registration happens only under THEME_SUPPORT, and onDestroy unregisters under the
            // same condition, keeping the two paired.
            if (IdeafriendAdapter.THEME_SUPPORT) {
                IntentFilter filter = new IntentFilter("action_contact_theme_change");
                mActivity.registerReceiver(mThemeReceiver, filter);
                // A non-stock theme marks the theme as changed, so the first onResume applies
                // themed resources.
                if (!Theme_Utils.mIsAndroidTheme) {
                    setThemeChangeValue(true);
                }
            }
        }
    }
    
    
    
    public void onResume() {
        if (mActivity != null){
            LenovoReaperApi.trackResume(mActivity);
            
            Log.v("ifdev_theme","onResume THEME_SUPPORT = "+IdeafriendAdapter.THEME_SUPPORT);
            
            if (IdeafriendAdapter.THEME_SUPPORT) {
                // Themed resources are applied only when flagged; the flag is then cleared unless
                // the theme-self option was set.
                if (getThemeChangeValue()) {
                    setActionbarTheme();
                    if (!mIsThemeSeft) {
                        setThemeChangeValue(false);
                    }
                }
            }
            
            // The custom view is attached to the platform bar on every resume, filling it in both
            // directions.
            ActionBar actionBar = mActivity.getActionBar();
            if (actionBar != null) {
                actionBar.setCustomView(mCustomActionBarView,
                        new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            }
            if (mIsInMultiActivity){
            	romUiSetDarkStatusIcon(mActivity, false);
            }
        }
    }
    
    public void onPause() {
        if (mActivity != null) {
            LenovoReaperApi.trackPause(mActivity);
            
            ContactsApplication.freeDummyHeap();
            
            Log.v("ifdev_theme","onPause THEME_SUPPORT = "+IdeafriendAdapter.THEME_SUPPORT);
        }
    }
    
    /**
     * The receiver is unregistered only under THEME_SUPPORT; without a matching onCreate
     * registration, unregisterReceiver would throw IllegalArgumentException.
     */
    public void onDestroy() {
        if (mActivity != null){
            if (IdeafriendAdapter.THEME_SUPPORT) {
                mActivity.unregisterReceiver(mThemeReceiver);
            }
        }
    }
    
    /**
     * setTextAppearance can replace the text color from the style, so the themed color is set
     * again right after it; the subtitle is restyled only in multi-line mode.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mActivity != null){
            if (mTitleView != null) {
                mTitleView.setTextAppearance(mActivity, R.style.Theme_TextAppearance_Widget_ActionBar_Title);
                if(mIsInMultiActivity){
                	Theme_Utils.setTextColor(mTitleView,
      						 R.color.action_bar_title_multi,
      						 "action_bar_title_multi");
                } else {
                	Theme_Utils.setTextColor(mTitleView,
                 			 R.color.action_bar_title,
                 			 "action_bar_title");
                }
            }
            
            if (mIsTitleMultipeLines && mSubTitleView != null) {
                mSubTitleView.setTextAppearance(mActivity, R.style.Theme_TextAppearance_Widget_ActionBar_Subtitle);
                if(mIsInMultiActivity){
                	Theme_Utils.setTextColor(mSubTitleView,
       						 R.color.action_bar_subtitle_multi,
       						 "action_bar_subtitle_multi");
                } else {
                	Theme_Utils.setTextColor(mSubTitleView,
                 			 R.color.action_bar_subtitle,
                 			 "action_bar_subtitle");
                }
            }
        }
    }
    
    /**
     * The title setters write to whichever TextView setupActionBar last chose, which is the
     * spinner's text in spinner mode.
     */
    @Override
    public void setActionBarTitle(CharSequence text) {
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }
    
    @Override
    public void setActionBarTitle(int resId) {
        if (mTitleView != null) {
            mTitleView.setText(resId);
        }
    }
    
    @Override
    public void setActionBarSubTitle(CharSequence text) {
        if (mSubTitleView != null) {
            mSubTitleView.setText(text);
        }
    }
    
    @Override
    public void setActionBarSubTitle(int resId) {
        if (mSubTitleView != null) {
            mSubTitleView.setText(resId);
        }
    }

    
    /**
     * The bSpinner argument is ignored; the same inflated view is returned, or null before
     * setupActionBar has inflated it.
     */
    @Override
    public View getActionBarView(boolean bSpinner) {
        return mCustomActionBarView;
    }
    
    /**
     * A slot of 6 or more returns null. A null name or a zero id hides the button and keeps any
     * earlier stored image. Otherwise the themed image is set and recorded, and visibility is left
     * unchanged. For example, (id, "x", 2) updates slot 2 and its stored pair.
     */
    @Override
    public View setActionBarButton(int imageId, String imageName, int slot) {
        
        ImageButton item = null;
        if (slot >= ACTIONBAR_SLOT_NUM) {
            return item;
        }
        
        item = findSlotView(slot);
        
        if (item != null) {
            if (imageName == null || imageId == 0) {
                item.setVisibility(View.GONE);
            } else {
                Theme_Utils.setImageResource(item, imageId, imageName);
                mSlotImageId[slot] = imageId;
                mSlotImageString[slot] = imageName;
            }
        }
        
        return item;
    }
    
    @Override
    public View getActionBarButton(int slot) {
        
        return findSlotView(slot);
    }
    
    @Override
    public View getActionBarTitleLayout() {
        return mTitleLayout;
    }
    
    /**
     * Every part is hidden first so that only the parts the new flags re-enable end up visible;
     * setupActionBar never shows slot buttons, so after a refresh they stay GONE until the caller
     * makes them visible again.
     */
    private void reSetupActionBar() {
        if (mTitleSpinnerView != null) {
            mTitleSpinnerView.setVisibility(View.GONE);
        }
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
        if (mSubTitleView != null) {
            mSubTitleView.setVisibility(View.GONE);
        }
        if (mSubTitleView != null) {
            mSubTitleView.setVisibility(View.GONE);
        }
        if (mActionUpView != null) {
            mActionUpView.setVisibility(View.GONE);
        }
        for (int i=0;i<ACTIONBAR_SLOT_NUM;i++) {
            ImageButton slotView = findSlotView(i);
            if (slotView != null) {
                slotView.setVisibility(View.GONE);
            }
        }
        
        setupActionBar();
    }
    
    /**
     * Runs when the flag asks for a bar or the activity already has a platform one. With a
     * platform bar, only custom content is displayed and the background goes on that bar; without
     * one, it goes on the custom view itself.
     */
    private void setupActionBar() {
        if (mActivity != null){
            ActionBar actionBar = mActivity.getActionBar();
            
            if (mIsActionbar || actionBar != null) {
                
                if (actionBar != null) {
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                }
                
                // Inflation happens only the first time; later calls through reSetupActionBar
                // reuse the same view, so cached slot buttons stay valid.
                if (mCustomActionBarView == null) {
                    LayoutInflater inflator =
                            (LayoutInflater) mActivity.getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    mCustomActionBarView = inflator.inflate(R.layout.ideafriend_custom_action_bar, null);
                }
                
                if (actionBar != null) {
                    actionBar.show();
                } else {
                    // With no platform bar, the custom view is made visible directly; onResume
                    // attaches it only when a platform bar exists.
                    mCustomActionBarView.setVisibility(View.VISIBLE);
                }
                if (mIsInMultiActivity) {
					Drawable drawable = Theme_Utils.getDrawableByName(
							"ideafriend_actionbar_multi_bg",
							R.drawable.ideafriend_actionbar_multi_bg);
					if (drawable != null) {
					    if (actionBar != null) {
                            actionBar.setBackgroundDrawable(drawable);
                        } else {
                            mCustomActionBarView.setBackgroundDrawable(drawable);
                        }
					}
				} else {
					Drawable drawable = Theme_Utils.getDrawableByName(
							"ideafriend_actionbar_bg",
							R.drawable.ideafriend_actionbar_bg);
					if (drawable != null) {
                        if (actionBar != null) {
                            actionBar.setBackgroundDrawable(drawable);
                        } else {
                            mCustomActionBarView.setBackgroundDrawable(drawable);
                        }
                    }
				}
                
                mActionBarLeftView = mCustomActionBarView.findViewById(R.id.action_bar_left);
                mTitleLayout = mCustomActionBarView.findViewById(R.id.action_bar_title_layout);
                
                // In spinner mode the spinner is shown, mTitleView is rebound to the spinner's
                // text, and the plain title layout is hidden, so later title setters change the
                // spinner text.
                if (mIsShowSpinner) {
                    mTitleSpinnerView = mCustomActionBarView.findViewById(R.id.title_spinner);
                    mTitleSpinnerView.setVisibility(View.VISIBLE);
                    mTitleView = (TextView) mCustomActionBarView.findViewById(R.id.title_name);
                    Theme_Utils.setTextColor(mTitleView,
                    		R.color.action_bar_title,
        					"action_bar_title");
                    mTitleView.setVisibility(View.VISIBLE);
                    mTitleLayout.setVisibility(View.GONE);
                    Log.d("ifdev2", "356 in ideafriend base activity mTitleView width==" + mTitleView.getWidth());
                    
                } else {
                    
                    // In plain mode the title starts as the activity's own title; a subtitle is
                    // looked up only when the multi-line flag is set.
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mTitleView = (TextView) mCustomActionBarView.findViewById(R.id.action_bar_title);
                    mTitleView.setVisibility(View.VISIBLE);
                    mTitleView.setText(mActivity.getTitle());
                    
                    if (mIsTitleMultipeLines) {
                        mSubTitleView = (TextView) mCustomActionBarView.findViewById(R.id.action_bar_subtitle);
                        mSubTitleView.setVisibility(View.VISIBLE);
                    }
                    
                    // With the up button the title layout gets no left padding; without it, the
                    // padding comes from the customactionbar_padding_left_ext dimension.
                    if (mIsHomeAsUp) {
                        mActionUpView = (ImageView) mCustomActionBarView.findViewById(R.id.action_bar_up);
                        mActionUpView.setVisibility(View.VISIBLE);
                        mTitleLayout.setPadding(0, 0, 0, 0);
                        // The listener captures mActivity and is set again on each setup of the
                        // same view, replacing the previous one.
                        mActionUpView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mActivity != null) {
                                    // Dispatch a synthetic "home" item; finish if the activity doesn't handle it
                                    MenuItem item = new ActionMenuItem(mActivity, 0, android.R.id.home, 0, 0, null);
                                    if (!mActivity.onOptionsItemSelected(item)) {
                                        mActivity.finish();
                                    }
                                }
                            }
                        });
                    } else {
                        Resources res = mActivity.getResources();
                        mTitleLayout.setPadding(res.getDimensionPixelSize(R.dimen.customactionbar_padding_left_ext), 0, 0, 0);
                    }
                    
                    // Multi-activity mode uses the return icon and multi title color; otherwise
                    // the done icon and the normal title color are applied.
                    if(mIsInMultiActivity){
                    	Theme_Utils.setImageResource(mActionUpView,
                    			R.drawable.actionbar_btn_return_multi,
                    			"actionbar_btn_return_multi");
                    	Theme_Utils.setTextColor(mTitleView,
           						 R.color.action_bar_title_multi,
           						 "action_bar_title_multi");
                   } else {
	                    Theme_Utils.setImageResource(mActionUpView,
	                    		R.drawable.ic_menu_done,
	                			"ic_menu_done");
	                    Theme_Utils.setTextColor(mTitleView,
	                    					     R.color.action_bar_title,
	            						         "action_bar_title");
                   }
                }
                
                // Visibility and padding changes above are laid out and redrawn at once rather
                // than waiting for the next pass.
                mCustomActionBarView.requestLayout();
                mCustomActionBarView.invalidate();
            }
        }
    }
    
    /**
     * Returns null for a slot of 6 or more, or before the bar is inflated; otherwise the first
     * call looks the button up by its id and later calls return the cached one, for example slot 3
     * maps to action_bar_slot3.
     */
    private ImageButton findSlotView(int slot) {
        
        if (slot >= ACTIONBAR_SLOT_NUM || mCustomActionBarView == null) {
            return null;
        }
        
        switch (slot) {
        case 0:
            if (mSlotBtn[slot] == null) {
                mSlotBtn[slot] = (ImageButton) mCustomActionBarView.findViewById(R.id.action_bar_slot0);
            }
            
            break;
        case 1:
            if (mSlotBtn[slot] == null) {
                mSlotBtn[slot] = (ImageButton) mCustomActionBarView.findViewById(R.id.action_bar_slot1);
            }
            
            break;
        case 2:
            if (mSlotBtn[slot] == null) {
                mSlotBtn[slot] = (ImageButton) mCustomActionBarView.findViewById(R.id.action_bar_slot2);
            }
            
            break;
        case 3:
            if (mSlotBtn[slot] == null) {
                mSlotBtn[slot] = (ImageButton) mCustomActionBarView.findViewById(R.id.action_bar_slot3);
            }
            
            break;
        case 4:
            if (mSlotBtn[slot] == null) {
                mSlotBtn[slot] = (ImageButton) mCustomActionBarView.findViewById(R.id.action_bar_slot4);
            }
            
            break;
        case 5:
            if (mSlotBtn[slot] == null) {
                mSlotBtn[slot] = (ImageButton) mCustomActionBarView.findViewById(R.id.action_bar_slot5);
            }
            
            break;
        default:
            break;
        }
        
        return mSlotBtn[slot];
    }
    
    /**
     * Repeats the background choice of setupActionBar, but also tolerates a missing custom view;
     * then reapplies slot images, the spinner background, the up icon and title and subtitle
     * colors for the current mode.
     */
    private void setActionbarTheme() {
        if (mActivity != null){
            ActionBar actionBar = mActivity.getActionBar();
            
            if (mIsActionbar || actionBar != null) {
                
                if (mIsInMultiActivity) {
					Drawable drawable = Theme_Utils.getDrawableByName(
							"ideafriend_actionbar_multi_bg",
							R.drawable.ideafriend_actionbar_multi_bg);
					if (drawable != null) {
					    if (actionBar != null) {
                            actionBar.setBackgroundDrawable(drawable);
                        } else if (mCustomActionBarView != null) {
                            mCustomActionBarView.setBackgroundDrawable(drawable);
                        }
					}
				} else {
					Drawable drawable = Theme_Utils.getDrawableByName(
							"ideafriend_actionbar_bg",
							R.drawable.ideafriend_actionbar_bg);
					if (drawable != null) {
					    if (actionBar != null) {
                            actionBar.setBackgroundDrawable(drawable);
                        } else if (mCustomActionBarView != null) {
                            mCustomActionBarView.setBackgroundDrawable(drawable);
                        }
                    }
				}
                // Uses the mSlotBtn cache directly rather than findSlotView, and only for slots
                // where setActionBarButton recorded both a name and a nonzero id.
                for (int i=0;i<ACTIONBAR_SLOT_NUM;i++) {
                    if (mSlotImageString[i] != null && mSlotImageId[i] != 0) {
                        Theme_Utils.setImageResource(mSlotBtn[i],
                                                     mSlotImageId[i],
                                                     mSlotImageString[i]);
                    }
                }
                
                Theme_Utils.setBackgroundResource(mTitleSpinnerView,
                                                  R.drawable.action_drop_down_bg,
                                                  "action_drop_down_bg");
                
                if(mIsInMultiActivity){
                	Theme_Utils.setImageResource(mActionUpView,
                			R.drawable.actionbar_btn_return_multi,
                			"actionbar_btn_return_multi");
                	
                	Theme_Utils.setTextColor(mTitleView,
       						 R.color.action_bar_title_multi,
       						 "action_bar_title_multi");
                    Theme_Utils.setTextColor(mSubTitleView,
    						 R.color.action_bar_subtitle_multi,
    						 "action_bar_subtitle_multi");
                } else {
	                Theme_Utils.setImageResource(mActionUpView,
	                		R.drawable.ic_menu_done,
	            			"ic_menu_done");
	                
	            	Theme_Utils.setTextColor(mTitleView,
	        						         R.color.action_bar_title,
	        						         "action_bar_title");
	                Theme_Utils.setTextColor(mSubTitleView,
					                         R.color.action_bar_subtitle,
					                         "action_bar_subtitle");
                }
            }
        }
    }
    
    /**
     * Only raises the flag; the visual update waits for onResume, so an activity in the background
     * picks up the change when it is shown again.
     */
    private class ThemeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("ifdev_theme",action);
            
            if (action.equals("action_contact_theme_change")) {
                setThemeChangeValue(true);
            }
        }
    }
    
    /**
     * One instance is shared by registerReceiver and unregisterReceiver, so unregistering finds
     * the same object that was registered.
     */
    private BroadcastReceiver mThemeReceiver = new ThemeBroadcastReceiver();
    
	/**
	 * whether android.view.Window has the romUI_setDarkStatusIcon method
	 * 
	 * @Title: isRomUiSetDarkStatusIconExisted
	 */
	public static boolean isRomUiSetDarkStatusIconExisted() {
		// The lookup is by class name, method name and a primitive boolean parameter type.
		return LoadMethod.isMethodExisted("android.view.Window",
				"romUI_setDarkStatusIcon", Boolean.TYPE);
	}

	/**
	 * calls Window.romUI_setDarkStatusIcon on the activity's window by reflection
	 * 
	 * @Title: romUiSetDarkStatusIcon
	 * @param bDark
	 */
	public static void romUiSetDarkStatusIcon(Activity activity, boolean bDark) {
		Log.e("ifdev", "bDark" + bDark);
		if(activity == null){
			return;
		}
		// LoadMethod.Load takes parameter types and values as parallel string arrays, so the
		// boolean is spelled out as text alongside the type name "boolean".
		String bDark_str = bDark ? "true" :"false";
		LoadMethod.Load(activity.getWindow(), "android.view.Window",
				"romUI_setDarkStatusIcon", new String[] { "boolean" },
				new String[] { bDark_str });
	}
}
