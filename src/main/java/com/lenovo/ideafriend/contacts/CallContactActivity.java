/*
 * Activity that takes the URI from its starting intent and either lets the user pick a contact's
 * phone number or passes the URI straight to a privileged call intent.
 */
package com.lenovo.ideafriend.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;

import com.lenovo.ideafriend.utils.StaticUtility1;
import com.lenovo.ideafriend.contacts.interactions.PhoneNumberInteraction;

public class CallContactActivity extends ContactsActivity implements
        DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        Uri mUri = intent.getData();
        // Without a data URI there is nothing to call, so the activity closes at once.
        if (mUri == null) {
            finish();
            return;
        }
        // Runs only on first creation, so a recreated activity does not start the call or
        // interaction a second time.
        if (savedInstanceState == null) {
             String mimeType=getContentResolver().getType(mUri);
              // For a contact item, the activity is not finished here; it closes in onDismiss.
              if(Contacts.CONTENT_ITEM_TYPE.equals(mimeType)){
                  PhoneNumberInteraction.startInteractionForPhoneCall(this, mUri);
               }else{
               final Intent newIntent = new Intent("android.intent.action.CALL_PRIVILEGED", mUri);
            StaticUtility1.setActivityIntentInternalComponent(this, newIntent);
            startActivity(newIntent);
             finish();
               }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal caused by a configuration change, such as rotation, must not end the
        // activity while it is being recreated.
        if (!isChangingConfigurations()) {
            finish();
        }
    }
}
