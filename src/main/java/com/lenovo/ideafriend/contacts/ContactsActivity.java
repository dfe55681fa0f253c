package com.lenovo.ideafriend.contacts;

import android.app.Fragment;

import com.lenovo.ideafriend.base.activity.LenovoReaperActivity;

/**
 * Base of the contacts screens that host fragments from their layout.
 */
public abstract class ContactsActivity extends LenovoReaperActivity {
    /**
     * The fragment of the layout with the id; the layout must have it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T getFragment(int id) {
        // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
        // here.
        T result = (T) getFragmentManager().findFragmentById(id);
        // Throws instead of returning null; the id is shown in hex, as resource ids are.
        if (result == null) {
            throw new IllegalArgumentException("fragment 0x" + Integer.toHexString(id)
                    + " doesn't exist");
        }
        return result;
    }
}
