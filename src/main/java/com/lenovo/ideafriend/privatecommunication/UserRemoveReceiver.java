/*
 * Clears the private number table after a user is removed, once no secure user remains. It acts
 * only when running as the owner user and only for ACTION_USER_REMOVED. Any other user or
 * broadcast returns without touching data.
 */
package com.lenovo.ideafriend.privatecommunication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.util.Log;

import com.lenovo.ideafriend.privatecommunication.provider.PrivateSpaceDBHelper;
import com.lenovo.ideafriend.utils.UserUtils;

public class UserRemoveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UserRemoveReceiver", "now some user removed");
        if(UserHandle.myUserId() != UserHandle.USER_OWNER){
            return;
        }
        if (Intent.ACTION_USER_REMOVED.equals(intent.getAction())){
            if(!UserUtils.hasSecureUser(context)) {
        		// A null selection deletes every row of the private number table.
        		context.getContentResolver().delete(
        				PrivateSpaceDBHelper.PrivateSpaceDatabase.TablePrivateNumber.TABLE_URI, null, null);
        	}
        }
    }
}
