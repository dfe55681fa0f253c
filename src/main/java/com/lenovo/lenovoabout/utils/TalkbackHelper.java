/*
 * Takes the AccessibilityManager once in the constructor and reuses it for every announcement. say
 * builds a single event per call and sends it only while accessibility is enabled; otherwise the
 * call does nothing.
 */
package com.lenovo.lenovoabout.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Announces text through the accessibility service when it is enabled.
 */
public class TalkbackHelper {
    Context mContext;

    AccessibilityManager mAccessibilityManager;

    public TalkbackHelper(Context context){
        mContext = context;
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public void say(CharSequence content){
        if (mAccessibilityManager.isEnabled()) {
            // The text is carried in a hover-enter event: the content is added to the event's text
            // list, and accessibility services read that list.
            final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            event.getText().add(content);
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
