/*
 * Base activity that applies AboutConfig-driven styling: it selects the theme and shows either the
 * platform action bar or a custom bar inside the layout, with status-bar tinting. onCreate reads
 * the config and, for a custom bar, removes the window title. configTheme must run before the
 * layout is inflated to take effect. configActionBar and setTitle must run after it, because they
 * look up views by id in the layout. The back key, the home-as-up menu item and the custom back
 * button all lead to onBackPressed.
 */
package com.lenovo.lenovoabout.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.TextView;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;

import java.lang.reflect.Method;

public class BaseActivity extends Activity
{
    AboutConfig mAboutConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created right after super.onCreate because every helper below reads mAboutConfig, so
        // none of them can be used before onCreate has run.
        mAboutConfig = new AboutConfig(this);

        if (isCustomActionBar())
        {
            // requestWindowFeature must run before the content view is set, which is why it is
            // called here rather than in useCustomActionBar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // FLAG_TRANSLUCENT_STATUS needs API 19, and the custom bar's style can switch it off
            // through abIsTintStatusBar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isTintStatusBar())
            {
            	setTranslucentStatus(true);
            }
        }
    }
    /**
     * 是否设置渲染颜色
     */
    private boolean isTintStatusBar() 
    {
		// Reads abIsTintStatusBar from the action bar theme style, defaulting to true when the
		// style does not set it.
		int theme = mAboutConfig.getActionBarTheme();
		int[] attrs = {R.attr.abIsTintStatusBar};
		TypedArray ta = this.obtainStyledAttributes(theme,attrs);
		return ta.getBoolean(0, true);
	}
	/**
	* 通过反射调用 ROM 提供的 romUI_setDarkStatusIcon 设置状态栏图标颜色
	* @param islight
	*/
	public void setDarkStatusIcon(boolean islight) 
	{
		try 
		{
			Window window = getWindow();
	        // The method is looked up on the runtime window class, so it exists only where the ROM
	        // adds it; elsewhere getMethod throws NoSuchMethodException, which is caught and
	        // printed, and the status icons stay unchanged.
	        Class<?> clazz = window.getClass();
	        Class[] argsClass = { boolean.class };
	        Object[] params = { islight };
	        Method method = clazz.getMethod(
	        "romUI_setDarkStatusIcon", argsClass);
	        method.invoke(window, params);
	    } 
		catch (Exception e) 
		{
			e.printStackTrace();
	    }
	}
    protected void configTheme()
    {
        // Only "dark" selects the black theme; anything else, including null, falls back to light.
        String theme = mAboutConfig.getTheme();

        if ("dark".equals(theme))
        {
            setTheme(R.style.AboutTheme_Black);
        }
        else
        { 
        	setTheme(R.style.AboutTheme_Light);
	    }
    }

    protected void configActionBar()
    {

        if (isCustomActionBar())
        {
            useCustomActionBar();
        }
        else
        {
            useSystemActionBar();
        }
    }

    protected boolean isCustomActionBar()
    {
        // A positive action-bar theme resource id selects the custom bar; zero or a negative value
        // selects the system bar.
        return (mAboutConfig.getActionBarTheme() > 0);
    }

    /**
     * The back container of the custom bar; setTitle looks it up itself if useCustomActionBar has
     * not run yet.
     */
    private View llBack;

    protected void useCustomActionBar()
    {
        findViewById(R.id.abActionBar).setVisibility(View.VISIBLE);

        llBack = findViewById(R.id.llBack);
        // The accessibility description starts with the app name, and setTitle later replaces it
        // with the current title.
        llBack.setContentDescription(getString(R.string.lenovo_about) + getString(R.string.action_bar_up_description));
        llBack.setFocusable(true);
        // Focusable for keyboard and D-pad navigation but not in touch mode; the focus listener
        // below mirrors focus into the selected state so the selector background can show it.
        llBack.setFocusableInTouchMode(false);
        llBack.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        llBack.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    llBack.setSelected(true);
                }
                else
                {
                    llBack.setSelected(false);
                }
            }
        });

        int theme = mAboutConfig.getActionBarTheme();
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.statusBarTintColor, tv, true);
        
        // The indexes read below follow the array order: 0 tint drawable, 1 bar background, 2
        // title color, 3 back icon, 4 back background, 5 dark-icon flag, 6 tint flag.
        if (theme >= 0)
        {
            TypedArray ta = this.obtainStyledAttributes(theme, new int[]
			{ R.attr.abStatusBarTintColor, R.attr.abActionBarBackground, R.attr.abActionBarTitleTextColor,
            R.attr.abBackButton, R.attr.abBackButtonBackground,R.attr.abIsStatusBarDarkIcon, R.attr.abIsTintStatusBar});

            Drawable tintDrawable = ta.getDrawable(0);
            boolean abIsTintStatusBar = ta.getBoolean(6, true);
        	// The status bar is tinted only when the style supplies a drawable and tinting is not
        	// switched off; a missing flag counts as true.
        	if (tintDrawable != null && abIsTintStatusBar == true) 
            {
        		SystemBarTintManager tintManager = new SystemBarTintManager(this);
        		tintManager.setStatusBarTintEnabled(true);
        		tintManager.setStatusBarTintDrawable(tintDrawable);
        	}

            Drawable actionbarBg = ta.getDrawable(1);
            if (actionbarBg != null)
            {
                findViewById(R.id.abActionBar).setBackgroundDrawable(actionbarBg);
            }

            // The activity theme's actionBarTitleTextColor supplies the fallback used when the bar
            // style sets no title color.
            getTheme().resolveAttribute(R.attr.actionBarTitleTextColor, tv, true);
            int abActionBarTitleTextColor = ta.getColor(2, tv.data);
            TextView title = (TextView) findViewById(R.id.title);
            title.setTextColor(abActionBarTitleTextColor);
            
            Drawable abBackButton = ta.getDrawable(3);
            ImageView back = (ImageView)findViewById(R.id.back);
            if(abBackButton != null)
            {
                back.setImageDrawable(abBackButton);
            }
            
            Drawable abBackButtonBackground = ta.getDrawable(4);

            if(abBackButtonBackground != null)
            {
                back.setBackgroundDrawable(abBackButtonBackground);
            }
            
            // Defaults to true when the style does not define abIsStatusBarDarkIcon, and it is
            // applied through the reflective ROM hook, so it has no effect on devices without that
            // hook.
            boolean abStatusBarDarkIcon = ta.getBoolean(5, true);
			setDarkStatusIcon(abStatusBarDarkIcon);

            // Recycled only after every index has been read, since a TypedArray must not be read
            // after recycle.
            ta.recycle();
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) 
    {
		Window win = getWindow();
		// The window's layout params are changed and then passed back through setAttributes; the
		// flag change takes effect only once they are passed back.
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) 
		{
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} 
		else 
		{
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(winParams);
    }

    protected void useSystemActionBar()
    {
        // Hides the in-layout bar and shows up navigation on the platform bar without the app
        // icon; getActionBar returns null under a theme without an action bar, so this path needs
        // a theme that has one.
        findViewById(R.id.abActionBar).setVisibility(View.GONE);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    public void setTitle(CharSequence title)
    {
        super.setTitle(title);

        // Both setTitle overloads also copy the title into the layout's title view and rebuild the
        // back button's accessibility description, so the layout must contain the title and llBack
        // views whichever bar is used.
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(title);

        // Looked up here when still null, so a title set before useCustomActionBar still updates
        // the description.
        if(llBack == null)
        {
            llBack = findViewById(R.id.llBack);
        }
        llBack.setContentDescription(title + getString(R.string.action_bar_up_description));
    }

    public void setTitle(int titleId)
    {
        super.setTitle(titleId);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(titleId);

        if(llBack == null)
        {
            llBack = findViewById(R.id.llBack);
        }
        llBack.setContentDescription(getString(titleId) + getString(R.string.action_bar_up_description));
    }

    /**
     * A hook for subclasses; by default home-as-up behaves like back.
     */
    protected void onHomeAsUpClicked()
    {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item comes from the system action bar; the event is still passed to super, and
        // super's return value is what gets reported.
        if (item.getItemId() == android.R.id.home)
        {
            onHomeAsUpClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // The back key calls onBackPressed on key down and is reported as handled, so
        // super.onKeyDown never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.onBackPressed();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
