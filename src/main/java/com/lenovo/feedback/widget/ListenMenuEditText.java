/*
 * EditText that reports each text context menu action, such as copy, paste, cut or select all, to
 * an optional listener before the default handling runs. The constants equal the platform
 * android.R.id values that the callback receives, so listeners can compare the id against them.
 */
package com.lenovo.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ListenMenuEditText extends EditText {

    public static final int COPY = android.R.id.copy;
    public static final int PASTE = android.R.id.paste;
    public static final int CUT = android.R.id.cut;
    public static final int SELECTALL = android.R.id.selectAll;
    public static final int SOFTINPUT = android.R.id.switchInputMethod;
    public static final int SELECT = android.R.id.startSelectingText;

    private TextContextMenuItemListener mListener;

    public ListenMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenMenuEditText(Context context) {
        super(context);
    }

    /**
     * The listener is told first and cannot veto the action; the return value still comes from
     * EditText.
     */
    public boolean onTextContextMenuItem(int id) {
        if (mListener != null) {
            mListener.onTextContextMenuItem(id);
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnTextContextMenuItemListener(TextContextMenuItemListener l) {
        mListener = l;
    }

    public interface TextContextMenuItemListener {
        public void onTextContextMenuItem(int id);
    }

}
