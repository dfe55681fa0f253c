/*
 * Hosts YPExpressQueryHistoryFragment, requesting the indeterminate progress feature before
 * super.onCreate so the fragment can toggle the action bar spinner. It adds the fragment only on
 * first creation, since a restored state recreates it.
 */
package com.lenovo.yellowpage.activities.express;

import android.os.Bundle;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

/**
 * 快递查询历史记录
 * 
 */
public class YPExpressQueryHistoryActivity extends LenovoReaperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.yp_sub_list_activity_layout);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new YPExpressQueryHistoryFragment()).commit();
        }
    }
}
