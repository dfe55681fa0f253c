package com.lenovo.ideafriend.contacts.preference;

import android.content.Context;
import android.preference.PreferenceActivity;

import com.lenovo.ideafriend.R;

/**
 * The contacts settings; started on its display options fragment.
 */
public final class ContactsPreferenceActivity extends PreferenceActivity {
    /** Whether there is nothing the user may set (the sort and name orders are fixed). */
    public static boolean isEmpty(Context context) {
        return !context.getResources().getBoolean(R.bool.config_sort_order_user_changeable)
                && !context.getResources().getBoolean(R.bool.config_display_order_user_changeable);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the display options fragment may be loaded by name; any other fragment name that an
        // intent asks for is refused.
        return DisplayOptionsPreferenceFragment.class.getName().equals(fragmentName);
    }
}
