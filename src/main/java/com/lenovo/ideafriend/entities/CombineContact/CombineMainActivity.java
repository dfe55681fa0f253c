/*
 * Shows how many duplicate-contact groups can be merged automatically or by hand, and runs a
 * one-tap merge of every automatic group. Startup and most returns to the screen start a
 * RefreshTask, which loads both group lists from MergeContactDao in the background and then
 * updates the buttons, info texts and blank view. The auto-merge button starts a OneKeyMergeTask.
 * It copies the automatic groups, merges them group by group behind a progress dialog, and can be
 * paused and cancelled through a confirm dialog. Every finished merge posts message 1282, which
 * starts a new refresh. Opening the select screen and its result decide whether the lists are
 * reloaded from the DAO caches or queried again.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.debug.CrashHandler;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.entities.CombineContact.service.ContactSimpleInfo;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeContactDao;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CombineMainActivity extends LenovoReaperActivity{
    public static final int SELECT_CONTACTS = 233;
    /**
     * Request code that onActivityResult compares against; it is a mutable static, not a constant.
     */
    public static int COMBINE_RETURN = 1050;
    private RelativeLayout progressLayout;
    private RelativeLayout blankLayout;
    private LinearLayout mainViewLayout;
    private TextView content;
    private Button mBtnAutoMerge;
    private Button mBtnManualMerge;
    private TextView mAutoMergeInfo;
    private TextView mViewAutoMergeInfo;
    private LinearLayout mViewAutoMergeContainer;
    private TextView mManualMergeInfo;
    /**
     * Holds the latest refresh; startRefreshTask replaces it only when it is absent or no longer
     * running, so at most one refresh runs at a time.
     */
    private RefreshTask mrefreshTask;
    /**
     * Set when the select screen is opened, but onPause clears it again. In practice it is
     * onActivityResult, which runs before onResume, that sets it back to true, so onResume skips
     * one refresh after the cached lists were reloaded.
     */
    private boolean mBFromManualMerge = false;
    /**
     * Stamped once in onCreate and appended to every log file name, so files written during one
     * activity instance share the same suffix.
     */
    private static long mLogTimeMillis = 0;
    /**
     * Message 1281 pauses a running merge and asks for confirmation; message 1282 starts a
     * refresh. onDestroy sets this field to null, and each sender checks for null, so tasks that
     * finish late post nothing.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1281: // progress dialog cancelled
                    if (isOneKeyMergeTaskRunning()){
                        pauseOneKeyMergeTask();
                        showDialog(2008);
                    }
                    break;
                case 1282: // refresh list
                    startRefreshTask();
                    break;
                default:
                    break;
            }
        }
    };
    private MergeContactDao mergeContactDao;
    /**
     * Each inner list is one group of contacts to merge together; null means no groups. The counts
     * shown on screen are the number of groups, not the number of contacts.
     */
    private List<List<ContactSimpleInfo>> autoMergeContactList = null;
    private List<List<ContactSimpleInfo>> manualCombineList = null;
    private int merged_count;
    private OneKeyMergeTask mMergeTask = null;
    private int need_merge_count;
    private int mergeAllCount;
    /**
     * Created lazily by createProgressDlg and reused for every merge run.
     */
    protected ProgressDialog mProgressDialog;

    private static void setLogTimeMillis(long timeMillis){
        mLogTimeMillis = timeMillis;
    }

    /**
     * Appends the text to a file in the crash handler's log directory and quietly gives up when
     * the text, the handler or the path is missing. The name holds the current time down to
     * milliseconds plus mLogTimeMillis, so separate calls usually produce separate files, and
     * append mode matters only when two names collide. Every write failure is only printed.
     */
    public static void combineLog(String log){
        if (TextUtils.isEmpty(log)) return;
        CrashHandler crashHandler = CrashHandler.getInstance();
        if (crashHandler == null) return;
        String logPath = crashHandler.getIdeaFriendLogPath();
        if (TextUtils.isEmpty(logPath)) return;
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-HH-mm-ss-SS");
        String time = formatter.format(new Date());
        String fileName = logPath+"combine_contact-"+time+"-"+mLogTimeMillis+".log";
        try {
            FileOutputStream fos = new FileOutputStream(fileName, true);
            fos.write(log.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combine_main_layout);
        // Stamped before any logging can happen, so all log names for this instance carry the same
        // value.
        setLogTimeMillis(System.currentTimeMillis());
        getIdeafriendBaseInterface().setActionBarTitle(R.string.combine_app_name);
        // The main view stays hidden, and the loading view set up below stays visible, until the
        // first refresh finishes and dismissProgressBar swaps them.
        setMainViewVisiable(false);
        initAutoMergeButton();
        initManualMergeButton();
        initProgressViews();
        initBlank();
        // The DAO must be in place before startRefreshTask, because RefreshTask.doInBackground
        // calls it without a null check.
        mergeContactDao = MergerContactDaoFactory.getMergeContactDao(this);
        startRefreshTask();
    }

    public void onPause() {
        super.onPause();
        mBFromManualMerge = false;
        unlockScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. The second startRefreshTask call is ignored
        // there because the first task already marked itself running in onPreExecute.
        if (mBFromManualMerge == false){
            startRefreshTask();
        }else {
            mBFromManualMerge = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Both tasks are flagged first, so their remaining steps see the cancel before the dialog
        // and the DAO are torn down.
        cancelRefreshTask();
        cancelOneKeyMergeTask();
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        super.onDestroy();
        if (mergeContactDao != null){
            // Tells the DAO to stop any work still in progress, then drops its caches and ignored
            // ids.
            mergeContactDao.setCancel(true);
            mergeContactDao.clear();
            mergeContactDao.clearIgnoreRawIds();
        }
        unlockScreen();
        // Nulling the handler stops later onPostExecute calls from posting refresh messages to a
        // destroyed activity.
        mHandler = null;
    }


    /**
     * Leaves the blank view untouched; updateAfterRefreshList decides whether it shows.
     */
    public void dismissProgressBar(){
        if(progressLayout != null){
            progressLayout.setVisibility(View.GONE);
        }
        if (mainViewLayout != null){
            mainViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the main view and the blank view so that only the loading view is visible during
     * a refresh.
     */
    public void showProgressBar(){
        if(progressLayout != null){
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (mainViewLayout != null){
            mainViewLayout.setVisibility(View.GONE);
        }

        if (blankLayout != null){
            blankLayout.setVisibility(View.GONE);
        }
    }

    private void initProgressViews(){
        progressLayout =  (RelativeLayout)findViewById(R.id.app_loading_tab);
        if (progressLayout != null){
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initBlank(){
        blankLayout = (RelativeLayout)findViewById(R.id.app_blank_tab);
        if (blankLayout != null){
            blankLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Besides setting visibility, this also looks up mainViewLayout. It therefore has to run
     * before anything else that uses that field.
     */
    private void setMainViewVisiable(boolean isVisiable){
        mainViewLayout = (LinearLayout)findViewById(R.id.mainView);
        if (mainViewLayout != null){
            mainViewLayout.setVisibility(isVisiable?View.VISIBLE:View.GONE);
        }
    }

    private void initAutoMergeButton(){
        mAutoMergeInfo = (TextView) findViewById(R.id.autoMergeInfo);
        mBtnAutoMerge = (Button) findViewById(R.id.btn_auto_merge);
        if (mBtnAutoMerge != null){
            mBtnAutoMerge.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Taps are ignored while there are no automatic groups, even if the button is
                    // still enabled.
                    if(getAutoMergeCount() == 0) return;
                    startOneKeyMergeTask();
                }
            });
        }
        mViewAutoMergeInfo = (TextView) findViewById(R.id.viewAutoMergeInfo);
        mViewAutoMergeContainer = (LinearLayout) findViewById(R.id.viewAutoMergeContainer);
        if (mViewAutoMergeContainer != null){
            mViewAutoMergeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    setBooleanFromManualMerge(true);
                    // An extra of 1 opens the select screen in automatic-group mode; the manual
                    // button passes 0.
                    intent.putExtra("autoMerge", 1);
                    intent.setClass(CombineMainActivity.this, CombineSelectActivity.class);
                    try {
                        startActivityForResult(intent, CombineSelectActivity.COMBINE_RETURN);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }
    }

    private void initManualMergeButton(){
        mManualMergeInfo = (TextView) findViewById(R.id.manualMergeInfo);
        mBtnManualMerge = (Button) findViewById(R.id.btn_manual_merge);
        if (mBtnManualMerge != null){
            mBtnManualMerge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    setBooleanFromManualMerge(true);
                    intent.putExtra("autoMerge", 0);
                    intent.setClass(CombineMainActivity.this, CombineSelectActivity.class);
                    try {
                        startActivityForResult(intent, CombineSelectActivity.COMBINE_RETURN);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        }
    }

    private void updateAutoMergeInfo(int autoMergeCount){
        if (mAutoMergeInfo != null){
            if (autoMergeCount == 0){
                mAutoMergeInfo.setText(R.string.combine_auto_merge_title_no_info);
            }else {
                mAutoMergeInfo.setText(getString(R.string.combine_auto_merge_info,
                        autoMergeCount));
            }
        }
    }

    private void updateManualMergeInfo(int manualMergeCount){
        if (mManualMergeInfo != null){
            if (manualMergeCount == 0){
                mManualMergeInfo.setText(R.string.combine_manual_merge_no_info);
            }else {
                mManualMergeInfo.setText(getString(R.string.combine_manual_merge_info,
                        manualMergeCount));
            }
        }
    }

    /**
     * When the count is 0, the container is both disabled and hidden so the detail list cannot be
     * opened.
     */
    private void updateViewAutoMergeDetail(int autoMergeCount){
        if (mViewAutoMergeInfo != null){
            boolean needEnable = autoMergeCount != 0;
            if (mViewAutoMergeContainer != null){
                mViewAutoMergeContainer.setEnabled(needEnable);
                mViewAutoMergeContainer.setVisibility(needEnable ? View.VISIBLE : View.GONE);
            }
            mViewAutoMergeInfo.setEnabled(needEnable);
        }
    }

    private void updateAutoMergeButton(int autoMergeCount){
        if (mBtnAutoMerge != null){
            boolean needEnable = autoMergeCount != 0;
            mBtnAutoMerge.setEnabled(needEnable);
        }
    }

    private void updateManualMergeButton(int manualMergeCount){
        if (mBtnManualMerge != null) {
            boolean needEnable = manualMergeCount != 0;
            mBtnManualMerge.setEnabled(needEnable);
        }
    }

    /**
     * Changes visibility only when it differs from the current value, which avoids needless
     * relayouts on every refresh.
     */
    private void setViewVisiablity(View view, int visiablity){
        if (view != null && visiablity != view.getVisibility()){
            view.setVisibility(visiablity);
        }
    }

    /**
     * When both counts are 0, every merge control is hidden and the blank view is shown. Otherwise
     * the controls are shown and each is enabled from its own count. For example, 3 automatic
     * groups and 0 manual groups give an enabled auto button with the count text, while the manual
     * button stays visible but disabled and shows its no-info text.
     */
    private void updateAfterRefreshList(){
        int autoMergeCount = getAutoMergeCount();
        int manualMergeCount = getManualMergeCount();
        if (autoMergeCount == 0 && manualMergeCount == 0){
            setViewVisiablity(mBtnAutoMerge, View.GONE);
            setViewVisiablity(mViewAutoMergeInfo, View.GONE);
            setViewVisiablity(mAutoMergeInfo, View.GONE);
            setViewVisiablity(mBtnManualMerge, View.GONE);
            setViewVisiablity(mManualMergeInfo, View.GONE);
        }else {
            setViewVisiablity(mBtnAutoMerge, View.VISIBLE);
            setViewVisiablity(mViewAutoMergeInfo, View.VISIBLE);
            setViewVisiablity(mAutoMergeInfo, View.VISIBLE);
            setViewVisiablity(mBtnManualMerge, View.VISIBLE);
            setViewVisiablity(mManualMergeInfo, View.VISIBLE);
            updateAutoMergeButton(autoMergeCount);
            updateViewAutoMergeDetail(autoMergeCount);
            updateAutoMergeInfo(autoMergeCount);
            updateManualMergeButton(manualMergeCount);
            updateManualMergeInfo(manualMergeCount);
        }
        if (blankLayout != null){
            int blankVisibility = autoMergeCount == 0 && manualMergeCount == 0
                    ? View.VISIBLE
                    : View.GONE;
            if (blankVisibility != blankLayout.getVisibility()){
                blankLayout.setVisibility(blankVisibility);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == COMBINE_RETURN){
            // A missing Intent or extras bundle leaves this at 0, which is treated as "reload from
            // cache".
            int autoMergeRes = 0;
            if (data != null){
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    autoMergeRes = bundle.getInt("autoMerge");
                }
            }
            // For 0, the lists are taken from the DAO caches without a new query, and the flag
            // makes onResume skip its refresh. Any other value posts 1282 for a full refresh.
            if (autoMergeRes == 0){
                if (mergeContactDao != null){
                    autoMergeContactList = mergeContactDao.getAutoMergeCache();
                    manualCombineList = mergeContactDao.getManualMergeCache();
                    updateAfterRefreshList();
                }
                this.setBooleanFromManualMerge(true);
            }else {
                if (mHandler != null){
                    Message msg = mHandler.obtainMessage(1282);
                    if (msg != null)mHandler.sendMessage(msg);
                }
            }
        }
    }

    public void setBooleanFromManualMerge(boolean isfromManualMerge){
        mBFromManualMerge = isfromManualMerge;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id){
            // The dialog cannot be dismissed, so the user must pick one. Yes cancels the paused
            // merge. No resumes it and shows the progress dialog again, because cancelling that
            // dialog had dismissed it.
            case 2008: // confirm cancelling the one-key merge
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.combine_cancel_merge)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                                        if (isOneKeyMergeTaskRunning()){
                                            cancelOneKeyMergeTask();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                                        if (isOneKeyMergeTaskRunning()){
                                            continueOneKeyMergeTask();
                                        }
                                        showProgress();
                                    }
                                }
                        )
                        .setCancelable(false)
                        .create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Updates are dropped while the dialog is hidden, such as during a pause. The bar catches up
     * at the next update once the dialog is shown again.
     */
    public void setCurProgress(int cur){
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.setProgress(cur);
        }
    }

    private ProgressDialog createProgressDlg(){
        if (mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(getString(R.string.combine_merging));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
            // Cancelling the dialog with back or a touch outside sends message 1281 to the
            // handler, which pauses the merge and opens dialog 2008.
            mProgressDialog.setCancelMessage(mHandler.obtainMessage(1281));
        }
        return mProgressDialog;
    }

    public void dismisProgressDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    /**
     * Resets the bar to 0 with the group count as its maximum. For example, 4 groups give a bar
     * that fills one step per merged group.
     */
    public void initCombineProgress(int max){
        if (mProgressDialog == null){
            mProgressDialog = createProgressDlg();
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(max);
        mProgressDialog.show();
    }

    public void lockScreen(){
    }

    public void unlockScreen(){
    }

    /**
     * Shows the dialog again without resetting its progress or maximum, so a resumed merge
     * continues from where it stopped.
     */
    protected void showProgress(){
        if (mProgressDialog == null){
            mProgressDialog = createProgressDlg();
        }
        mProgressDialog.show();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // While a merge is running, back is consumed and turned into the same
                // pause-and-confirm flow as cancelling the dialog. If the handler is already null,
                // the key falls through to the default handling.
                if (isOneKeyMergeTaskRunning()){
                    if (mHandler != null){
                        Message msg = mHandler.obtainMessage(1281);
                        if (msg != null)mHandler.sendMessage(msg);
                        return true;
                    }
                }else {
                    // When no merge is running, the result is set before the default back handling
                    // closes the screen.
                    setResult(Activity.RESULT_OK);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;
        switch (item.getItemId()) {
            // The action-bar home button closes the screen with the same OK result as back.
            case android.R.id.home:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Returns the number of groups, counting null entries. A null list counts as 0.
     */
    private int getMergeCount(List<List<ContactSimpleInfo>> list){
        if (list != null){
            return list.size();
        }
        return 0;
    }

    private int getAutoMergeCount(){
        return getMergeCount(autoMergeContactList);
    }

    private int getManualMergeCount(){
        return getMergeCount(manualCombineList);
    }

    /**
     * An AsyncTask instance can run only once, so each refresh needs a new instance. isRunning
     * turns true in onPreExecute, which runs synchronously inside execute, so a second call made
     * right after the first is skipped.
     */
    private void startRefreshTask(){
        if (mrefreshTask == null || !mrefreshTask.isRunning()){
            mrefreshTask = new RefreshTask();
            mrefreshTask.execute();
        }
    }

    /**
     * Only sets the flag. A query already in progress still finishes, and its onPostExecute still
     * updates the views.
     */
    public void cancelRefreshTask(){
        if (mrefreshTask != null){
            mrefreshTask.setCancel();
            mrefreshTask = null;
        }
    }

    public void startOneKeyMergeTask(){
        if (mMergeTask == null || !mMergeTask.isRunning()){
            mMergeTask = new OneKeyMergeTask();
            mMergeTask.execute();
        }
    }

    /**
     * The reference is kept here; it is onPostExecute that nulls mMergeTask after the task has
     * wound down.
     */
    public void cancelOneKeyMergeTask(){
        if (mMergeTask != null){
            mMergeTask.setCancel();
        }
    }

    public void pauseOneKeyMergeTask(){
        if (mMergeTask != null){
            mMergeTask.setPause(true);
        }
    }

    public void continueOneKeyMergeTask(){
        if (mMergeTask != null){
            mMergeTask.setPause(false);
        }
    }

    public boolean isOneKeyMergeTaskRunning(){
        return mMergeTask != null &&  mMergeTask.isRunning();
    }

    public boolean isOneKeyMergeTaskPause(){
        return mMergeTask != null && mMergeTask.getPause();
    }

    /**
     * Pausing and cancelling share mPauseLock. The background loop waits on the lock while paused,
     * and both setPause(false) and setCancel call notifyAll so the wait ends. mCount is the
     * progress maximum, and mCur counts the groups actually merged.
     */
    public class OneKeyMergeTask extends AsyncTask<Void, Integer, Void> {
        private int mCur = 0;
        private int mCount = 0;
        private boolean mIsPause = false;
        private final Object mPauseLock = new Object();
        /**
         * Read from both the UI and background threads, which is why it is atomic.
         */
        private final AtomicBoolean mCancelled = new AtomicBoolean();
        private final AtomicBoolean mIsRunning = new AtomicBoolean();
        /**
         * A private copy of the activity's automatic groups, so a refresh that replaces the
         * activity list cannot change the list being iterated.
         */
        private List<List<ContactSimpleInfo>> mAutoMergeContactList = null;

        public void setPause(boolean isPause){
            synchronized (mPauseLock){
                mIsPause = isPause;
                if (!isPause) mPauseLock.notifyAll();
            }
        }

        public boolean getPause(){
            return mIsPause;
        }

        public void setCancel(){
            mCancelled.set(true);
            synchronized (mPauseLock){
                mPauseLock.notifyAll();
            }
        }

        public boolean getCancel(){
            return mCancelled.get();
        }

        public boolean isRunning(){
            return mIsRunning.get();
        }

        public void setRunning(boolean isRunning){
            mIsRunning.set(isRunning);
        }

        /**
         * Builds a new list per group and skips null groups and null contacts. For example, [[a,
         * null, b], null, [c]] becomes [[a, b], [c]]. The contact objects are shared, not copied.
         * When the activity list is null, the old copy's groups are emptied but the outer list is
         * kept.
         */
        private void copyDataFromList(){
            if (autoMergeContactList == null){
                if (mAutoMergeContactList != null){
                    for (List<ContactSimpleInfo> list : mAutoMergeContactList){
                        if (list != null)list.clear();
                    }
                }
                return;
            }
            if (mAutoMergeContactList == null){
                mAutoMergeContactList = new ArrayList<List<ContactSimpleInfo>>();
            }else {
                for (List<ContactSimpleInfo> list : mAutoMergeContactList){
                    if (list != null)list.clear();
                }
                mAutoMergeContactList.clear();
            }
            List<ContactSimpleInfo> curList = null;
            for (List<ContactSimpleInfo> list : autoMergeContactList){
                if (list != null){
                    curList = new ArrayList<ContactSimpleInfo>();
                    for (ContactSimpleInfo info : list){
                        if (info != null){
                            curList.add(info);
                        }
                    }
                    mAutoMergeContactList.add(curList);
                }
            }
        }

        /**
         * Clearing is safe here because the inner lists were created by copyDataFromList and are
         * not shared with the activity.
         */
        private void clearData(){
            if (mAutoMergeContactList != null){
                for (List<ContactSimpleInfo> list : mAutoMergeContactList){
                    if (list != null) list.clear();
                }
                mAutoMergeContactList.clear();
                mAutoMergeContactList = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the task was cancelled before it started, nothing is set up. mCount then stays 0,
            // so doInBackground returns at once.
            if (!getCancel()){
                setRunning(true);
                lockScreen();
                // mCount counts null groups too, while the copy skips them, so the bar can end
                // short of its maximum.
                mCount = getAutoMergeCount();
                initCombineProgress(mCount);
                copyDataFromList();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of groups merged so far.
            setCurProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With no groups, neither merge pass runs, and neither do beforeAutoMerge and
            // afterAutoMerge.
            if (mCount == 0) return null;
            mCur = 0;
            HashSet<Long> needMergeSet = new HashSet<>();
            if (mAutoMergeContactList != null){
                Long startTimeMillis = System.currentTimeMillis();
                if (mergeContactDao != null){
                    // Every raw contact id across all groups is collected and passed to
                    // beforeAutoMerge before any single group is merged.
                    HashSet<Long> curSet = new HashSet<>();
                    for (List<ContactSimpleInfo> list : mAutoMergeContactList){
                        for (ContactSimpleInfo info : list){
                            if (info != null)curSet.add(info.getRawContactId());
                        }
                    }
                    mergeContactDao.beforeAutoMerge(curSet);
                }
                for (List<ContactSimpleInfo> list : mAutoMergeContactList){
                    // Cancel is checked both before and after a possible pause, so a cancel that
                    // arrives while paused ends the loop without merging another group.
                    if (getCancel()) break;
                    if (getPause()){
                        synchronized (mPauseLock){
                            // The while loop re-checks both flags after each wake-up, so a
                            // spurious wake-up or an interrupt keeps the thread waiting until it
                            // is resumed or cancelled.
                            while (getPause() && !getCancel()){
                                try {
                                    Log.d("CombineContact", "pause merge wait...");
                                    mPauseLock.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                    if (getCancel()) break;
                    if (list != null){
                        // The set is reused for each group. It is cleared first so ids from the
                        // previous group are not merged again.
                        needMergeSet.clear();
                        for (ContactSimpleInfo info : list){
                            if (info != null){
                                needMergeSet.add(info.getRawContactId());
                            }
                        }
                        // Empty groups are skipped and do not advance progress. For example, 3
                        // groups with one of them empty end with the bar at 2 of 3.
                        if (mergeContactDao != null && needMergeSet.size() > 0){
                            mergeContactDao.autoMergeFromRawContactIds(needMergeSet);
                            mCur++;
                            publishProgress(mCur);
                        }
                    }
                }
                try {
                    // Waits 800 ms after the group loop before the duplicate phone number pass
                    // starts.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                }
                // Second pass: loads each contact's phone numbers, keyed by contact id, finds
                // contacts that hold the same number more than once, and merges those entries. A
                // cancel only breaks the group loop, so this pass and afterAutoMerge still run.
                Map<Long, HashMap<Long, String>> mAllSimpleMap = mergeContactDao.getAllContactSimpleInfoOnlyPhone();
                if (mAllSimpleMap != null && mAllSimpleMap.size() >0){
                    HashSet<Long> duplicatePhoneContactIds = mergeContactDao.findDuplicatePhoneNumInEachContact(mAllSimpleMap);
                    if (duplicatePhoneContactIds != null && duplicatePhoneContactIds.size() > 0){
                        mergeContactDao.mergeDuplicatePhoneNumInEachContact(duplicatePhoneContactIds);
                    }
                }
                if (mergeContactDao != null){
                    // Pairs with the beforeAutoMerge call made above.
                    mergeContactDao.afterAutoMerge();
                }
                Log.d("MergeContactDaoImpl",
                        "auto merge time: "+(System.currentTimeMillis()-startTimeMillis));
            }
            return null;
        }

        /**
         * This runs even after setCancel, since that is a custom flag and not AsyncTask
         * cancellation. It drops the copy and closes the dialog. When the merge was not cancelled,
         * it also clears the DAO's automatic cache and the activity list, so the views show 0
         * until the refresh arrives.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            clearData();
            CombineMainActivity activity = CombineMainActivity.this;
            if (activity != null && !activity.isFinishing()){
                activity.dismisProgressDialog();
            }
            if (!getCancel()){
                if (activity != null && !activity.isFinishing() && activity.mergeContactDao != null){
                    activity.mergeContactDao.clearAutoMergeCache();
                }
                autoMergeContactList = null;
                if (activity != null && !activity.isFinishing()){
                    activity.updateAfterRefreshList();
                    // No success message is shown if the run ended while still paused.
                    if(!getPause()){
                        Toast.makeText(activity,
                                activity.getString(R.string.combine_succeed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // A refresh is requested whether or not the merge was cancelled, so the counts reflect
            // what was actually merged.
            if (mHandler != null){
                Message msg = mHandler.obtainMessage(1282);
                if(msg != null) mHandler.sendMessage(msg);
            }
            setRunning(false);
            // Clearing the running flag and the field allows a new merge to start.
            mMergeTask = null;
        }
    }

    /**
     * Both flags are plain fields set from the UI thread and read across threads. Cancel is
     * checked only before the query starts.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        private boolean mIsCanceled = false;
        private boolean mIsRunning = false;

        public void setCancel(){
            mIsCanceled = true;
        }

        public boolean isRunning(){
            return mIsRunning;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mIsCanceled){
                mIsRunning = true;
                showProgressBar();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mIsRunning = true;
            if (!mIsCanceled){
                // The DAO returns groups under the keys "auto_merge_list" and "manual_merge_list".
                // If a key is missing, the previous list for that kind is kept.
                Map<String, List<List<ContactSimpleInfo>>> contactsMap =
                        mergeContactDao.getAllMergeContactsBySimple();
                List<List<ContactSimpleInfo>> temp = contactsMap.get("auto_merge_list");
                if (temp != null) {
                    // The activity's fields are assigned here on the background thread and are
                    // read by onPostExecute on the UI thread.
                    autoMergeContactList = temp;
                }
                temp = contactsMap.get("manual_merge_list");
                if (temp != null) {
                    manualCombineList = temp;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs even when the refresh was cancelled, so the loading view is always replaced by
            // the main view.
            dismissProgressBar();
            updateAfterRefreshList();
            // Cleared only after the views are updated, so startRefreshTask will not start a
            // second refresh while one is still finishing.
            mIsRunning = false;
        }
    }
}
