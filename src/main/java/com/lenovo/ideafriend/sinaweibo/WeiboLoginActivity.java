/*
 * Shows the weibo login layout; it is the screen that WeiboToBindActivity's button opens and it
 * adds nothing beyond setting the content view.
 */
package com.lenovo.ideafriend.sinaweibo;

import android.os.Bundle;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class WeiboLoginActivity extends LenovoReaperActivity {
    private static final String TAG = "WeiboLoginActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_login_activity);
    }
}
