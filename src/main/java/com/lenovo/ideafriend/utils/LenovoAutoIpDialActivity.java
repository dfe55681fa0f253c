/*
 * Hosts a dialog chosen by intent extras and closes itself once that dialog is resolved. onCreate
 * reads the number, call type and slot extras. It then shows one of two dialogs. The IP-prefix
 * chooser prepends the chosen prefix and dials on the given slot. The SIM picker may offer a
 * suggested slot, and it hands the number and the clicked index to StaticUtility1. Both dialogs
 * share a dismiss listener that finishes the activity, and onDestroy dismisses whichever dialog is
 * still held.
 */
package com.lenovo.ideafriend.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.widget.SimPickerDialog;

public class LenovoAutoIpDialActivity extends Activity {

    /**
     * Extra keys read in onCreate; callers must put their values under these exact strings.
     */
    public static final String DIAL_NUMBER_STRTING = "tel";
    public static final String DIAL_TYPE_STRTING = "type";
    public static final String DIAL_SLOT_ID = "DIAL_SLOT_ID";
    public static final String SELECT_IP_PREFIX = "SELECT_IP_PREFIX";
    public static final String DIAL_SUGGEST_STRTING = "bSuggest";
    public static final String DIAL_SUGGEST_SLOTID_STRTING = "suggestSlotId";
    /**
     * Held so onDestroy can dismiss them; each is set to null once a choice has been handled.
     */
    AlertDialog mSimPicker;
    AlertDialog mIPPrefixChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = this.getIntent();
        boolean isSelectIPPrefix = it.getBooleanExtra(SELECT_IP_PREFIX, false);
        // Missing int extras default to 0, so without them slot 0, type 0 and suggested slot 0 are
        // used.
        final int slotId = it.getIntExtra(DIAL_SLOT_ID, 0);
        final String number = it.getStringExtra(DIAL_NUMBER_STRTING);
        final int type = it.getIntExtra(DIAL_TYPE_STRTING, 0);
        final boolean bSuggest = it.getBooleanExtra(DIAL_SUGGEST_STRTING, false);
        final int suggestId = it.getIntExtra(DIAL_SUGGEST_SLOTID_STRTING, 0);

        Log.d("LenovoAutoIpDialActivity","onCreate,number="+number +",type="+type+",showSuggest="+bSuggest+ ",suggestSlotId="+suggestId);

        // Only the IP-prefix path uses DIAL_SLOT_ID; in the picker path the slot comes from the
        // user's click, and suggestId only feeds the picker.
        if (isSelectIPPrefix) {
            showIPPrefixChooser(number,type,slotId);
        } else {
            showSimPickDialog(number,type,suggestId,bSuggest);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window, and
        // clearing the field stops later code from touching a dismissed dialog.
        if (mSimPicker != null) {
            mSimPicker.dismiss();
            mSimPicker = null;
        }

        if (mIPPrefixChooser != null) {
            mIPPrefixChooser.dismiss();
            mIPPrefixChooser = null;
        }
    }

    private void showSimPickDialog(final String number,final int type,final int suggestId, final boolean bSuggest) {

        // With bSuggest the overload of create that takes suggestId is used; otherwise no slot is
        // passed.
        if (bSuggest) {
            mSimPicker = SimPickerDialog.create(LenovoAutoIpDialActivity.this, getString(R.string.sim_manage_call_via), suggestId, new DialogInterface.OnClickListener() {
                 @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // which is the index of the tapped item as the listener received it, forwarded
                    // unchanged as the slot argument.
                    StaticUtility1.startIpOrCallActionActivity(LenovoAutoIpDialActivity.this, number, which, type);
					dialog.dismiss();
					mSimPicker = null;

                    finish();
                }

            });
        } else {
            mSimPicker = SimPickerDialog.create(LenovoAutoIpDialActivity.this, getString(R.string.sim_manage_call_via), new DialogInterface.OnClickListener() {
                 @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    StaticUtility1.startIpOrCallActionActivity(LenovoAutoIpDialActivity.this, number, which, type);
                    dialog.dismiss();
                    mSimPicker = null;
                    finish();
                }
            });
        }
        // create can return null; then nothing would be shown, so the activity logs and finishes
        // at once rather than staying open and empty.
        if(mSimPicker != null){
            mSimPicker.setOnDismissListener(new MyDismissListener());
            mSimPicker.show();
        }else{
            Log.e("LenovoAutoIpDialActivity", "can't create mSimPicker");
            finish();
        } 
    }
    
     /**
      * The activity sets no content of its own, so when a dialog is dismissed without a pick, for
      * example by cancelling it, finishing here keeps an empty activity from remaining.
      */
     private class MyDismissListener implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    }

    private void showIPPrefixChooser(final String number,final int type,final int slotId) {
        mIPPrefixChooser = IPPrefixChooserDialog.create(LenovoAutoIpDialActivity.this, new IPPrefixChooserDialog.OnPrefixSelectedListener() {

            @Override
            public void onPrefixSelected(String prefix) {
                // Plain string concatenation: prefix "12" and number "345" dial "12345" on the
                // slotId taken from the intent.
                String ipNumber = prefix + number;
                StaticUtility1.startCallActionActivity(LenovoAutoIpDialActivity.this, ipNumber, slotId, type);
                mIPPrefixChooser.dismiss();
                mIPPrefixChooser = null;
                finish();
            }
        });
        if(mIPPrefixChooser != null){
            mIPPrefixChooser.setOnDismissListener(new MyDismissListener());
            mIPPrefixChooser.show();
        }else{
            finish();
        } 
    }
}
