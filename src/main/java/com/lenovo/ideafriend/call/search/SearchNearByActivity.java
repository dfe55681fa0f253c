/*
 * Hosts the nearby-place search screen by inflating the layout that holds SearchNearByFragment.
 * Only successful results with request code 255 are forwarded to that fragment; non-OK results and
 * other codes are dropped.
 */
package com.lenovo.ideafriend.call.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.ideafriend.contacts.ContactsActivity;

public class SearchNearByActivity extends ContactsActivity {

    private SearchNearByFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("SearchNearByActivity", "onCreate() , begin");

        setContentView(2130968960);
        // The lookup may return null if the layout lacks that fragment, hence the null check
        // before forwarding.
        mFragment = (SearchNearByFragment) getFragmentManager().findFragmentById(2131493826);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 255:
            if (mFragment != null) {
                mFragment.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }
}
