package com.lenovo.ideafriend.mms.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a search result with the searched words in bold. When the first match lies far
 * into a long text, the snippet starts a little before it, after an ellipsis, so the match shows.
 */
public class TextViewSearchSnippet extends TextView {
    private static final String ELLIPSIS = "\u2026";
    /** How many characters before the first match the snippet keeps. */
    private static final int CONTEXT_BEFORE_MATCH = 12;

    public TextViewSearchSnippet(Context context) {
        super(context);
    }

    public TextViewSearchSnippet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewSearchSnippet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows fullText with every (case-blind) occurrence of target in bold. */
    public void setText(String fullText, String target) {
        if (fullText == null) {
            fullText = "";
        }
        // An empty target would match at every index and never end the loop.
        if (TextUtils.isEmpty(target)) {
            setText(fullText);
            return;
        }
        String lowerText = fullText.toLowerCase();
        String lowerTarget = target.toLowerCase();
        int first = lowerText.indexOf(lowerTarget);
        String shown = fullText;
        // Example: a match at 30 shows "…" plus the text from 18, so the match sits at 13. A match
        // at 12 or earlier, or none, shows the whole text.
        if (first > CONTEXT_BEFORE_MATCH) {
            shown = ELLIPSIS + fullText.substring(first - CONTEXT_BEFORE_MATCH);
        }
        SpannableString spannable = new SpannableString(shown);
        String lowerShown = shown.toLowerCase();
        // Searched again, since the ellipsis and cut moved every match.
        int start = lowerShown.indexOf(lowerTarget);
        while (start >= 0) {
            int end = start + lowerTarget.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resumes at the end of the match, so matches never overlap.
            start = lowerShown.indexOf(lowerTarget, end);
        }
        setText(spannable);
    }
}
