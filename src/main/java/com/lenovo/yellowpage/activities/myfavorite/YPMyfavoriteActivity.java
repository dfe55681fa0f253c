/*
 * Shows the favorites screen by placing a YPMyfavoriteFragment into the layout's container.
 */
package com.lenovo.yellowpage.activities.myfavorite;

import android.os.Bundle;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class YPMyfavoriteActivity extends LenovoReaperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yp_my_favor_activity_layout);
        
        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the old one, so no duplicate is added.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
            .add(R.id.container, new YPMyfavoriteFragment())
            .commit();
        }
    }
}
