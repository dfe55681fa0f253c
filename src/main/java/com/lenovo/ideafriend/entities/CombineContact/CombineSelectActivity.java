/*
 * Shows groups of duplicate contacts that can be merged, in a manual or an automatic mode picked
 * by the "autoMerge" flag (1 means automatic); the flag survives recreation through the saved
 * instance state. The list adapter does the loading and merging and calls back into this activity
 * to refresh the header text, the merge and select-all buttons, the progress dialog and the list
 * visibility. Merging a single group happens in ManualMergeActivity, and its result is handed back
 * to the adapter. A flag stops the onResume that follows from reloading the whole list. The back
 * key and cancelling the progress dialog both post message 1281 while a one-key merge runs, so the
 * merge is paused and the user confirms before it is cancelled.
 */
package com.lenovo.ideafriend.entities.CombineContact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperListActivity;
import com.lenovo.ideafriend.entities.CombineContact.service.MergeContactDao;

import java.util.ArrayList;

public class CombineSelectActivity extends LenovoReaperListActivity {
    
    /**
     * Request code for ManualMergeActivity; onActivityResult handles only results that carry this
     * code.
     */
    public static int COMBINE_RETURN = 1050;
    public static final int SELECT_CONTACTS = 233;
    /**
     * When true, the next onResume skips refreshList and only clears the flag. It is set in
     * onCreate and onActivityResult and cleared in onPause.
     */
    private boolean mBFromManualMerge = false;
    private CombineSelectListAdapter listAdapter;
    /**
     * 1 selects automatic mode and any other value selects manual mode. The value is also returned
     * in the result extras when the activity is left through back or home.
     */
    private int mAutoMergeFlag = 0;

    private int need_merge_count;
    private int merged_count;
    private int mergeAllCount;

    private RelativeLayout progressLayout;
    private TextView headerView;
    private ListView mListView;
    private RelativeLayout blankLayout;
    private View header;
    
    private LinearLayout mBtnLayout;

    private Button mBtnMerge;
    private Button mBtnSelect;

    private ImageView combineBG;
    protected ProgressDialog mProgressDialog;
    private MergeContactDao mergeContactDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.combine_select_layout);
        getIdeafriendBaseInterface().setActionBarTitle(R.string.combine_app_name);

        // Restored state takes precedence over the intent extra, so the mode survives recreation;
        // with neither present the value is 0, which means manual mode.
        if (savedInstanceState != null) {
            mAutoMergeFlag = savedInstanceState.getInt("autoMerge");
        } else {
            mAutoMergeFlag = getIntent().getIntExtra("autoMerge", 0);
        }

        mergeContactDao = MergerContactDaoFactory.getMergeContactDao(CombineSelectActivity.this);
        initTitle();
        initProgressViews();
        initBlank();
        initBottomButton();

        mListView = getListView();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        header = inflater.inflate(R.layout.combine_merge_header_layout, null);
        headerView = (TextView) header.findViewById(R.id.header_text);

        listAdapter = new CombineSelectListAdapter(this, mergeContactDao, mListView,
                isAutoMerge());
        // The header is passed as not selectable, so taps on it are ignored.
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(listAdapter);
        mListView.setOnScrollListener(onScrollListener);
        updateHeaderView();
        updateMergeButton();
        updateSelectButton();
        // The onResume that follows creation sees true, skips refreshList and only resets the
        // flag.
        setBooleanFromManualMerge(true);
    }

    private boolean isAutoMerge() {
        // flag value 1 marks the automatic (intelligent) merge mode
        return mAutoMergeFlag == 1;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("autoMerge", mAutoMergeFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listAdapter != null) {
            // The adapter keeps its data before the pause. The flag is cleared so that returning
            // from any other screen refreshes the list, unless onActivityResult, which runs before
            // onResume, sets it again.
            listAdapter.saveDataWhenRefresh();
        }
        mBFromManualMerge = false;
        unlockScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole list is reloaded only when the activity is not coming back from creation or
        // from a manual merge.
        if (mBFromManualMerge == false && listAdapter != null) {
            listAdapter.refreshList();
        } else {
            mBFromManualMerge = false;
        }
    }

    @Override
    protected void onDestroy() {
    	// The adapter's refresh task, one-key merge task and image loader are stopped before
    	// teardown. Nulling mHandler afterwards makes sendRefreshListMsg and the back key drop
    	// their messages.
    	if (listAdapter != null) {
            listAdapter.cancelRefreshTask();
            listAdapter.cancelOneKeyMergeTask();
            listAdapter.quitSyncImageLoader();
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
        unlockScreen();
        mHandler = null;
    }

    /**
     * The list is shown again, but the blank view and the button bar are left as they are;
     * updateAutoMergeButtonAfterRefreshList sets those.
     */
    public void dismissProgressBar() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
        if (mListView != null) {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While loading, the list, the blank view and the button bar are all hidden behind the loading
     * layout.
     */
    public void showProgressBar() {
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
        if (blankLayout != null) {
            blankLayout.setVisibility(View.GONE);
        }
        if (mBtnLayout != null) {
            mBtnLayout.setVisibility(View.GONE);
        }
    }

    private void initBlank() {
        blankLayout = (RelativeLayout) findViewById(R.id.app_blank_tab);
        if (blankLayout != null) {
            blankLayout.setVisibility(View.GONE);
        }
    }

    private void initTitle() {
        if (isAutoMerge()) {
            setTitle(R.string.intelligent_merge);
        } else {
            setTitle(R.string.combine_manual_merge);
        }
    }

    private void initProgressViews() {
        progressLayout = (RelativeLayout) findViewById(R.id.app_loading_tab);
        if (progressLayout != null)
            progressLayout.setVisibility(View.GONE);
    }

    /**
     * The bottom buttons are shown and wired only in automatic mode. In manual mode mBtnMerge and
     * mBtnSelect stay null, so updateMergeButton and updateSelectButton do nothing.
     */
    private void initBottomButton() {
        mBtnLayout = (LinearLayout) findViewById(R.id.btn_auto_merge_group);
        if (mBtnLayout != null) {
            mBtnLayout.setVisibility(isAutoMerge() ? View.VISIBLE : View.GONE);
        }
        if (isAutoMerge()) {
            mBtnMerge = (Button) findViewById(R.id.btn_first_merge);
            if (mBtnMerge != null) {
                mBtnMerge.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The one-key merge starts only when the adapter has at least one group.
                        if(listAdapter!=null && listAdapter.getCount()!=0){
                            listAdapter.startOneKeyMergeTask();
                        }
                    }
                });
            }
            mBtnSelect = (Button) findViewById(R.id.btn_second_merge);
            if (mBtnSelect != null) {
                mBtnSelect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listAdapter != null) {
                            listAdapter.ToggleSelectAll();
                            updateWhenSelectChange();
                        }
                    }
                });
            }
        }

    }

    /**
     * Called after any change of selection so that the header count and both button states match
     * the adapter.
     */
    public void updateWhenSelectChange() {
        updateHeaderView();
        updateMergeButton();
        updateSelectButton();
    }

    private void updateHeaderView() {
        if (headerView != null && listAdapter != null) {
            final int listCount = listAdapter.getCount();
            int stringResId = R.string.combine_manual_merge_info;
            if (isAutoMerge()) {
                stringResId = R.string.combine_auto_merge_title_info;
            }
            // The list count fills the string's format argument; for example, 3 groups put 3 into
            // the manual or automatic info text.
            headerView.setText(getString(stringResId, listCount));
        }
    }

    public void updateMergeButton() {
        if (isAutoMerge()) {
            if (mBtnMerge != null && listAdapter != null) {
                boolean enable = listAdapter.getMergeButtonEnable();
                mBtnMerge.setEnabled(enable);
                int n = listAdapter.getSelectMergeGroupCount();
                // The label is the merge text followed by the selected group count, so 2 selected
                // groups give the text with "(2)" appended.
                mBtnMerge.setText(getString(R.string.combine_merge) + "(" + n + ")");
            }
        }
    }

    public void updateSelectButton() {
        if (isAutoMerge()) {
            if (mBtnSelect != null && listAdapter != null) {
                // Select-all is enabled only when the list holds groups. Its label reads "select
                // none" when every group is checked and "select all" otherwise.
                boolean enable = listAdapter.getCount() > 0 ? true : false;
                mBtnSelect.setEnabled(enable);
                mBtnSelect
                        .setText(listAdapter.hasCheckAll() ? R.string.menu_select_none : R.string.menu_select_all);
            }
        }
    }

    public void updateAutoMergeButtonAfterRefreshList(int groupCount) {
        // An empty result closes the screen, so the steps below run only with a positive count.
        // They show the list and the button bar (the bar only in automatic mode) and hide the
        // blank view. Each visibility is compared first so it is set only when it differs.
        if (groupCount == 0) {
            finish();
            return;
        }
        int visibility = (groupCount == 0) ? View.GONE : View.VISIBLE;
        if (mBtnLayout != null && isAutoMerge()) {
            if (visibility != mBtnLayout.getVisibility()) {
                mBtnLayout.setVisibility(visibility);
            }
        }

        if (mListView != null) {
            if (visibility != mListView.getVisibility()) {
                mListView.setVisibility(visibility);
            }
        }

        if (blankLayout != null) {
            visibility = (groupCount == 0) ? View.VISIBLE : View.GONE;
            if (visibility != blankLayout.getVisibility()) {
                blankLayout.setVisibility(visibility);
            }
        }
    }

    /**
     * The Long list is copied into a long[] extra "ids"; a null or empty list sends no ids.
     * childIndex goes out as "groupId", and ManualMergeActivity's result carries it back so the
     * adapter knows which group to update.
     */
    public void startManualCombineActivity(ArrayList<Long> rawContactIds, int childIndex) {
        Intent intent = new Intent();
        if (rawContactIds != null && rawContactIds.size() > 0) {
            long[] ids = new long[rawContactIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = rawContactIds.get(i);
            }
            intent.putExtra("ids", ids);
        }
        intent.putExtra("groupId", childIndex);
        intent.setClass(CombineSelectActivity.this, ManualMergeActivity.class);
        startActivityForResult(intent, COMBINE_RETURN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMBINE_RETURN) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // onActivityResult runs before onResume, so setting the flag here stops
                        // the resume from reloading the whole list. It is set for any OK result
                        // with extras, whether or not a merge took place.
                        setBooleanFromManualMerge(true);
                        // Defaults to -1 when the result carries no group id.
                        int groupPosition = bundle.getInt("groupId", -1);
                        boolean isMerged = bundle.getBoolean("merged", false);
                        if (isMerged) {
                            long[] combineRawIds = bundle.getLongArray("combineRawIds");
                            if (listAdapter != null) {
                                // Only a completed merge updates the adapter, which receives the
                                // group position and the raw contact ids that were combined.
                                listAdapter.updateCombineDataSet(groupPosition, combineRawIds);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setBooleanFromManualMerge(boolean b) {
        mBFromManualMerge = b;
    }

    /**
     * Photo loading is locked while the user drags or flings. When scrolling stops it is unlocked
     * and loading restarts, so only the rows that end up visible load images.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (listAdapter != null) {
                        listAdapter.unlockSyncImageLoader();
                        listAdapter.startLoadImage();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (listAdapter != null) {
                        listAdapter.lockSyncImageLoader();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bProcess = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // While a one-key merge runs, back posts 1281 to pause and confirm, and the event is
            // consumed, so the screen stays open. If mHandler is already null, the key falls
            // through to the superclass.
            if (listAdapter != null && listAdapter.isOneKeyMergeTaskRunning()) {
                if (mHandler != null) {
                    // ask the user before cancelling the running one-key merge
                    Message msg = mHandler.obtainMessage(1281);
                    if (msg != null) {
                        mHandler.sendMessage(msg);
                    }
                    bProcess = true;
                }
            }else{
                // Otherwise the activity finishes with RESULT_OK and returns the mode flag to the
                // caller.
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("autoMerge", mAutoMergeFlag);
                i.putExtras(bundle);
                setResult(RESULT_OK, i);
                
                finish();
                bProcess = true;
            	
            }
        }

        if (!bProcess) {
            bProcess = super.onKeyDown(keyCode, event);
        }

        return bProcess;
    }
    
    /**
     * Built in a field initializer with no looper argument, so messages are handled on the thread
     * that creates the activity, the main thread. The handler is nulled in onDestroy.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case 1281: // pause the one-key merge and ask whether to cancel it
            		// The running check is repeated because the task may have ended between
            		// posting the message and handling it.
            		if (listAdapter != null && listAdapter.isOneKeyMergeTaskRunning()) {
            			listAdapter.pauseOneKeyMergeTask();
		                // showDialog creates dialog 2008 through onCreateDialog on first use and
		                // reuses the same instance afterwards.
		                showDialog(2008);
		            }
            		break;
            	case 1282: // refresh the list
            		if (listAdapter != null) {
                        listAdapter.refreshList();
                    }
            		break;
            	default:
            		break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case 2008: // confirm cancelling the one-key merge
                // The dialog cannot be cancelled, so the user must choose. Yes cancels the paused
                // merge. No resumes it and shows the progress dialog again, because cancelling
                // that dialog is what hid it.
                dialog = new AlertDialog.Builder(this).setMessage(R.string.combine_cancel_merge)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (listAdapter != null && listAdapter.isOneKeyMergeTaskRunning()) {
                                    listAdapter.cancelOneKeyMergeTask();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (listAdapter != null && listAdapter.isOneKeyMergeTaskRunning()) {
                                    listAdapter.continueOneKeyMergeTask();
                                }
                                showProgress();
                            }
                        })
                        .setCancelable(false)
                        .create();
                break;
        	default:
        		break;
        }

        return dialog;
    }

    /**
     * Progress values are ignored while the dialog is not showing.
     */
    public void setCurProgress(int progress) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setProgress(progress);
        }
    }

    /**
     * Created once and reused. Cancelling it by back or by touching outside sends message 1281
     * through setCancelMessage, the same pause-and-confirm path as the back key; mHandler must not
     * be null when this runs.
     */
    private ProgressDialog createProgressDlg() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(getString(R.string.combine_merging));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
            mProgressDialog.setCancelMessage(mHandler.obtainMessage(1281));
        }
        return mProgressDialog;
    }

    public void dismisProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Progress is reset to 0 before the new maximum is set; for example, max 5 followed by
     * setCurProgress(3) shows 3 of 5.
     */
    public void initCombineProgress(int max) {
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDlg();
        }

        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(max);

        mProgressDialog.show();
    }

    public void lockScreen() {
    }

    public void unlockScreen() {
    }

    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDlg();   
        }
        mProgressDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            // The home button returns the mode flag and finishes, like back, but without checking
            // for a running merge.
            case android.R.id.home: {
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("autoMerge", mAutoMergeFlag);
                i.putExtras(bundle);
                setResult(RESULT_OK, i);
                finish();
                ret = true;
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
    
    /**
     * The refresh is posted rather than called directly, so refreshList runs later on the
     * handler's thread; after onDestroy nothing is sent.
     */
    public void sendRefreshListMsg() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1282);
            if (msg != null) {
                mHandler.sendMessage(msg);
            }
        }
    }
}
