/*
 * Hosts one sub list fragment and shows the title from its intent as the action bar title and as
 * its accessibility text.
 */
package com.lenovo.yellowpage.activities.sublist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

/**
 * Hosts the yellow page sub list fragment.
 */
public class YPSubListActivity extends LenovoReaperActivity {
    private String mTitle = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mTitle = intent.getStringExtra(YPSubListFragment.KEY_TITLE);
        if (!TextUtils.isEmpty(mTitle)) {
        getIdeafriendBaseInterface().setActionBarTitle(mTitle);
        }

        setContentView(R.layout.yp_sub_list_activity_layout);

        // On recreation the framework restores the fragment itself, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new YPSubListFragment())
                    .commit();
        }
    }
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean dispatch = false;
        if(!TextUtils.isEmpty(mTitle)){
            dispatch = event.getText().add(mTitle);
        }
        return dispatch;
    }
}
