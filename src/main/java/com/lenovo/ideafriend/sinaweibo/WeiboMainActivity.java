/*
 * Shows the weibo main layout; onCreate only sets the content view, and any other behavior comes
 * from LenovoReaperActivity.
 */
package com.lenovo.ideafriend.sinaweibo;

import android.os.Bundle;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class WeiboMainActivity extends LenovoReaperActivity {
    private static final String TAG = "WeiboMainActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_main_activity);
    }
}
