/*
 * Screen for looking up the location of a typed phone number, changing the location display
 * settings, and checking for and downloading newer location data. Clicks from the list rows, the
 * action bar button and the options menu lead to a lookup, to toggling the query panel, or to one
 * of five dialogs that showDialogNow builds fresh each time. The update path runs checkUpdatePre,
 * then an optional hint dialog, then doCheckUpdate and CheckNewVersionTask; a version found there
 * is stored in mNewVersion and shown in a dialog whose yes button starts UpdateNewVersionTask.
 * Both tasks share mProDialog and are cancelled in onDestroy. The update button and update row are
 * hidden when the operator is CMCC.
 */
package com.lenovo.ideafriend.utils.phonecity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

import java.io.IOException;

public class PhoneCityActivity extends LenovoReaperActivity implements View.OnClickListener {
    private View mLyQuery = null;
    private View mSvMenuList = null;
    private TextView mPhoneCityResult;
    private EditText mEtPhoneCityInput;
    private CheckBox mIsPhoneCityShowCB;
    private TextView mOperatorsInfoShowText;
    private CheckBox mIsOperatorsInfoShow;
    /**
     * Dialog ids used by showDialogNow and onCreateDialog; each value maps to one create method,
     * so they must stay distinct.
     */
    private static final int DIALOG_DISCLAIMER = 1;
    private static final int DIALOG_ABOUT = 2;
    private static final int DIALOG_SETTING = 3;
    private static final int DIALOG_NEW_VERSION = 4;
    private static final int DIALOG_UPDATE_HINT = 5;

    private InputMethodManager mInputMethodManager;
    private ProgressDialog mProDialog ;
    private boolean mIsPhoneCityShowCBChecked;
    private boolean mIsOperatorInfoShowChecked;
    
    /**
     * At most one check task and one update task are kept; starting a new one cancels the old, and
     * onDestroy cancels both.
     */
    private CheckNewVersionTask mCheckNewVersionTask;
    private UpdateNewVersionTask mUpdateNewVersionTask;
    /**
     * Checkbox inside the update hint dialog; it stays null until createUpdateHintDialog first
     * runs, so checkUpdatePre tests it before use.
     */
    private CheckBox mIsShowUpdateHint;
    /**
     * Key in the default shared preferences; absent means the hint dialog is shown before each
     * update check.
     */
    private static final String PREF_PHONE_CITY_DISPLAY_UPDATE_HINT = "PREF_PHONE_CITY_DISPLAY_UPDATE_HINT";

    /**
     * Version string from CheckNewVersionTask, set by onNewVersion just before
     * createNewVersionDialog reads it into its message.
     */
    private String mNewVersion;
    
    private View mActionBarButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonecity_main);
        this.getIdeafriendBaseInterface().setActionBarTitle(R.string.phonecity_label);        
        // Action bar button 0 is used as an update trigger; onClick recognises it by reference,
        // not by id.
        mActionBarButton = this.getIdeafriendBaseInterface().getActionBarButton(0);
		mActionBarButton.setBackgroundResource(com.lenovo.ideafriend.R.drawable.phonecity_update_menu);
		mActionBarButton.setOnClickListener(this);
		mActionBarButton.setClickable(true);
		// On CMCC the update entry points are removed, so the update flow can only be reached from
		// the About dialog on other operators.
		if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
		    mActionBarButton.setVisibility(View.GONE);
		} else {
		    mActionBarButton.setVisibility(View.VISIBLE);
		}
		
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        mLyQuery = findViewById(R.id.lyQuery);
        mSvMenuList = findViewById(R.id.svMenuList);
        mEtPhoneCityInput = (EditText) findViewById(R.id.etPhoneCityInput);
        mPhoneCityResult = (TextView) findViewById(R.id.tvPhoneCityResult);
        
        View view = findViewById(R.id.lyPhonecityQuery);
        view.setOnClickListener(this);
        view = findViewById(R.id.lyPhonecityUpdate);
        view.setOnClickListener(this);
        // Same operator check as for the action bar button, applied to the update row in the list.
        if (IdeafriendAdapter.getOperator() == IdeafriendAdapter.Operaters.CMCC) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.lyPhonecitySetting).setOnClickListener(this);
        findViewById(R.id.lyPhonecityDisclaimer).setOnClickListener(this);
        findViewById(R.id.lyPhonecityAbout).setOnClickListener(this);
        findViewById(R.id.btPhoneCitySubmit).setOnClickListener(this);
        
        // One non-cancelable progress dialog shared by both background tasks; back cannot close
        // it, so it stays until a task's onPostExecute dismisses it.
        mProDialog = new ProgressDialog(this);
        mProDialog.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so after this the tasks
        // no longer touch mProDialog or show toasts for a destroyed activity.
        if(mCheckNewVersionTask != null){
            mCheckNewVersionTask.cancel(true);
            mCheckNewVersionTask = null;
        }
        
        if(mUpdateNewVersionTask != null){
            mUpdateNewVersionTask.cancel(true);
            mUpdateNewVersionTask = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phonecity_main_options, menu);
        // The setting and update items are dropped from the inflated menu; those actions are still
        // reached through the list rows and the action bar button.
        menu.removeItem(R.id.phonecity_menu_setting);
        menu.removeItem(R.id.phonecity_menu_update);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        switch (item_id) {
            case android.R.id.home:
                // Hide the keyboard before leaving so it does not stay open over the previous
                // screen.
                mInputMethodManager.hideSoftInputFromWindow(mEtPhoneCityInput.getWindowToken(), 0);
                onBackPressed();
                break;
                
            case R.id.phonecity_menu_update:
                checkUpdatePre();
                break;
                
            case R.id.phonecity_menu_setting:
                // The checkbox exists only after createSettingDialog has run once;
                // createSettingDialog also reads the stored value itself.
                if(mIsPhoneCityShowCB != null)
                {
                    NumLocationManager nlm = NumLocationManager.getInstance();
                    mIsPhoneCityShowCB.setChecked(nlm.isDispalyOn(this));
                }
                showDialogNow(DIALOG_SETTING);
                break;
                
            case R.id.phonecity_menu_disclaimer:
                showDialogNow(DIALOG_DISCLAIMER);
                break;
                
            case R.id.phonecity_menu_about:
                showDialogNow(DIALOG_ABOUT);
                break;
                
            default:
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onClick(View v) {
        // The action bar button is tested by reference first because its id is not one of this
        // layout's ids.
        if(v == mActionBarButton)
        {
            checkUpdatePre();
        }else
        {
            switch(v.getId())
            {
                case R.id.btPhoneCitySubmit:
                    onPhoneCitySubmit();
                    break;
                    
                case R.id.lyPhonecityQuery:
                    showOrHideQueryView();
                    break;
                    
                case R.id.lyPhonecityUpdate:
                    checkUpdatePre();
                    break;
                    
                case R.id.lyPhonecitySetting:
                    if(mIsPhoneCityShowCB != null)
                    {
                        NumLocationManager nlm = NumLocationManager.getInstance();
                        mIsPhoneCityShowCB.setChecked(nlm.isDispalyOn(this));
                    }
                    showDialogNow(DIALOG_SETTING);
                    break;
                    
                case R.id.lyPhonecityDisclaimer:
                    showDialogNow(DIALOG_DISCLAIMER);
                    break;
                    
                case R.id.lyPhonecityAbout:
                    showDialogNow(DIALOG_ABOUT);
                    break;
                    
                default:
                    Log.d("PhoneCityActivity","onClick received an error msg v.getId()=" + v.getId());
                    break;
            }    
        }
    }
    
    /**
     * Builds and shows a new dialog on every call instead of using the managed showDialog path, so
     * values such as mNewVersion and the stored settings are read again each time.
     */
    private void showDialogNow(int id) {
        switch(id) {
            case DIALOG_DISCLAIMER:
                createDisclaimerDialog().show();
                break;
            
            case DIALOG_ABOUT:
                createAboutDialog().show();
                break;
                
            case DIALOG_SETTING:
                createSettingDialog().show();
                break;
            
            case DIALOG_NEW_VERSION:
                createNewVersionDialog().show();
                break;
                
            case DIALOG_UPDATE_HINT:
                createUpdateHintDialog().show();
                break;
                
            default:
                Log.d("PhoneCityActivity","showDialogNow error id  id =" + id);
                break;
                
        }
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch(id) {
        case DIALOG_DISCLAIMER:
            dialog = createDisclaimerDialog();
            break;
        
        case DIALOG_ABOUT:
            dialog = createAboutDialog();
            break;
            
        case DIALOG_SETTING:
            dialog = createSettingDialog();
            break;
            
        case DIALOG_NEW_VERSION:
            dialog = createNewVersionDialog();
            break;
            
        case DIALOG_UPDATE_HINT:
            dialog = createUpdateHintDialog();
            break;
            
        default:
            Log.d("PhoneCityActivity","onCreateDialog error id  id =" + id);
            dialog = super.onCreateDialog(id);
            break;
            
    }
    return dialog;
    }

    /**
     * Behaviour depends on NumLocationManager.getState: 0 runs the lookup, 1 starts
     * DatabaseInitService, and any other value only shows the database error toast.
     */
    public void onPhoneCitySubmit() {
        NumLocationManager nlm = NumLocationManager.getInstance();
        int state = nlm.getState(this);
        if(state == 0)
        {
            String number = mEtPhoneCityInput.getText().toString();
            // Empty input does nothing and leaves the previous result text unchanged.
            if(number != null && number.length() > 0)
            {
                String city = nlm.queryIgnoreDispalySetting(this, number, false, false);
                // A null or empty answer is shown as the unknown-city string; the result reads
                // label, number, line break, label, city.
                if(city == null || city.length() <= 0)
                    city = getString(R.string.unknowncity);
                mPhoneCityResult.setText(getString(R.string.phonecity_number) + number + "\n" + 
                        getString(R.string.phonecity_where) + city);
            }
        }
        else if(state == 1)
        {
            //Initializing code
            Toast.makeText(this, R.string.phonecity_initing, Toast.LENGTH_SHORT).show();
            // While the state is 1, every submit starts DatabaseInitService again.
            Intent service = new Intent(this, DatabaseInitService.class);
            startService(service);
        }
        else
        {
            //Corrupted
            Toast.makeText(this, R.string.phonecity_dberror_hint, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Toggles between the query panel and the menu list; the panel's visibility decides the
     * direction.
     */
    private void showOrHideQueryView() {
        if (mLyQuery.getVisibility() == View.GONE) {
            mLyQuery.setVisibility(View.VISIBLE);
            mEtPhoneCityInput.requestFocus();
            mInputMethodManager.showSoftInput(mEtPhoneCityInput, 0);
            
            // The menu list is hidden only when the disappear animation ends, so it stays visible
            // while animating out.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.phonecity_footer_disappear);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSvMenuList.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            mSvMenuList.startAnimation(animation);
        } else if (mLyQuery.getVisibility() == View.VISIBLE) {
            mLyQuery.setVisibility(View.GONE);
            // The list is made visible before the appear animation starts so the animation can be
            // seen.
            mSvMenuList.setVisibility(View.VISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(mEtPhoneCityInput.getWindowToken(), 0);
            
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.phonecity_footer_appear);
            mSvMenuList.startAnimation(animation);
        }
    }

    private Dialog createDisclaimerDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.phonecity_disclaimer_title)
                .setMessage(R.string.phonecity_disclaimer_content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();                            
                    }
                }).create();
    }
    
    private Dialog createAboutDialog() {
        AlertDialog alertDialog = null ;
        // Outside CMCC the About dialog offers an update button that enters the same update path
        // as the other triggers.
        if (IdeafriendAdapter.getOperator() != IdeafriendAdapter.Operaters.CMCC) {
            alertDialog = new AlertDialog.Builder(this).setTitle(R.string.phonecity_about_title)
                    .setMessage(getAboutString())
                    .setPositiveButton(R.string.phonecity_update_title, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkUpdatePre();
                            dialog.dismiss();                            
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();  
                            
                        }
                    })
                    .create();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.phonecity_about_title);
            builder.setMessage(getAboutString());
            alertDialog = builder.create();
            // The CMCC variant has no buttons, so tapping outside is how it is closed.
            alertDialog.setCanceledOnTouchOutside(true);
        }
        return alertDialog;
    }
    
    private Dialog createSettingDialog() {
        // The local is always null here, so the layout is inflated on every call and the three
        // view fields are replaced by the new views.
        View mSettingView = null;

        if (mSettingView == null) {
            mSettingView = getLayoutInflater().inflate(R.layout.phonecity_setting, null);
            mIsPhoneCityShowCB = (CheckBox) mSettingView.findViewById(R.id.cbPhoneCityShow);
            mIsOperatorsInfoShow = (CheckBox) mSettingView.findViewById(R.id.operatorsInfoShow);
            mOperatorsInfoShowText = (TextView) mSettingView.findViewById(R.id.operatorsInfoShowText);
            
            // The operator info option is only available while the city display is on.
            mIsPhoneCityShowCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					Log.d("PhoneCitySetting","isChecked = "+isChecked);
					// Turning city display off also clears operator info, and both operator views
					// follow the city checkbox's enabled state.
					if(!isChecked)
					  {	 
						
						if(mIsOperatorsInfoShow.isChecked())
						mIsOperatorsInfoShow.setChecked(isChecked);
					}
					
					mIsOperatorsInfoShow.setEnabled(isChecked);
					mOperatorsInfoShowText.setEnabled(isChecked);
					
				}
				
             });
        }
        
        // Checked states start from NumLocationManager; setting the city checkbox here also runs
        // the listener above.
        NumLocationManager nlm = NumLocationManager.getInstance();
        mIsPhoneCityShowCB.setChecked(nlm.isDispalyOn(this));
        mIsOperatorsInfoShow.setChecked(nlm.isOperatorInfoShow());
        
        // Operator info cannot stay on while the city display is off.
        if(!mIsPhoneCityShowCB.isChecked()){
        	if(mIsOperatorsInfoShow.isChecked()){
        		mIsOperatorsInfoShow.setChecked(false);
        	    // This correction is saved at once, so it stays even if the user then presses
        	    // cancel.
        	    nlm.setOperatorInfoShow(this, false);
        	}
        	mIsOperatorsInfoShow.setEnabled(false);
        } else{
        	mIsOperatorsInfoShow.setEnabled(true);	
        }
        
        return new AlertDialog.Builder(this).setTitle(R.string.phonecity_setting_title).setView(mSettingView)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // Only OK writes both checkbox states back; cancel discards all other changes made in
            // the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
                boolean isChecked = mIsPhoneCityShowCB.isChecked();
                NumLocationManager nlm = NumLocationManager.getInstance();
                nlm.setDisplayOn(PhoneCityActivity.this, isChecked);
                isChecked = mIsOperatorsInfoShow.isChecked();
                nlm.setOperatorInfoShow(PhoneCityActivity.this, isChecked);
                dialog.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();                    
            }
        }).create();
    }
    private Dialog createNewVersionDialog() {
        // The message is built from mNewVersion, so onNewVersion must set it before this dialog is
        // created.
        return new AlertDialog.Builder(this).setTitle(R.string.phonecity_newversion)
                .setMessage(getString(R.string.phonecity_new_version_hint_start) + mNewVersion + ";"
                        + getString(R.string.phonecity_new_version_hint_end))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A previous update task is cancelled so two downloads never run at once
                        // from this activity.
                        if(mUpdateNewVersionTask != null){
                            mUpdateNewVersionTask.cancel(true);
                            mUpdateNewVersionTask = null;
                        }
                        mUpdateNewVersionTask = new UpdateNewVersionTask();
                        mUpdateNewVersionTask.execute(new String[]{});
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener(){
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();                            
                    }
                })
                .create();
    }

    /**
     * Defaults to true when the key was never written, so the hint dialog appears until the user
     * turns it off.
     */
    public static boolean isDisplayUpdateHint(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDisplay = settings.getBoolean(PREF_PHONE_CITY_DISPLAY_UPDATE_HINT, true);
        return isDisplay;
    }
    
    /**
     * True once setIsDisplayUpdateHint has stored any value, whether true or false.
     */
    public static boolean isHaveDisplayUpdateHintPref(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.contains(PREF_PHONE_CITY_DISPLAY_UPDATE_HINT);
    }
    
    public static void setIsDisplayUpdateHint(Context context ,boolean isDisplay) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_PHONE_CITY_DISPLAY_UPDATE_HINT, isDisplay);
        // commit writes synchronously, so the value is in place before doCheckUpdate runs right
        // after.
        editor.commit();
    }
    
    private Dialog createUpdateHintDialog() {
        View mUpdateHintView = null;
        if (mUpdateHintView == null) {
            mUpdateHintView = getLayoutInflater().inflate(R.layout.phonecity_update_hint, null);
            mIsShowUpdateHint = (CheckBox) mUpdateHintView.findViewById(R.id.cbDisplayOnce);
        }
        // Checked only when the preference was never stored; after the first OK it starts
        // unchecked.
        mIsShowUpdateHint.setChecked(!isHaveDisplayUpdateHintPref(this));
        return new AlertDialog.Builder(this).setTitle(R.string.phonecity_update_title).setView(mUpdateHintView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        boolean isChecked = mIsShowUpdateHint.isChecked();
                        // The stored value is the inverse of the checkbox: checked stores false,
                        // and later checkUpdatePre calls go straight to doCheckUpdate.
                        setIsDisplayUpdateHint(PhoneCityActivity.this, !isChecked);
                        dialog.dismiss();
                        // The check runs only after OK; cancel closes the dialog without checking.
                        doCheckUpdate();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }
    
    private void checkUpdatePre() {
        if(mIsShowUpdateHint != null)
            mIsShowUpdateHint.setChecked(true);
        // With the preference absent or true the hint dialog decides; with false the check starts
        // at once.
        if (isDisplayUpdateHint(this)){
            showDialogNow(DIALOG_UPDATE_HINT);
        } else {
            doCheckUpdate();
        }
    }

    private void doCheckUpdate() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is treated like
        // an unavailable one.
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            // A check already running is cancelled so only the newest one can open the new-version
            // dialog.
            if(mCheckNewVersionTask != null){
                mCheckNewVersionTask.cancel(true);
                mCheckNewVersionTask = null;
            }
            mCheckNewVersionTask = new CheckNewVersionTask();
            mCheckNewVersionTask.execute(new String[]{});
        }else {
            Toast.makeText(this, R.string.phonecity_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onPostExecute on the UI thread with the version string that starts with V.
     */
    private void onNewVersion(String version) {       
        mNewVersion = version;
        showDialogNow(DIALOG_NEW_VERSION);
    }
    
    /**
     * State 0 gives data version and date lines, 1 the initializing text, any other value the
     * database error text.
     */
    private String getAboutString(){
        String about;
        NumLocationManager nlm = NumLocationManager.getInstance();
        int state = nlm.getState(this);
        if(state == 0) {
            about = getString(R.string.phonecity_versoin)+":"+nlm.getDataVersion() 
                    + "\n" + getString(R.string.phonecity_db_date)+":"+nlm.getVersionDate(); 
        }else if(state == 1){
            about = getString(R.string.phonecity_initing);
        }else {
            about = getString(R.string.phonecity_dberror_hint);
        }
        
        return about;
    }
    
    /**
     * Runs NumLocationManager.checkNewVersion off the UI thread and maps its reply to either a
     * version or a message string.
     */
    private class CheckNewVersionTask extends AsyncTask<String, Integer, Boolean>{
        private String mHintString = null;
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                NumLocationManager nlm = NumLocationManager.getInstance();
                String version = nlm.checkNewVersion(PhoneCityActivity.this);
                // A reply starting with V is a newer version and is passed on unchanged; the other
                // known replies become localized messages.
                if(version.startsWith("V"))
                {
                    mHintString = version;
                    return true;
                }
                else if(version.equals("no_newer_ver"))
                    mHintString = getString(R.string.phonecity_not_newversion);
                else if(version.endsWith("unknown_error"))
                    mHintString = getString(R.string.phonecity_unknown_error);
                else if(version.endsWith("no_init"))
                    mHintString = getString(R.string.phonecity_initing);                    
            } catch (IOException e) {
                // Network failures arrive as IOException and become the network error message.
                mHintString = getString(R.string.phonecity_net_error);
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProDialog.setMessage(getResources().getString(R.string.phonecity_checking_new_version));
            mProDialog.show();
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // Only a found version opens the new-version dialog; all other results show
            // mHintString as a toast.
            if(true == result){
                onNewVersion(mHintString);
            }
            else
                Toast.makeText(PhoneCityActivity.this, mHintString, Toast.LENGTH_SHORT).show();
            // The shared progress dialog is closed in both branches.
            mProDialog.dismiss();
            super.onPostExecute(result);
        }
        
       
    }
    
    /**
     * Runs NumLocationManager.updateNewVersion off the UI thread; the reply success maps to the
     * success message and known error suffixes to their messages.
     */
    private class UpdateNewVersionTask extends AsyncTask<String, Integer, Boolean>{
        private String mHintString = null;
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                NumLocationManager nlm = NumLocationManager.getInstance();
                String version = nlm.updateNewVersion(PhoneCityActivity.this);
                if(version.equals("success"))
                {
                    mHintString = getString(R.string.phonecity_update_success);
                    return true;
                }
                else if(version.endsWith("unknown_error"))
                    mHintString = getString(R.string.phonecity_unknown_error);
                else if(version.endsWith("file_system_error"))
                    mHintString = getString(R.string.phonecity_filesystem_error);
            } catch (IOException e) {
                // Network failures during the download also map to the network error message.
                mHintString = getString(R.string.phonecity_net_error);
            }
            return false;
        }
    
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProDialog.setMessage(getResources().getString(R.string.phonecity_updateing_new_version));
            mProDialog.show();
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // Every finished update, success or failure, ends with a toast and closing the
            // progress dialog.
            Toast.makeText(PhoneCityActivity.this, mHintString, Toast.LENGTH_SHORT).show();
            mProDialog.dismiss();
            super.onPostExecute(result);
        }  
    }
}
