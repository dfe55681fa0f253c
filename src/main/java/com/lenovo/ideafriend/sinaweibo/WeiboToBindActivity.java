/*
 * Shows the bind prompt screen and opens WeiboLoginActivity when its login_account button is
 * tapped. The click handler uses mContext, which onCreate sets to this activity, to build the
 * intent.
 */
package com.lenovo.ideafriend.sinaweibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;
import com.lenovo.ideafriend.utils.StaticUtility1;

public class WeiboToBindActivity extends LenovoReaperActivity {
    private static final String TAG = "WeiboToBindActivity";
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_to_bind_activity);
        mContext = this;
        Button bindButton = (Button) findViewById(R.id.login_account);
        // Because the lookup is guarded, a layout without login_account still shows the screen,
        // but it has no action.
        if (bindButton != null) {
        	bindButton.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			Intent intent = new Intent(mContext, WeiboLoginActivity.class);
        			// The intent goes through StaticUtility1.setActivityIntentInternalComponent
        			// before startActivity, so any change that call makes to the intent applies to
        			// this launch.
        			StaticUtility1.setActivityIntentInternalComponent(mContext, intent);
        			startActivity(intent);
        		}
        	});
        }
    }
}
