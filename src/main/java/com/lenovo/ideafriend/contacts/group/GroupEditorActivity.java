package com.lenovo.ideafriend.contacts.group;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.ideafriend.R;

/**
 * Creates a group (ACTION_INSERT) or renames one (ACTION_EDIT, data = the group's URI) with
 * {@link GroupEditorDialogFragment}, and closes when the dialog does. The save service calls it
 * back with the actions "saveCompleted" and "renamesaveCompleted", which only close it.
 */
public class GroupEditorActivity extends Activity {
    private static final String TAG_EDITOR = "groupEditor";

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        final Intent intent = getIntent();
        final String action = intent.getAction();
        // Any other action closes the screen without showing a dialog.
        if (!Intent.ACTION_INSERT.equals(action) && !Intent.ACTION_EDIT.equals(action)) {
            finish();
            return;
        }
        final FragmentManager fm = getFragmentManager();
        // The dialog is added to the back stack. When it is dismissed, the stack empties and the
        // activity finishes.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        // Only on first creation: after recreation the fragment manager restores the dialog, and
        // showing it again would add a second one.
        if (savedState == null) {
            final boolean create = Intent.ACTION_INSERT.equals(action);
            // Renaming passes the group URI from the intent. Creating passes null.
            GroupEditorDialogFragment.newInstance(
                    getString(create ? R.string.menu_new_group_action_bar
                            : R.string.menu_renameGroup),
                    action, create ? null : intent.getData(), null)
                    .show(fm.beginTransaction().addToBackStack(null), TAG_EDITOR);
        }
    }
}
