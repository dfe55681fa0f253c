/*
 * Wraps a text in a SpannableString that colors the part matching a query prefix, and returns the
 * text unchanged when nothing matches. The match positions come from FormatUtils. apply uses the
 * start of a word prefix plus the prefix length, and applyForHyphen uses a start/end pair. One
 * ForegroundColorSpan is created on the first match and reused by both methods for every later
 * result.
 */
package com.lenovo.ideafriend.contacts.format;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Creates a spannable for highlighting a portion of a text that matches a given query.
 */
public class PrefixHighlighter {
    /**
     * Left null until a match needs it, then kept and reused for each highlighted result.
     */
    private ForegroundColorSpan mPrefixColorSpan;
    private final int mPrefixHighlightColor;

    public PrefixHighlighter(int prefixHighlightColor) {
        mPrefixHighlightColor = prefixHighlightColor;
    }

    /**
     * Sets the highlighted result straight on the view; see apply for how the span is placed.
     */
    public void setText(TextView view, String text, char[] prefix) {
        view.setText(apply(text, prefix));
    }

    
    public CharSequence apply(CharSequence text, char[] prefix) {
        // -1 means no word in text starts with prefix, so the text is returned as is.
        int index = FormatUtils.indexOfWordPrefix(text, prefix);
        CharSequence result;
        if (index != -1) {
            if (mPrefixColorSpan == null) {
                mPrefixColorSpan = new ForegroundColorSpan(mPrefixHighlightColor);
            }
            final SpannableString highlitedText
                = new SpannableString(text); 
            // The span is end-exclusive: a match at index 4 with a 3-char prefix colors characters
            // 4 to 6.
            highlitedText.setSpan(mPrefixColorSpan, index, index + prefix.length,
                    0 /* flags */);
            result = highlitedText;
        } else {
            result = text;
        }
        return result;
    }
    
    //highlight for hyphenated numbers: the start and end of the matching part are computed by FormatUtils
    public CharSequence applyForHyphen(CharSequence text, char[] prefix) {
        // Null means there is nothing to highlight; otherwise element 0 is the start and element 1
        // the end.
        ArrayList<Integer> positionList = FormatUtils.adjustHighlitePositionForHyphen(text, prefix);
        CharSequence result;
        if (positionList != null) {
            if (mPrefixColorSpan == null) {
                mPrefixColorSpan = new ForegroundColorSpan(mPrefixHighlightColor);
            }
            final SpannableString highlitedText
                = new SpannableString(text); 
            int start = positionList.get(0);
            int end = positionList.get(1);
            highlitedText.setSpan(mPrefixColorSpan, start, end,
                    0 /* flags */);
            result = highlitedText;
        } else {
            result = text;
        }
        return result;
    }
}
