/*
 * Runs a phone-number location screen backed by the NumLocationManager singleton. The user can
 * look up a typed number, switch the location display on or off, read the disclaimer and about
 * text, and update the location database. The main layout holds a menu list and a query panel, and
 * showOrHideQueryView swaps between them. An update passes through checkUpdatePre, an optional
 * hint dialog, doCheckUpdate, CheckNewVersionTask, onNewVersion and the new-version dialog, and
 * ends in UpdateNewVersionTask. Both tasks share one progress dialog, all dialogs are managed
 * through showDialog by integer id, and onDestroy cancels any task still running.
 */
package com.lenovo.ideafriend.phonecity;

import android.app.ActionBar;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.phonecity.DatabaseInitService;
import com.lenovo.phonecity.NumLocationManager;

import java.io.IOException;

public class PhoneCityActivity extends LenovoReaperActivity implements View.OnClickListener {

    /**
     * Ids passed to showDialog and mapped to builders in onCreateDialog; the values only need to
     * be distinct from each other.
     */
    private final static int DIALOG_DISCLAIMER = 1;
    private final static int DIALOG_ABOUT = 2;
    private final static int DIALOG_SETTING = 3;
    private final static int DIALOG_NEW_VERSION = 4;
    private final static int DIALOG_UPDATE_HINT = 5;
    /**
     * Default SharedPreferences key for whether the update hint dialog is shown before an update
     * check; read and written only by the two static helpers below.
     */
    private final static String PREF_PHONE_CITY_DISPLAY_UPDATE_HINT = "PREF_PHONE_CITY_DISPLAY_UPDATE_HINT";



    /**
     * Query panel, shown and hidden by showOrHideQueryView; it and the menu list below are shown
     * one at a time.
     */
    private View mLyQuery = null;
    private View mSvMenuList = null;
    /**
     * Inflated on first creation of the settings dialog and reused after that; the checkbox field
     * below comes from it and stays null until then.
     */
    private View mSettingView = null;
    private View mUpdateHintView = null;


    private EditText mEtPhoneCityInput;
    private InputMethodManager mInputMethodManager;
    private TextView mPhoneCityResult;

    private CheckBox mIsPhoneCityShowCB;
    /**
     * One non-cancelable progress dialog shared by both background tasks; each task sets its own
     * message before showing it.
     */
    private ProgressDialog mProDialog;


    /**
     * At most one of each task is kept; starting a new one cancels and replaces the old one, and
     * onDestroy cancels both.
     */
    private CheckNewVersionTask mCheckNewVersionTask;
    private UpdateNewVersionTask mUpdateNewVersionTask;
    /**
     * Version string for the new-version dialog message, stored by onNewVersion just before that
     * dialog is shown.
     */
    private String mNewVersion;

    /**
     * Checkbox in the update hint dialog, null until that dialog is first created; when checked
     * the hint is turned off for later checks.
     */
    private CheckBox mIsShowUpdateHint;


    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonecity_main);


        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Mask and options are the same three flags, so those flags are turned on and the
            // other action bar display flags are left as they are.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(R.string.phonecity_label);
        }

        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        mLyQuery = findViewById(R.id.lyQuery);
        mSvMenuList = findViewById(R.id.svMenuList);
        mEtPhoneCityInput = (EditText) findViewById(R.id.etPhoneCityInput);
        mPhoneCityResult = (TextView) findViewById(R.id.tvPhoneCityResult);


        // The five menu rows and the submit button all use this activity as listener and are told
        // apart by view id in onClick.
        View view = findViewById(R.id.lyPhonecityQuery);
        view.setOnClickListener(this);
        view = findViewById(R.id.lyPhonecityUpdate);
        view.setOnClickListener(this);
        view = findViewById(R.id.lyPhonecitySetting);
        view.setOnClickListener(this);
        view = findViewById(R.id.lyPhonecityDisclaimer);
        view.setOnClickListener(this);
        view = findViewById(R.id.lyPhonecityAbout);
        view.setOnClickListener(this);


        view = findViewById(R.id.btPhoneCitySubmit);
        view.setOnClickListener(this);


        // Not cancelable so the user cannot close it while a check or update task is running; each
        // task closes it in onPostExecute.
        mProDialog = new ProgressDialog(this);
        mProDialog.setCancelable(false);
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        // cancel(true) also interrupts the worker thread; the fields are cleared so no finished or
        // cancelled task is kept.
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
        getMenuInflater().inflate(R.menu.phonecity_main_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        switch (item_id) {
            // The home/up button acts the same as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.phonecity_menu_update:
                checkUpdatePre();
                break;
            case R.id.phonecity_menu_setting:
                // Managed dialogs are built only once per id, so the checkbox is synced to the
                // stored display setting here before each show; it is null until the settings
                // dialog has been built once.
                if(mIsPhoneCityShowCB != null){
                    NumLocationManager nlm = NumLocationManager.getInstance();
                    mIsPhoneCityShowCB.setChecked(nlm.isDispalyOn(this));
                }
                showDialog(DIALOG_SETTING);
                break;
            case R.id.phonecity_menu_disclaimer:               
                showDialog(DIALOG_DISCLAIMER);
                break;
            case R.id.phonecity_menu_about:

                showDialog(DIALOG_ABOUT);
                break;
        }
        return true;
    }


    @Override
    public void onClick(View v){
        // Same actions as the options menu, reached through the on-screen menu rows, plus the
        // submit button and the query panel toggle.
        switch(v.getId()){
            case R.id.btPhoneCitySubmit:
              onPhoneCitySubmit();
          break;
          case  R.id.lyPhonecityQuery:
              showOrHideQueryView();
          break;
          case  R.id.lyPhonecityUpdate:
              checkUpdatePre();
          break;
          case  R.id.lyPhonecitySetting:
              if(mIsPhoneCityShowCB != null){
                  NumLocationManager nlm = NumLocationManager.getInstance();
                  mIsPhoneCityShowCB.setChecked(nlm.isDispalyOn(this));
              }
              showDialog(DIALOG_SETTING);
          break;
          case  R.id.lyPhonecityDisclaimer:
              showDialog(DIALOG_DISCLAIMER);
          break;
          case  R.id.lyPhonecityAbout:
              showDialog(DIALOG_ABOUT);
          break;
      }

    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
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
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Looks up the typed number only when the database state is STATE_OK; in the other states it
     * shows a toast and, if the data is not initialised yet, starts the init service.
     */
    public void onPhoneCitySubmit(){
        NumLocationManager nlm = NumLocationManager.getInstance();
        final int state = nlm.getState(this);
        // STATE_NO_INIT: the database is still being initialised
        if(state == NumLocationManager.STATE_OK){
            // Empty input does nothing and the result view keeps its previous text.
            String number = mEtPhoneCityInput.getText().toString();
            if(number != null && number.length() > 0){
                String city = nlm.queryIgnoreDispalySetting(this, number);
                // A null or empty lookup result is shown as the unknown-city string and not left
                // blank.
                if(city == null || city.length() <=0){
                    city = getString(R.string.unknowncity);
                }
                // Two lines: the number label followed by the number, then the location label
                // followed by the city, e.g. label+"12345", newline, label+city.
                mPhoneCityResult.setText(getString(R.string.phonecity_number)+number+"\n"+getString(R.string.phonecity_where)+city);
            }
        }else if(state == NumLocationManager.STATE_NO_INIT){
            Toast.makeText(this, R.string.phonecity_initing, Toast.LENGTH_SHORT).show();
            // The init service is started again on every submit while the state stays
            // STATE_NO_INIT.
            Intent service = new Intent(this, DatabaseInitService.class);
            startService(service);
        }else{
            Toast.makeText(this, R.string.phonecity_dberror_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only VISIBLE and GONE are handled; if the panel is INVISIBLE neither branch runs.
     */
    private void showOrHideQueryView(){
       if(mLyQuery.getVisibility() == View.GONE){
         mLyQuery.setVisibility(View.VISIBLE);
           mEtPhoneCityInput.requestFocus();
           mInputMethodManager.showSoftInput(mEtPhoneCityInput, 0);
           // The menu list is set to GONE only when the disappear animation ends, so it stays on
           // screen while it animates out.
           Animation animation = AnimationUtils.loadAnimation(
                   PhoneCityActivity.this, R.anim.phonecity_footer_disappear);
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

        }else if(mLyQuery.getVisibility() == View.VISIBLE){
             // Reverse path: the list is made visible at once and then animated in, and the soft
             // keyboard opened for the input is hidden.
             mLyQuery.setVisibility(View.GONE);
           mSvMenuList.setVisibility(View.VISIBLE);
           mInputMethodManager.hideSoftInputFromWindow(mEtPhoneCityInput.getWindowToken(),0);
             Animation animation = AnimationUtils.loadAnimation(
                     PhoneCityActivity.this, R.anim.phonecity_footer_appear);
           mSvMenuList.startAnimation(animation);
       }

    }


    private Dialog createDisclaimerDialog() {
        Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.phonecity_disclaimer_title)
        .setMessage(R.string.phonecity_disclaimer_content)
                .setPositiveButton(android.R.string.ok,
                 new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog(DIALOG_DISCLAIMER);
                    }
                })
                .create();
        return dialog;
    }

    /**
     * The message comes from getAboutString when the dialog is built; the update button runs the
     * same flow as the update menu entry.
     */
    private Dialog createAboutDialog() {
        final Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.phonecity_about_title)
        .setMessage(getAboutString())
        .setPositiveButton(R.string.phonecity_update_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkUpdatePre();
                dismissDialog(DIALOG_ABOUT);
            }

         })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                      dismissDialog(DIALOG_ABOUT);
                }
           })
        .create();
        return dialog;
    }

    private Dialog createSettingDialog() {
        // The inflated view and its checkbox are kept in fields so the menu handlers can sync the
        // checkbox before later shows of the cached dialog.
        if (mSettingView == null) {
            final View settingView =
                getLayoutInflater().inflate(R.layout.phonecity_setting, null);
            mIsPhoneCityShowCB = (CheckBox) settingView.findViewById(R.id.cbPhoneCityShow);
            mSettingView = settingView;
        }
        NumLocationManager nlm = NumLocationManager.getInstance();
        mIsPhoneCityShowCB.setChecked(nlm.isDispalyOn(this));
        
        Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.phonecity_setting_title)
        .setView(mSettingView)
        .setPositiveButton(android.R.string.ok,
                 new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK writes the checkbox state through setDisplayOn; cancel leaves
                        // the stored setting as it was, and the checkbox is synced again before
                        // the next show.
                        boolean isChecked = mIsPhoneCityShowCB.isChecked();
                        NumLocationManager nlm = NumLocationManager.getInstance();
                        nlm.setDisplayOn(PhoneCityActivity.this, isChecked);
                        dismissDialog(DIALOG_SETTING);
                    }
                })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                      dismissDialog(DIALOG_SETTING);
                }
           })
        .create();
        return dialog;
    }

    private Dialog createNewVersionDialog() {
        final Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.phonecity_newversion)
        .setMessage(getString(R.string.phonecity_new_version_hint_start)+mNewVersion+";"+getString(R.string.phonecity_new_version_hint_end))
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                      // Cancels any update task still running before starting a new one, so at
                      // most one update runs at a time.
                      if(mUpdateNewVersionTask != null){
                         mUpdateNewVersionTask.cancel(true);
                         mUpdateNewVersionTask=null;
                      }
                      mUpdateNewVersionTask = new UpdateNewVersionTask();
                      mUpdateNewVersionTask.execute();
                      dismissDialog(DIALOG_NEW_VERSION);
                }
           })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                      dismissDialog(DIALOG_NEW_VERSION);
                }
           })
        .create();
        return dialog;
    }

    /**
     * Returns true when the key has never been written, so the hint dialog appears on the first
     * update check.
     */
    public static boolean isDisplayUpdateHint(final Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean isDisplay = settings.getBoolean(PREF_PHONE_CITY_DISPLAY_UPDATE_HINT, true);
        return isDisplay;
    }

    public static void setIsDisplayUpdateHint(final Context context, final boolean isDisplay) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_PHONE_CITY_DISPLAY_UPDATE_HINT, isDisplay);
        // commit writes synchronously on the calling thread; its boolean result is not checked.
        editor.commit();
    }

    private Dialog createUpdateHintDialog() {
        if (mUpdateHintView == null) {
            final View updateHintView =
                            getLayoutInflater().inflate(R.layout.phonecity_update_hint, null);
            mIsShowUpdateHint = (CheckBox) updateHintView.findViewById(R.id.cbDisplayOnce);
            mUpdateHintView = updateHintView;
        }
        // The "don't show again" box starts checked whenever the dialog is first built;
        // checkUpdatePre resets it for later shows.
        mIsShowUpdateHint.setChecked(true);

        final Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.phonecity_update_title)
        .setView(mUpdateHintView)
        .setPositiveButton(android.R.string.ok,
        new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               boolean isChecked = mIsShowUpdateHint.isChecked();
               // Stored inverted: a checked box saves false, so later calls to checkUpdatePre skip
               // this dialog and go straight to doCheckUpdate.
               setIsDisplayUpdateHint(PhoneCityActivity.this, !isChecked);
               dismissDialog(DIALOG_UPDATE_HINT);
               // OK goes on to the network check; cancel closes the dialog without saving the
               // checkbox or checking anything.
               doCheckUpdate();
           }
        })
        .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               dismissDialog(DIALOG_UPDATE_HINT);
                }
        })
        .create();

        return dialog;
    }

    /**
     * Entry point for every update request, from the menu, the menu row and the about dialog.
     */
    private void checkUpdatePre() {
        // Resets the checkbox of the cached hint dialog so each show starts checked; it is null
        // before that dialog has been built.
        if (mIsShowUpdateHint != null) {
            mIsShowUpdateHint.setChecked(true);
        }
        if (isDisplayUpdateHint(this)) {
            showDialog(DIALOG_UPDATE_HINT);
        } else {
            doCheckUpdate();
        }
    }

    private void doCheckUpdate() {
        ConnectivityManager connectivityManager =
              (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one reported unavailable, only a toast is shown and no task
        // starts.
        if (info == null || !info.isAvailable()) {
            Toast.makeText(this, R.string.phonecity_net_error,
                        Toast.LENGTH_SHORT).show();
        } else {
            // Any check still running is cancelled and replaced by a new one.
            if(mCheckNewVersionTask != null){
                mCheckNewVersionTask.cancel(true);
                mCheckNewVersionTask=null;
            }
            mCheckNewVersionTask = new CheckNewVersionTask();
            mCheckNewVersionTask.execute();
        }
    }


    /**
     * Called from CheckNewVersionTask.onPostExecute on the main thread with the version string the
     * check returned.
     */
    private void onNewVersion(final String version){
        mNewVersion = version;
        showDialog(DIALOG_NEW_VERSION);
    }

    private String getAboutString(){
        String about;
        NumLocationManager nlm = NumLocationManager.getInstance();
        final int state = nlm.getState(this);
        // Any state other than ready or initialising is a database error.
        if(state == NumLocationManager.STATE_OK){
            // With data ready the text has two lines, version label + ":" + data version, then
            // date label + ":" + version date.
            about = getString(R.string.phonecity_versoin)+":"+nlm.getDataVersion()+"\n";
            about += getString(R.string.phonecity_db_date)+":"+nlm.getVersionDate();
        }else if(state == NumLocationManager.STATE_NO_INIT){
            about = getString(R.string.phonecity_initing);
        }else{
            about = getString(R.string.phonecity_dberror_hint);
        }
        return about;
    }

    /**
     * Queries for a newer database version on a worker thread; doInBackground fills mHintString,
     * which onPostExecute then reads on the main thread.
     */
    private class CheckNewVersionTask extends AsyncTask<String, Integer, Boolean> {
        private String mHintString = null;

        @Override
        protected Boolean doInBackground(String... params) {

             try {
                 NumLocationManager nlm = NumLocationManager.getInstance();
                 final String version = nlm.checkNewVersion(PhoneCityActivity.this);
                 // A result starting with "V" counts as a newer version string and is passed
                 // through unchanged; "no_newer_ver" must match exactly, while the error codes are
                 // matched by suffix.
                 if(version.startsWith("V")){
                     mHintString = version;
                     return true;
                 }else if(version.equals("no_newer_ver")){
                     mHintString = getString(R.string.phonecity_not_newversion);
                 }else if(version.endsWith("unknown_error")){
                     mHintString = getString(R.string.phonecity_unknown_error);
                 }else if(version.endsWith("no_init")){
                     mHintString = getString(R.string.phonecity_initing);
                 }

             } catch (IOException e) {
                 // An IOException from the check is reported as a network error and not rethrown.
                 mHintString = getString(R.string.phonecity_net_error);
             }
            return false;
        }
        @Override
        protected void onPreExecute() {
           super.onPreExecute();
           mProDialog.setMessage(getResources().getString(R.string.phonecity_checking_new_version));
           // Shows the shared progress dialog on the main thread before the background work
           // starts.
           mProDialog.show();
        }
        @Override
        protected void onPostExecute(Boolean result) {
           // true only for the "V" case, which opens the new-version dialog; every other outcome
           // becomes a toast with the mapped message.
           if(true == result){
               onNewVersion(mHintString);
           }else{
               Toast.makeText(PhoneCityActivity.this, mHintString,
                       Toast.LENGTH_SHORT).show();
           }
           mProDialog.dismiss();
           super.onPostExecute(result);
       }
    }

    /**
     * Downloads and applies the new database on a worker thread and maps the returned code to a
     * message string, as the check task does.
     */
    private class UpdateNewVersionTask extends AsyncTask<String, Integer, Boolean> {
        private String mHintString = null;

        @Override
        protected Boolean doInBackground(String... params) {

             try {
                 NumLocationManager nlm = NumLocationManager.getInstance();
                 final String result = nlm.updateNewVersion(PhoneCityActivity.this);
                 // Only an exact "success" counts as success; error codes are matched by suffix,
                 // and an IOException becomes the network error text.
                 if(result.equals("success")) {
                     mHintString = getString(R.string.phonecity_update_success);
                     return true;
                 }else if(result.endsWith("unknown_error")){
                     mHintString = getString(R.string.phonecity_unknown_error);
                 }else if(result.endsWith("file_system_error")){
                     mHintString = getString(R.string.phonecity_filesystem_error);
                 }

             } catch (IOException e) {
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
           // Success and failure both end in a toast with the mapped message; the boolean result
           // is not used to pick between them.
           Toast.makeText(PhoneCityActivity.this, mHintString, Toast.LENGTH_SHORT).show();
           mProDialog.dismiss();
           super.onPostExecute(result);
       }
    }

}
