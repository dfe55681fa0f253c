package com.lenovo.ideafriend.call.calllog;

import android.widget.EditText;

/**
 * What a call list adapter asks of its host: to fetch the calls again when they change, and the
 * digits typed in the dialer (for highlighting them in the results).
 */
public interface CalllogAdapterInterface {
    /**
     * Asked of the host when the calls change and the list must be loaded again.
     */
    void fetchCalls();

    EditText getDigits();
}
