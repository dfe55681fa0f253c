/*
 * Hosts the group detail fragment declared in the layout and, each time the activity starts, tells
 * it what to show from the launching intent: an automatic group when is_auto_group is set,
 * otherwise the group whose URI is the intent's data. The Up button closes the activity.
 */
package com.lenovo.ideafriend.contacts.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lenovo.ideafriend.R;

/**
 * Shows one group's members: data = the group's URI, or, with the extra is_auto_group, an
 * automatic group given by auto_group_kind and data (and its title in grpMsgLabel or
 * cityLocationLabel).
 */
public class GroupDetailActivity extends Activity {
    private GroupDetailFragment mFragment;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.group_detail_activity);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The fragment comes from the layout, so it exists once setContentView has run, and
        // onStart relies on this field.
        mFragment = (GroupDetailFragment) getFragmentManager().findFragmentById(
                R.id.group_detail_fragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent = getIntent();
        if (intent.getBooleanExtra("is_auto_group", false)) {
            final String kind = intent.getStringExtra("auto_group_kind");
            final String data = intent.getStringExtra("data");
            // The title falls back from grpMsgLabel to cityLocationLabel and then to the data
            // itself, so a city group with neither label is titled by its city.
            String title = intent.getStringExtra("grpMsgLabel");
            if (title == null) {
                title = intent.getStringExtra("cityLocationLabel");
            }
            if (title == null) {
                title = data;
            }
            mFragment.loadAutoGroup(kind, data, title);
        } else {
            mFragment.loadGroup(intent.getData());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
