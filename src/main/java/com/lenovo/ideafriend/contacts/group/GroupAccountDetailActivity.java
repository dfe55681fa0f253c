/*
 * Hosts a group contact list layout, shows the non-empty "AccountName" intent extra as the action
 * bar title, and closes when home/up is pressed.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lenovo.ideafriend.LenovoReaperActionbarActivity;
import com.lenovo.ideafriend.R;

public class GroupAccountDetailActivity extends LenovoReaperActionbarActivity {

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.onefriend_group_contact_list_actionbar);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The second argument is the mask: home-as-up and title are turned on, and show-home
            // is cleared because it is in the mask but not in the options.
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }

        final Intent intent = getIntent();
        if(intent != null){
            final String accountName = intent.getStringExtra("AccountName");
            if(actionBar != null && ! TextUtils.isEmpty(accountName)){
                actionBar.setTitle(accountName);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up only finishes this activity; every other item goes to the superclass.
            case android.R.id.home: {
                finish();
                break;
            }
            default:{
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }
}
