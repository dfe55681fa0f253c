package com.lenovo.ideafriend.call;

import android.content.Context;
import android.widget.EditText;

import com.lenovo.adapter.IdeafriendAdapter;
import com.lenovo.lenovoim.LenovoimController;

/**
 * The dialer's special codes (IMEI, secret codes, SIM codes) typed into a search or digits field:
 * the IM part's dark code is the app's own; the device adapter handles those its ROM knows.
 */
public class SpecialCharSequenceMgrProxy {
    /**
     * Only the static handleChars is meant to be used, so no instances are made.
     */
    private SpecialCharSequenceMgrProxy() {
    }

    /**
     * Whether input was a special code and has been handled. textField is the field it was typed
     * in; the adapters' handlers answer on their own screens and leave it as it is.
     */
    public static boolean handleChars(Context context, String input, EditText textField) {
        // the IM part's dark code shows and turns on the IdeaChat feature
        if (LenovoimController.getInstance().getDarkCode().equals(input)) {
            LenovoimController.getInstance().openIdeachatFeature();
            return true;
        }
        // The dark code is checked first, so the adapter never sees it. Any other input goes to
        // the adapter, whose answer is returned as it is. textField is not passed on.
        return IdeafriendAdapter.SpecialCharSequenceMgrProxy_handleChars(context, input);
    }
}
