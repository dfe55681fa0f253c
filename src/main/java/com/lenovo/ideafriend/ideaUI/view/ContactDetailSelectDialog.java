/*
 * Given a contact's Actions, none does nothing, one starts straight away, and more show a list
 * dialog whose row index maps back to the same Action. startAction launches the Action's intent,
 * adding FLAG_ACTIVITY_NEW_TASK from a context that is not an Activity and showing a toast when no
 * app can handle it.
 */
package com.lenovo.ideafriend.ideaUI.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.ideafriend.R;
import com.lenovo.ideafriend.contacts.quickcontact.Action;

import java.util.List;

/**
 * Picks one of a contact's entries of one kind (e-mails, addresses, IM accounts ...) from the
 * quick contact badge and starts what it does. A single entry starts at once.
 */
public class ContactDetailSelectDialog {

    public static void actionShow(final Context context, final List<Action> actions) {
        // Null or empty lists show nothing.
        if (actions == null || actions.isEmpty()) {
            return;
        }
        if (actions.size() == 1) {
            startAction(context, actions.get(0));
            return;
        }
        CharSequence[] items = new CharSequence[actions.size()];
        for (int i = 0; i < items.length; i++) {
            Action action = actions.get(i);
            CharSequence subtitle = action.getSubtitle();
            // A row is the body alone, or the body and subtitle on two lines when a subtitle
            // exists.
            items[i] = TextUtils.isEmpty(subtitle) ? action.getBody()
                    : TextUtils.concat(action.getBody(), "\n", subtitle);
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.select_contact_detail)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes items, which were built in the order of actions, so it
                        // selects the matching Action.
                        startAction(context, actions.get(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void startAction(Context context, Action action) {
        Intent intent = action.getIntent();
        // An Action without an intent does nothing.
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.contact_detail_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
