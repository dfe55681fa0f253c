/*
 * Hosts the shipment tracking detail screen: it asks for the title-bar progress spinner and places
 * a YPExpressDetailFragment in the container layout.
 */
package com.lenovo.yellowpage.activities.express;

import android.os.Bundle;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class YPExpressDetailActivity extends LenovoReaperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set, so this call
        // comes ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yp_sub_list_activity_layout);

        // On recreation the fragment manager restores the fragment on its own, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new YPExpressDetailFragment()).commit();
        }
    } 
}
