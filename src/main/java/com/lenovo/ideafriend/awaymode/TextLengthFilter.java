/*
 * Used as an EditText input filter to cap length, showing the toast with resource mStringId
 * whenever input is cut short.
 */
package com.lenovo.ideafriend.awaymode;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * This filter will constrain edits not to make the length of the text
 * greater than the specified length.
 */
public class TextLengthFilter implements InputFilter {
    private int mMaxLength;
    private Context mContext;
    private int mStringId;

    public TextLengthFilter(Context context, int max, int stringId) {
        mContext = context;
        mMaxLength = max;
        mStringId = stringId;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        // Room left once the replaced range is removed. Example: max 40, 38 chars present, pasting
        // 5 at the cursor gives keep 2, a toast, and only the first 2 chars.
        int keep = mMaxLength - (dest.length() - (dEnd - dStart));

        if (keep < end - start) {
            Toast.makeText(mContext, mStringId, Toast.LENGTH_SHORT).show();
        }

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            return source.subSequence(start, start + keep);
        }
    }
}
