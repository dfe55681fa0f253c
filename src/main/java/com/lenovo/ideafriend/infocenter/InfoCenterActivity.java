/*
 * Shows the info-center screen inside a hosting tab activity: a grid of shortcuts plus fixed tiles
 * whose view ids onClick maps to screens. onCreate picks which fixed tile shows by operator,
 * registers an update-check listener with the shared SUSHandler, and builds the grid from
 * initGridViewData. When SUSHandler calls the listener, it posts a delayed message to mainHandler,
 * which rebuilds the grid data and refreshes the host's tab icon. Each grid or tile click launches
 * a screen through a start...Hander method, which shows an "unsupported" toast if the launch
 * throws. onResume and onPause pair the voice-scene listener registration and the host tab icon
 * state.
 */
package com.lenovo.ideafriend.infocenter;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.LenovoFramework.adapter.LenovoAdapter;
import com.lenovo.ideafriend.IdeafriendAdapterEx;
import com.lenovo.ideafriend.LenovoReaperActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.StaticUtility1;
import com.lenovo.ideafriend.call.activities.SpeedDialGridManageActivity;
import com.lenovo.ideafriend.call.common.CallAdapter;
import com.lenovo.ideafriend.contacts.activities.ContactImportExportActivity;
import com.lenovo.ideafriend.ideafriendMainActivity;
import com.lenovo.ideafriend.mms.android.ui.MmsSettingsPreferenceActivity;
import com.lenovo.ideafriend.utils.phonecity.PhoneCityActivity;
import com.lenovo.levoice.appscene.LeVoiceSceneListener;
import com.lenovo.levoice.appscene.LeVoiceSceneManager;

import java.util.ArrayList;

public class InfoCenterActivity extends LenovoReaperActivity {
    View mPhoneCityView;
    View mAboutView;
    LeVoiceSceneManager mLeVoiceManager;
    GridView mGridView;
    InfoCategoryAdapter mAdatper;
    /**
     * Last flag reported by SUSHandler's listener; stays false when no listener was registered,
     * and is forwarded to AboutActivity as an extra.
     */
    boolean bUpdate;
    /**
     * True on overseas-operator builds, which hide the phone-city tile, the cloud backup, about
     * and update grid items, and skip update-listener registration.
     */
    boolean bRowVersion;
    SUSHandler mSUShandler;
    ideafriendMainActivity mActivity;
    boolean isRun;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, the UI
     * thread, so posting here moves the adapter rebuild and tab-icon update onto that thread
     * whatever thread delivers the listener call.
     */
    Handler mainHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            updateAdapter();
            if(mActivity!=null){
            	mActivity.setTabIconstatus(isRun);
            }
        };
    };
    
    /**
     * The flag is stored before the message is posted, so the rebuild 100 ms later sees it; the
     * message carries nothing, since handleMessage ignores it.
     */
    SUSHandler.SUSCheckUpdateListner mListner = new SUSHandler.SUSCheckUpdateListner() {
        public void SUSCheckUpdateNotify(boolean update) {
        	bUpdate = update;
            Message message = new Message();
            mainHandler.sendMessageDelayed(message, 100);
        }
    };
    
    /**
     * Rebuilds the grid items from SUSHandler's current new-version flag and the
     * "info_update_click" badge flag; does nothing until handleAdapter has created the adapter,
     * and relies on onCreate having set mSUShandler.
     */
    public void updateAdapter(){
        if (mAdatper != null) {
        	boolean newVesion = mSUShandler.isNewVersion();
            boolean newIcon = mSUShandler.getShowNewNotfiyIcon("info_update_click");
        	mAdatper.updateData(initGridViewData(newVesion,newIcon));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infocenter_main);
        mSUShandler = SUSHandler.getInstance(getApplicationContext());
        bRowVersion = LenovoAdapter.getOperator() == LenovoAdapter.Operaters.OVERSEA;
        mGridView = (GridView)findViewById(R.id.info_gridview);
        mPhoneCityView = findViewById(R.id.flPhoneCity);
        mAboutView = findViewById(R.id.flAbout);
        // Overseas builds show the about tile in place of the phone-city tile; every other
        // operator gets the phone-city tile.
        if(bRowVersion){
        	mPhoneCityView.setVisibility(View.GONE);
        	mAboutView.setVisibility(View.VISIBLE);
        }else{
        	mPhoneCityView.setVisibility(View.VISIBLE);
        	mAboutView.setVisibility(View.GONE);
        }
        
        // The listener is registered only when the operator is not CMCC and the build is not
        // overseas; otherwise the grid is rebuilt only by startUpdateHander.
        if (LenovoAdapter.getOperator() != LenovoAdapter.Operaters.CMCC) {
            if(!bRowVersion){
        	 setUpdate(getApplicationContext());
            }
        }

        // The hosting tab activity; null when this activity runs on its own, which the tab-icon
        // calls guard against.
        mActivity = (ideafriendMainActivity)getParent();
        boolean newVesion = mSUShandler.isNewVersion();
        boolean newIcon = mSUShandler.getShowNewNotfiyIcon("info_update_click");
        
        handleAdapter(initGridViewData(newVesion,newIcon));
    }
    
    public void setUpdate(Context context) {
    	if (mSUShandler != null) {
    		mSUShandler.setOperationListner(mListner);
    	}
    }
    
    /**
     * Creates a fresh adapter on each call; the click listener reads the item kind from the
     * clicked view's ViewHolder tag, which the adapter is expected to set.
     */
    public void handleAdapter(ArrayList<ItemGridView> list) {
        mAdatper = new InfoCategoryAdapter(getApplicationContext(), list);
        mGridView.setAdapter(mAdatper);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Any exception here, including a missing or wrong tag, is caught below and
                    // shown as the "unsupported" toast.
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    ItemIndex DateTypeValue = viewHolder.typeValue;
                    switch (DateTypeValue) {
					case Item_callerloc:
						startCallerlocHander();
						break;
					case Item_about:
						startAboutHander();
						break;
					case Item_weibo:
						startWeiboHander();
						break;
					case Item_backup:
						startBackupHander();
						break;
					// Both kinds open the same call settings screen.
					case Item_calllog_setting:
					case Item_ipSetting:
						startCallSettingsHander();
						break;
					case Item_restore:
						startRestoreHander();
						break;
					case Item_le_backup:
                        startLeBackupHander();
                        break;
					case Item_new:
						startUpdateHander();
						break;
					case Item_sms_setting:
						startSmsSettingsHander();
						break;
					// Number search has no screen and only shows the "unsupported" toast.
					case Item_numSearch:
						startNumSearchHander();
						break;
					}
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * View ids not listed here are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.flContactManage:
			startContactManageHander();
			break;
		case R.id.flPhoneCity:
			startCallerlocHander();
			break;
		case R.id.flAbout:
			startAboutHander();
			break;
		case R.id.flQuickDial:
			startSpeedDialHander();
			break;
		case R.id.flMsgManage:
			startSmsSettingsHander();
			break;
		}
    }

    @Override
    protected void onPause() {
    	// The tab icon is cleared before super.onPause, and the voice listener is unregistered
    	// after it, mirroring the registration in onResume.
    	if (mActivity!=null) {
    		mActivity.setTabIconstatus(false);
        }
        super.onPause();
        if (IdeafriendAdapterEx.LE_VOICE_SENCE_SUPPORT && mLeVoiceManager != null) {
			mLeVoiceManager.unregisterListener(this);
		}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        setupActionBar();
        if (mActivity!=null) {
    		mActivity.setTabIconstatus(true);
        }
        // The manager is created once and reused, while the listener is registered on every resume
        // to match the unregister in onPause.
        if (IdeafriendAdapterEx.LE_VOICE_SENCE_SUPPORT) {
			if (mLeVoiceManager == null) {
				mLeVoiceManager = new LeVoiceSceneManager(this);
			}
			if (mLeVoiceManager != null) {
				mLeVoiceManager.registerListener(this, new LeVoiceSceneListener() {
					@Override
					public Intent onLeVoiceObtainSceneIntent() throws RemoteException {
				        Intent sceneIntent = new Intent();
				        // Identifies this screen to the voice service through the "app_scene"
				        // extra.
				        sceneIntent.putExtra("app_scene", "contact_personalcenter");
						return sceneIntent;
					}
				});
			}
    	}
    }
    
    // Falls back to the hosting tab activity's action bar when this one has none.
    @Override
    public ActionBar getActionBar() {
    	ActionBar actionBar = super.getActionBar();
    	if (actionBar == null) {
    		actionBar = getParent().getActionBar();
    	}
    	return actionBar;
    }
    
    /**
     * Runs on every resume, so the custom title view is re-inflated and replaced each time; the
     * default title is hidden so only the custom view shows.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.infocenter_actionbar, null);
            TextView textView = (TextView) v.findViewById(R.id.info_title_name);
            textView.setText(R.string.infocenter_label);
            actionBar.setCustomView(v, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.LEFT));
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }
    
    /**
     * Builds items in a fixed order: weibo, backup and restore, cloud backup, about, update. A
     * package-backed item is added only if getPackageInfo finds the package; the not-found
     * exception is caught and the item skipped. Example: an overseas build with only the backup
     * app installed yields [backup, restore].
     */
    private ArrayList<ItemGridView> initGridViewData(boolean newVersion,boolean showNewIcon) {
        ArrayList<ItemGridView> list = new ArrayList<ItemGridView>();
        PackageManager pm = null;
        
        try {
            // If getPackageManager throws, pm stays null, and the later getPackageInfo calls throw
            // inside their own try blocks, so every package-backed item is skipped.
            pm = getPackageManager();
            pm.getPackageInfo("com.lenovo.sinaweibo", 0);
            ItemGridView weibo = new ItemGridView();
            weibo.index = ItemIndex.Item_weibo;
            weibo.drawableId = R.drawable.infocenter_weibo_bg;
            weibo.textStrId = R.string.infocenter_weibo;
            list.add(weibo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // Both items are added after the single package check, so backup and restore appear
            // together or not at all.
            pm.getPackageInfo("com.lenovo.BackupRestore", 0);
            ItemGridView backup = new ItemGridView();
            backup.index = ItemIndex.Item_backup;
            backup.drawableId = R.drawable.infocenter_backup_bg;
            backup.textStrId = R.string.infocenter_backup;
            list.add(backup);
            ItemGridView restore = new ItemGridView();
            restore.index = ItemIndex.Item_restore;
            restore.drawableId = R.drawable.infocenter_restore_bg;
            restore.textStrId = R.string.infocenter_restore;
            list.add(restore);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The cloud backup item needs a non-CMCC, non-overseas build and the sync package
        // installed.
        if (LenovoAdapter.getOperator() != LenovoAdapter.Operaters.CMCC) {
        	if(!bRowVersion){
              try {
                  pm.getPackageInfo("com.lenovo.leos.cloud.sync", 0);
                  ItemGridView le_backup = new ItemGridView();
                  le_backup.index = ItemIndex.Item_le_backup;
                  le_backup.drawableId = R.drawable.infocenter_le_backup_bg;
                  le_backup.textStrId = R.string.infocenter_le_backup;
                  list.add(le_backup);
              } catch (Exception e) {
                  e.printStackTrace();
             }
         }
        }
        
        if(!bRowVersion){
         ItemGridView about = new ItemGridView();
         about.index = ItemIndex.Item_about;
         about.drawableId = R.drawable.infocenter_about_bg;
         about.textStrId = R.string.infocenter_about;
         list.add(about);
        }
        if(!bRowVersion){
          // The update item appears only when SUSHandler reports a new version; its badge follows
          // showNewIcon.
          if (newVersion) {
            ItemGridView newverison = new ItemGridView();
            newverison.index = ItemIndex.Item_new;
            newverison.drawableId = R.drawable.infocenter_update_bg;
            newverison.textStrId = R.string.infocenter_update_now;
            newverison.update = showNewIcon;
            list.add(newverison);
           }
        }
        return list;
    }
    
    protected void startSpeedDialHander() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, SpeedDialGridManageActivity.class);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The click is recorded under "info_update_click" before updateAdapter, so the rebuilt grid
     * reads the badge flag after the click is stored; the update itself starts last.
     */
    protected void startUpdateHander() {
        try {
            if (mSUShandler != null) {
            	mSUShandler.setUpdateBtnClick("info_update_click");
                updateAdapter();
            	mSUShandler.startUpdateHander();
            }
         } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startAboutHander() {
        try {
            final Intent intent = new Intent(this, AboutActivity.class);
            // Passes the last flag from the update listener, false when none arrived.
            intent.putExtra("bUpdate", bUpdate);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startWeiboHander() {
        try {
            Intent it = new Intent();
            // Explicit component in the weibo package; if it cannot be started, the toast is
            // shown.
            it.setClassName("com.lenovo.sinaweibo", "com.lenovo.sinaweibo.activity.WelcomeActivity");
            StaticUtility1.setActivityIntentInternalComponent(this, it);
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startCallerlocHander() {
        try {
            Intent it = new Intent(this, PhoneCityActivity.class);
            StaticUtility1.setActivityIntentInternalComponent(this, it);
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startCallSettingsHander() {
        try {
            Intent intent = CallAdapter.getCallSettingsIntent();
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startSmsSettingsHander() {
        try {
            Intent intent = new Intent(this, MmsSettingsPreferenceActivity.class);
            StaticUtility1.setActivityIntentInternalComponent(this, intent);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startBackupHander() {
        try {
            // Implicit action intent that the installed backup app is expected to resolve; restore
            // below uses its own action the same way.
            Intent it = new Intent("com.lenovo.BackupRestore.CHOOSE_BACKUP");
            StaticUtility1.setActivityIntentInternalComponent(this, it);
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startRestoreHander() {
        try {
            Intent it = new Intent("com.lenovo.BackupRestore.CHOOSE_RESTORE");
            StaticUtility1.setActivityIntentInternalComponent(this, it);
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startLeBackupHander() {
        try {
        	final Intent intent = new Intent("com.lenovo.leos.cloud.sync.intent.action.MAIN");
        	StaticUtility1.setActivityIntentInternalComponent(this, intent);
            // Starts the cloud sync app in a new task rather than on top of this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (final Exception e) {
        	Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void startNumSearchHander() {
        Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
    }

    protected void startContactManageHander() {
        try {
            Intent it = new Intent(this, ContactImportExportActivity.class);
            // Opens the contact screen with "import_export" set to true.
            it.putExtra("import_export", true);
            StaticUtility1.setActivityIntentInternalComponent(this, it);
            startActivity(it);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.infocenter_unsupport, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public boolean isTaskRoot() {
    	// When hosted, task-root status is the host's, since this activity sits inside it.
    	return getParent()!=null?getParent().isTaskRoot():super.isTaskRoot();
    }
    
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
    	// The nonRoot argument is ignored and false is always passed, so the task moves back only
    	// when the activity asked is the root.
    	return getParent()!=null?getParent().moveTaskToBack(false):super.moveTaskToBack(false);
    }
    
    @Override
    public void onBackPressed() {
    	// At task root, Back sends the whole task to the background instead of finishing the
    	// activity.
    	if(isTaskRoot()){
			moveTaskToBack(false);
    	}else{
    		super.onBackPressed();
    	}
    }
}
