/*
 * A message list that copies the selected message's body to the clipboard when the C shortcut key
 * is pressed. Every other shortcut, and a C press with no message to copy, goes to the standard
 * ListView handling.
 */
package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

public final class WPMessageListView extends ListView{

    public WPMessageListView(Context context) {
        super(context);

    }

    public WPMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_C:
            // The selected row is cast to WPMessageListItem, so the list's rows must be of that
            // type; with no selection getSelectedView returns null and the copy is skipped.
            WPMessageListItem item = (WPMessageListItem) getSelectedView();
            if (item != null) {
                WPMessageItem msgItem = item.getMessageItem();
                if (msgItem != null) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(msgItem.mBody);
                    handled = true;
                    // Breaking only here means the shortcut counts as handled only after text was
                    // actually placed on the clipboard.
                    break;
                }
            }
            // nothing to copy: fall through to the default handling
        default:
            handled = super.onKeyShortcut(keyCode, event);
            break;
        }
        return handled;
    }

}
