/*
 * Hosts YPExpressSelectFragment, the company picker that the main fragment starts for a result. It
 * requests the progress window feature before super.onCreate and adds the fragment only when there
 * is no saved state.
 */
package com.lenovo.yellowpage.activities.express;

import android.os.Bundle;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

/**
 * 选择快递公司
 *
 */
public class YPExpressSelectActivity extends LenovoReaperActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.yp_sub_list_activity_layout);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new YPExpressSelectFragment()).commit();
        }
    }
}
