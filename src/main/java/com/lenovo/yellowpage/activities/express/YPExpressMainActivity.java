/*
 * Entry screen for courier tracking. It hosts YPExpressMainFragment under a title-bar progress
 * spinner and adds an action-bar menu whose history item opens YPExpressQueryHistoryActivity.
 */
package com.lenovo.yellowpage.activities.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

public class YPExpressMainActivity extends LenovoReaperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress feature must be requested before the content view exists, hence its place
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yp_sub_list_activity_layout);

        // The fragment is added only on first creation, because after a configuration change the
        // fragment manager restores the one already added.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new YPExpressMainFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.yellowpage_express_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the history item is handled here. Other items go to the superclass, which can still
        // consume items such as home navigation.
        if (id == R.id.action_express_query_history) {
            openExpressQueryHistoryUI();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the query history screen with an explicit intent that carries no extras.
     */
    private void openExpressQueryHistoryUI() {
        Intent it = new Intent();
        it.setClass(this, YPExpressQueryHistoryActivity.class);
        startActivity(it);
    }
}
