/*
 * Entry screen for messaging: it may first show a guide activity, then records that the guide was
 * seen, finishes itself and starts the real message screen. Which screen opens depends on the
 * folder-view support flag, the directory mode and the tab-activity setting.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lenovo.adapter.IdeafriendMsgAdapter;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.mms.android.MmsConfig;

public class BootActivity extends LenovoReaperActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MmsConfig.setSimCardInfo(0);
        
        // A missing preference counts as dismissed, so the guide appears only when the stored
        // value is false; when the activity is recreated with saved state, nothing is started
        // here.
        if (savedInstanceState == null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            boolean dismiss = sp.getBoolean(LongPressGuideLineActivity.GUIDE_LINE_DISMISS, true);
            if(dismiss) {
                enterMms();
            } else {
                Intent intent = new Intent(this, LongPressGuideLineActivity.class);
                StaticUtility1.setActivityIntentInternalComponent(this, intent);
                startActivityForResult(intent, 0);
            }
        }
    }
    
    private void enterMms() {
        finish();

        boolean IsCmccVersion = IdeafriendMsgAdapter.LENOVO_MSG_FOLDERVIEW_SUPPORT;
        boolean dirMode = MmsConfig.getMmsDirMode();
        Intent intent;
        // The alias activity opens when folder view is supported and directory mode is on, or when
        // the tab activity is the main one; otherwise ConversationList opens.
        if(IsCmccVersion && dirMode){
            intent = new Intent();
            intent.setClassName("com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.MmsActivity");
        } else if (!MmsConfig.isUseTabActivityAsMain()) {
            intent = new Intent(this, ConversationList.class);
        } else{
            intent = new Intent();
            intent.setClassName("com.lenovo.ideafriend", "com.lenovo.ideafriend.alias.MmsActivity");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        StaticUtility1.setActivityIntentInternalComponent(this, intent);
        startActivity(intent);
    }
    
    /**
     * Runs for any result code from the guide and stores true, so later launches go straight to
     * enterMms.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //reset the preference
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LongPressGuideLineActivity.GUIDE_LINE_DISMISS, true);
        editor.commit();
        
        enterMms();
    }
    
}
