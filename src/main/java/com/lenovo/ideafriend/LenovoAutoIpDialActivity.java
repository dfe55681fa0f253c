/*
 * Transparent helper activity that asks the user to pick a SIM card and then places a call.
 * onCreate reads the number ("tel"), a type, and an optional suggested slot from the intent. It
 * builds a SimPickerDialog, with or without the suggested slot, and shows it. Picking an entry
 * passes the number, the chosen index and the type to StaticUtility.startNewDialIntent, then
 * finishes. Any dismissal also finishes the activity, and onDestroy dismisses a dialog that is
 * still open.
 */
package com.lenovo.ideafriend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.lenovo.ideafriend.contacts.widget.SimPickerDialog;

public class LenovoAutoIpDialActivity extends Activity{
    /**
     * The dialog currently shown. It is null before creation and is reset to null once a choice is
     * made or the activity is destroyed.
     */
    AlertDialog simPicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
			Log.w("Ideafriend", "[onCreate]no permisson,return!");
			return ;
		}
        final String number = getIntent().getStringExtra("tel");
        // type defaults to 0 and is passed through unchanged to the dial call. suggestSlotId also
        // defaults to 0 but is only used when bSuggest is true.
        final int type = getIntent().getIntExtra("type", 0);
        boolean bSuggest = getIntent().getBooleanExtra("bSuggest", false);
        int suggestSlotId = getIntent().getIntExtra("suggestSlotId", 0);
        Log.d("LenovoAutoIpDialActivity", "onCreate,number="+number+",type="+type+",bSuggest="+bSuggest+",suggestSlotId="+suggestSlotId);
        // The suggested path uses the SimPickerDialog overload that takes suggestSlotId. Both
        // branches install the same click behaviour.
        if(bSuggest){
            simPicker = SimPickerDialog.create(this,
                    getString(R.string.card_picker_title),suggestSlotId,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped entry, forwarded as-is to the dial
                            // helper before the dialog closes.
                            StaticUtility.startNewDialIntent(LenovoAutoIpDialActivity.this, number, which, type);
                            dialog.dismiss();
                            // Clear the field so onDestroy does not try to dismiss a dialog that
                            // is already closed.
                            simPicker = null;
                            finish();
                        }
                    });
        }else{
            simPicker = SimPickerDialog.create(this,
                    getString(R.string.card_picker_title),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StaticUtility.startNewDialIntent(LenovoAutoIpDialActivity.this, number, which, type);
                            dialog.dismiss();
                            simPicker = null;
                            finish();
                        }
                    });
        }
        // If the dialog could not be built, finish right away rather than leave an empty activity
        // on screen.
        if(simPicker != null){
            // The dismiss listener finishes the activity on every dismissal, including back-press
            // or cancel, so no blank activity stays behind.
            simPicker.setOnDismissListener(new MyDismissListener());
            simPicker.show();
        }else {
            Log.e("LenovoAutoIpDialActivity", "can't create simPicker");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still open at destroy time is attached to this activity's window, so it is
        // dismissed here before the window goes away.
        if (simPicker != null) {
            simPicker.dismiss();
            simPicker = null;
        }
    }

    /**
     * Ends the activity whenever the picker closes, whatever closed it.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    }

}
