/*
 * Maps an integer presence mode to a localized status label.
 */
package com.lenovo.ideafriend.contacts;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.ideafriend.R;

public class ContactStatusUtil {

    private static final String TAG = "ContactStatusUtil";

    /**
     * get the String of the mode 
     */
    public static String getStatusString(Context context, int mode) {
        Resources resources = context.getResources();
        String status = null;
        // Modes 2 and 3 share the away label. Any mode other than 2 to 5 leaves status null, so
        // callers must handle a null result.
        switch (mode) {
        case 2:
        case 3:
            status = resources.getString(R.string.status_away);
            break;
        case 4:
            status = resources.getString(R.string.status_busy);
            break;
        case 5:
            status = resources.getString(R.string.status_available);
            break;
        }
        return status;
    }
}
