/*
 * Shows a settings row with a red dot when the use-tips version saved in the "ideafriend_settings"
 * shared preferences differs from mCurrentTipsVersion. The saved value defaults to
 * DEFAULT_VERSION, so with nothing saved both are 6 and no dot appears. The update flag is
 * computed in setOnPreferenceChangeListener or updateUseTipsStatus, and onBindView reads it to
 * show or hide the dot. So one of those must run before the view is bound for the dot to be right.
 * updateIndicate hides a visible dot and saves the current version, so the next computation gives
 * false.
 */
package com.lenovo.ideafriend.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.widget.CustomCheckBoxPreference;

public class UseTipsPreference extends Preference {
    private static final String TAG = "UseTipsPreference";
	private Context mContext;
	private static final String PREFERENCE_SETTINGS_NAME = "ideafriend_settings";
	private static final String KEY_USE_TIPS_COUNT_VERSION = "key_useTips_version";
	private static final int DEFAULT_VERSION = 6;
	/**
	 * Public and static, so it is shared by every instance and by any outside writer. Raising it
	 * to 7 while 6 is saved makes the flag true and shows the dot.
	 */
	public static int mCurrentTipsVersion = 6;
	private ImageView mRedPointIv;
	private RelativeLayout mUsetipsItemContainer;
	private boolean mUseTipsHasUpdate = false;
	private android.content.SharedPreferences.Editor mPrefEditor;
	private SharedPreferences settingsPreferences = null;

	public UseTipsPreference(Context context) {
		super(context);
		mContext = context;
		if (settingsPreferences == null) {
			settingsPreferences = mContext.getSharedPreferences(PREFERENCE_SETTINGS_NAME, Context.MODE_PRIVATE);
			mPrefEditor = settingsPreferences.edit();
		}
	}

	public UseTipsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		if (settingsPreferences == null) {
			settingsPreferences = mContext.getSharedPreferences(PREFERENCE_SETTINGS_NAME, Context.MODE_PRIVATE);
			mPrefEditor = settingsPreferences.edit();
		}
	}

	public UseTipsPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (settingsPreferences == null) {
			settingsPreferences = mContext.getSharedPreferences(PREFERENCE_SETTINGS_NAME, Context.MODE_PRIVATE);
			mPrefEditor = settingsPreferences.edit();
		}
	}
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(getContext());     
        // attachToRoot is false because onCreateView only returns the row. The Preference
        // framework adds it to the parent itself.
        View layout = li.inflate(R.layout.preference_widget_customer_for_tips, parent, false);        
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        mUsetipsItemContainer = (RelativeLayout) view.findViewById(R.id.usetipsItemContainer);
        Log.i(TAG, "PREFERENCE_LEFT=" + CustomCheckBoxPreference.PREFERENCE_LEFT
        		+ " PREFERENCE_RIGHT=" + CustomCheckBoxPreference.PREFERENCE_RIGHT);
        
        // indent the item like the checkbox preferences
        mUsetipsItemContainer.setPaddingRelative(
        		CustomCheckBoxPreference.PREFERENCE_LEFT, 0, 0, 0);
		
        mRedPointIv = (ImageView) view.findViewById(R.id.redpoint);
        // Uses only the flag computed earlier. Binding never reads shared preferences, so the dot
        // reflects the last recomputation.
        if (mUseTipsHasUpdate) {     
        	mRedPointIv.setVisibility(View.VISIBLE);    	
		} else {  
			mRedPointIv.setVisibility(View.GONE);
		}
    }
    
    @Override
	public void setOnPreferenceChangeListener(
			OnPreferenceChangeListener onPreferenceChangeListener) {
    	super.setOnPreferenceChangeListener(onPreferenceChangeListener);
    	// With no saved key the default 6 is returned, and it matches a current version of 6, so
    	// the flag is false.
    	int preTipsVersion = settingsPreferences.getInt(KEY_USE_TIPS_COUNT_VERSION, DEFAULT_VERSION);
		if (preTipsVersion == mCurrentTipsVersion) {
			mUseTipsHasUpdate = false;
		} else {
			mUseTipsHasUpdate = true;
		}
		Log.i(TAG, "*** preTipsVersion = " + preTipsVersion
				+ " mCurrentTipsCountVersion = "+ mCurrentTipsVersion + " mUseTipsHasUpdate = "+ mUseTipsHasUpdate);
	}
    
    @Override
	public void setOnPreferenceClickListener(
			OnPreferenceClickListener onPreferenceClickListener) {
    	super.setOnPreferenceClickListener(onPreferenceClickListener);
	}
    /**
     * this interface indicate the modified red point state.
     */
    public void updateIndicate() {
    	// Does nothing when the view was never bound or the dot is already hidden, so a second
    	// call is a no-op. The version is written only when the flag is set, and the flag itself
    	// stays true until it is recomputed.
    	if (null != mRedPointIv && mRedPointIv.getVisibility() == View.VISIBLE) {   		
			mRedPointIv.setVisibility(View.GONE);
			if (mUseTipsHasUpdate) {
				mPrefEditor.putInt(KEY_USE_TIPS_COUNT_VERSION, mCurrentTipsVersion);
	            mPrefEditor.commit();
	            Log.i(TAG, "*&& updateIndicate() mCurrentTipsVersion = " + mCurrentTipsVersion
	        		+ " mUseTipsHasUpdate = "+ mUseTipsHasUpdate);
			}            
        }
    }
    
    public boolean isUseTipsUpdate() {
		return mUseTipsHasUpdate;
	}
    
    public int getCurrentTipsVersion() {
		return mCurrentTipsVersion;
	}
    
    /**
     * Same comparison as in setOnPreferenceChangeListener, without registering a listener. It
     * updates the flag but not the dot, which changes only on the next bind.
     */
    public void updateUseTipsStatus() {
		int currentTipsVersion = mCurrentTipsVersion;
		 int preTipsVersion = settingsPreferences.getInt(KEY_USE_TIPS_COUNT_VERSION, DEFAULT_VERSION);
         Log.i(TAG, "&& updateUseTipsStatus run .. isUseTipsUpdate"+
         		" preTipsVersion = " + preTipsVersion + " currentTipsVersion = "+ currentTipsVersion);
 		if (preTipsVersion == currentTipsVersion) {
 			mUseTipsHasUpdate = false;
 		} else {
 			mUseTipsHasUpdate = true;
 		}
	}
}
