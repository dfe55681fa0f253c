/*
 * Base class for the feedback screens. It applies the light or dark feedback theme and drives an
 * action bar built into the layout, with a back row and my-feedback, personal-info and
 * add-feedback buttons; their clicks and the matching menu items go to overridable handlers that
 * open the related screens. onCreate sets up the shared FeedbackApplication and AboutConfig and
 * drops the window title when AboutConfig names a custom bar theme. A subclass then sets a layout
 * containing the bar views and calls configActionBar, which finds and wires them and then either
 * styles the custom bar from theme attributes or hides it in favour of the system bar.
 */
package com.lenovo.feedback;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.feedback.feedback.FeedbackActivity;
import com.lenovo.feedback.feedback.query.MyFeedbackActivity;
import com.lenovo.feedback.setting.SettingsActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.SystemBarTintManager;

import java.lang.reflect.Method;

public abstract class BaseActivity extends Activity {
    
    /**
     * Set to this activity in onCreate.
     */
    protected Context mContext;

    protected FeedbackApplication mFeedbackApplication;
    protected AboutConfig mAboutConfig;
    
    protected int customActionBar() {
        return -1;
    }
    
    protected void initExtras(){
        
    }
    
    protected void findViews(){
        
    }
    
    protected void setListeners(){
        
    }
    
    protected void prepareData(){
        
    }
    
    protected void setViews(){
        
    }
    
    /**
     * setTheme only takes effect before the content view is set; any sTheme other than dark, the
     * empty default included, gives the light theme.
     */
    protected void configTheme() {
        if (FeedbackConfig.THEME_DARK.equals(FeedbackConfig.sTheme)) {
            setTheme(R.style.FeedbackTheme_Dark);
        } else {
            setTheme(R.style.FeedbackTheme_Light);
        }
    }
    
    /**
     * These are filled by findCustomActionBarViews and stay null until configActionBar runs, so
     * setTitle, the show methods and the back button methods throw NullPointerException if called
     * earlier.
     */
    private ImageView ivBack;
    private View vActionBar;
    private TextView tvTitle1;
    private TextView tvTitle2;
    
    private ImageView ivMyFeedback;
    private ImageView ivMyInformation;
    private ImageView ivAddFeedback;
    private RelativeLayout mBackLyt;
    
    /**
     * Each id must be in the current content view; a missing one leaves its field null, and
     * setCustomActionBarViewListeners then fails on it.
     */
    void findCustomActionBarViews() {
        ivBack = (ImageView) findViewById(R.id.back);
        vActionBar = findViewById(R.id.fbActionBar);
        tvTitle1 = (TextView) findViewById(R.id.title);
        tvTitle2 = (TextView) findViewById(R.id.title2);
        
        ivMyFeedback = (ImageView) findViewById(R.id.myFeedbackBtn);
        ivMyInformation = (ImageView) findViewById(R.id.personalInfoBtn);
        ivAddFeedback = (ImageView) findViewById(R.id.addFeedbackBtn);
        mBackLyt = (RelativeLayout) findViewById(R.id.backLyt);
    }
    
    void setCustomActionBarViewListeners(){
        // The back row can take focus from key navigation but not on touch, so a tap fires its
        // click at once instead of only focusing it.
        mBackLyt.setFocusable(true);
        mBackLyt.setFocusableInTouchMode(false);
        mBackLyt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The selected state follows focus, so the row looks selected while key navigation rests
        // on it.
        mBackLyt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBackLyt.setSelected(hasFocus);
            }
        });
        
        ivMyFeedback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onMyfeedbackClicked();
            }
        });
        ivMyInformation.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onMyInformationClicked();
            }
        });
        ivAddFeedback.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onAddFeedbackClicked();
            }
        });
    }

    /**
     * Subclasses call these to reveal the shortcut buttons; nothing in this class hides them
     * again.
     */
    protected void showMyFeedback() {
        ivMyFeedback.setVisibility(View.VISIBLE);
    }

    protected void showMyInformation() {
        ivMyInformation.setVisibility(View.VISIBLE);
    }

    protected void showAddFeedback() {
        ivAddFeedback.setVisibility(View.VISIBLE);
    }
    
    /**
     * The current theme is passed along so the next screen can apply the same look.
     */
    protected void onMyfeedbackClicked() {
        Intent intent = new Intent(BaseActivity.this,MyFeedbackActivity.class);
        intent.putExtra(FeedbackConfig.KEY_THEME, FeedbackConfig.sTheme);
        startActivity(intent);
    }

    protected void onMyInformationClicked() {
        startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
    }

    protected void onAddFeedbackClicked() {
        Intent intent = new Intent(BaseActivity.this,FeedbackActivity.class);
        intent.putExtra(FeedbackConfig.KEY_THEME, FeedbackConfig.sTheme);
        intent.putExtra("MYFB", true);
        // Started for a result with request code 0, carrying the theme and a MYFB flag set to
        // true.
        startActivityForResult(intent, 0);
    }
    
    protected void configActionBar() {
        configActionBar(isTintStatusBar());
    }

    /**
     * Reads abIsTintStatusBar from the AboutConfig action bar style, and gives true when the style
     * does not set it.
     */
    private boolean isTintStatusBar() {
        int theme = mAboutConfig.getActionBarTheme();
        int[] attrs = new int[] {
            R.attr.abIsTintStatusBar
        };

        TypedArray ta = obtainStyledAttributes(theme, attrs);
        boolean isTintStatusBar = ta.getBoolean(0, true);

        return isTintStatusBar;
    }
    
    /**
     * Order matters: the views must be found and given listeners before either branch uses them.
     */
    protected void configActionBar(boolean setStatusBar) {
        findCustomActionBarViews();
        setCustomActionBarViewListeners();
        
        if (isCustomActionBar()) {
            useCustomActionBar(setStatusBar);
        } else {
            useSystemActionBar();
        }
    }
    
    /**
     * A positive style resource id selects the custom bar; zero or a negative value means the
     * system action bar.
     */
    protected boolean isCustomActionBar() {
        return mAboutConfig.getActionBarTheme() > 0;
    }
    
    /**
     * Reads, modifies and writes back the window's layout params so that only
     * FLAG_TRANSLUCENT_STATUS changes and other flags are kept; that flag exists from API 19,
     * hence the caller's version check.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {

              Window win = getWindow();

              WindowManager.LayoutParams winParams = win.getAttributes();

              final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

              if (on) {

                        winParams.flags |= bits;
              } else {

                        winParams.flags &= ~bits;
              }

              win.setAttributes(winParams);

    }
    
    /**
     * Hides the bar in the layout and uses the platform one, which may be absent (for example
     * under a no-title window), hence the null check.
     */
    protected void useSystemActionBar() {
        vActionBar.setVisibility(View.GONE);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
        showBackButton();
    }
    
    /**
     * In back mode the back arrow and tvTitle1 show; hideBackButton switches to tvTitle2 with no
     * arrow.
     */
    protected void showBackButton(){
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        ivBack.setVisibility(View.VISIBLE);
        tvTitle1.setVisibility(View.VISIBLE);
        tvTitle2.setVisibility(View.GONE);
    }
    
    protected void hideBackButton(){
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        
        ivBack.setVisibility(View.GONE);
        tvTitle1.setVisibility(View.GONE);
        tvTitle2.setVisibility(View.VISIBLE);
    }
    
    /**
     * Calls a window method named romUI_setDarkStatusIcon through reflection, passing the flag
     * unchanged; on a window class without that method getMethod throws, and the exception is only
     * printed, so the call has no effect.
     */
    public void setDarkStatusIcon(boolean islight){
    	try{
    		Window window = getWindow();
            Class<?> clazz = window.getClass();
            Class argsClass[] = new Class[1];
            argsClass[0] = boolean.class;
            Object[] params = new Object[1];
            params[0] = islight;
            Method method = clazz.getMethod("romUI_setDarkStatusIcon", argsClass);
            method.invoke(window, params);
        }catch(Exception e){
        	e.printStackTrace();
        }
    	
    }
    /**
     * When reached from configActionBar the theme is already known to be positive, so this check
     * matters only for direct calls from subclasses.
     */
    protected void useCustomActionBar(boolean setStatusBar) {
        vActionBar.setVisibility(View.VISIBLE);
        
        int theme = mAboutConfig.getActionBarTheme();
        
        if (theme >= 0) {
        
            TypedValue tv = new TypedValue();
            
            // Each index used with ta below is a position in this array: 0 is the status bar tint,
            // 1 the bar background, 2 the title color, 3 and 4 the back image and background, 5 to
            // 10 the image and background pairs of the three shortcut buttons, and 11 the
            // dark-icon flag; adding or reordering entries must keep those indexes in step.
            int[] attrs = new int[] {
                    R.attr.abStatusBarTintColor,
                    R.attr.abActionBarBackground,
                    R.attr.abActionBarTitleTextColor,
                    R.attr.abBackButton,
                    R.attr.abBackButtonBackground,
                    R.attr.fbMyFeedbackBtn,
                    R.attr.fbMyFeedbackBtnBackground,
                    R.attr.fbPersonalInfoBtn,
                    R.attr.fbPersonalInfoBtnBackground,
                    R.attr.fbAddFeedbackBtn,
                    R.attr.fbAddFeedbackBtnBackground,
                    R.attr.abIsStatusBarDarkIcon
            };
            
            TypedArray ta = obtainStyledAttributes(theme, attrs);
            
            Drawable tintDrawable = ta.getDrawable(0);
            // The status bar is tinted only when the style gives a tint and the caller asked for
            // tinting; on API 19 and later it is first made translucent so that the tint drawn
            // behind it can show.
            if (tintDrawable != null && setStatusBar){
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        
                            setTranslucentStatus(true);
                }
                  SystemBarTintManager tintManager = new SystemBarTintManager(this);
                
                  tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintDrawable(tintDrawable);
                
                
            }
            
            Drawable actionbarBg = ta.getDrawable(1);
            if (actionbarBg != null) {
                vActionBar.setBackgroundDrawable(actionbarBg);
            }
            
            // The activity theme's actionBarTitleTextColor is the fallback when the action bar
            // style sets no title color.
            getTheme().resolveAttribute(R.attr.actionBarTitleTextColor, tv, true);
            int abActionBarTitleTextColor = ta.getColor(2, tv.data);
            
            tvTitle1.setTextColor(abActionBarTitleTextColor);
            tvTitle2.setTextColor(abActionBarTitleTextColor);
            
            
            // Each drawable from here on replaces what the layout declares only when the style
            // sets it; a null result keeps the layout's own drawable.
            Drawable abBackButton = ta.getDrawable(3);
            if (abBackButton != null) {
                ivBack.setImageDrawable(abBackButton);
            }
            
            Drawable abBackButtonBackground = ta.getDrawable(4);
            if (abBackButtonBackground != null) {
                ivBack.setBackgroundDrawable(abBackButtonBackground);
            }
            
            Drawable myFeedbackDrawable = ta.getDrawable(5);
            if (myFeedbackDrawable != null) {
                ivMyFeedback.setImageDrawable(myFeedbackDrawable);
            }
            
            Drawable myFeedbackDrawableBackground = ta.getDrawable(6);
            if (myFeedbackDrawableBackground != null) {
                ivMyFeedback.setBackgroundDrawable(myFeedbackDrawableBackground);
            }
            
            Drawable personalInfoDrawable = ta.getDrawable(7);
            if (personalInfoDrawable != null) {
                ivMyInformation.setImageDrawable(personalInfoDrawable);
            }
            
            Drawable personalInfoDrawableBackground = ta.getDrawable(8);
            if (personalInfoDrawableBackground != null) {
                ivMyInformation.setBackgroundDrawable(personalInfoDrawableBackground);
            }
            
            Drawable addFeedbackDrawable = ta.getDrawable(9);
            if (addFeedbackDrawable != null) {
                ivAddFeedback.setImageDrawable(addFeedbackDrawable);
            }
            
            Drawable addFeedbackDrawableBackground = ta.getDrawable(10);
            if (addFeedbackDrawableBackground != null) {
                ivAddFeedback.setBackgroundDrawable(addFeedbackDrawableBackground);
            }
            
            // A missing dark-icon attribute counts as true.
            boolean abStatusBarDarkIcon = ta.getBoolean(11, true);
            
            setDarkStatusIcon(abStatusBarDarkIcon);
            
            // recycle hands the TypedArray back for reuse, so ta must not be read after this line.
            ta.recycle();
        }
    }

    /**
     * The title goes to both custom title views so that whichever one is visible shows it; this
     * needs configActionBar to have run first.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        tvTitle1.setText(title);
        tvTitle2.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        tvTitle1.setText(titleId);
        tvTitle2.setText(titleId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        mFeedbackApplication = FeedbackApplication.getInstance(mContext);
        mAboutConfig = new AboutConfig(this);
        
        // The no-title feature has to be requested before any content is set, which is why it
        // happens here and not in configActionBar.
        if (isCustomActionBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
    
    protected void onHomeAsUpClicked(){
        onBackPressed();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The menu items reach the same handlers as the bar buttons; the item is still passed to
        // super, and its result is returned.
        if (itemId == android.R.id.home) {
            onHomeAsUpClicked();
        } else if (itemId == R.id.menuMyFeedback) {
            onMyfeedbackClicked();
        } else if (itemId == R.id.menuMyInformation) {
            onMyInformationClicked();
        } else if (itemId == R.id.menuAddFeedback) {
            onAddFeedbackClicked();
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and sent to onBackPressed, so a subclass that overrides
        // onBackPressed controls both the hardware key and the bar's back row.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
