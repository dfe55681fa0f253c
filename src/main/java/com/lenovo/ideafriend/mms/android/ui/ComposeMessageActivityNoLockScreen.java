/*
 * Opens the compose screen over the lock screen; the show-when-locked and dismiss-keyguard window
 * flags are added before super.onCreate runs.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.os.Bundle;
import android.view.WindowManager;

public class ComposeMessageActivityNoLockScreen extends ComposeMessageActivity {
 @Override
    protected void onCreate(Bundle savedInstanceState) {
       getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
               | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
       super.onCreate(savedInstanceState);
    }


}
