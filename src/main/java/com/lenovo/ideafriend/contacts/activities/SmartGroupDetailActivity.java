/*
 * Shows a group detail screen. It places a single CompanyGroupDetailFragment into the layout's
 * container and reuses an existing instance, found by tag, after recreation. A new intent replaces
 * the stored one, and the home button closes the screen.
 */
package com.lenovo.ideafriend.contacts.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lenovo.ideafriend.IdeafriendActionBarActivity;
import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.group.CompanyGroupDetailFragment;

public class SmartGroupDetailActivity extends IdeafriendActionBarActivity {

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        configureContentView(true, savedState);
        final String tag = CompanyGroupDetailFragment.class.getSimpleName();
        // The tag lookup finds the instance kept after recreation; replacing with the same tag
        // keeps exactly one fragment in the container.
        Fragment detailFragment = getFragmentManager().findFragmentByTag(tag);
        if (detailFragment == null) {
            detailFragment = new CompanyGroupDetailFragment();
        }

        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, detailFragment, tag)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls return it. Passing false skips setting
        // the layout again.
        setIntent(intent);
        configureContentView(false, null);
    }

    private void configureContentView(boolean createContentView, Bundle savedState) {
        if (createContentView) {
            setContentView(R.layout.smart_group_detail_activity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The action bar's home button closes the screen instead of navigating up.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
