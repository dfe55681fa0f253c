package com.lenovo.ideafriend.call.calllog;

import android.content.Context;
import android.widget.EditText;

/**
 * The call list adapter of the older dialer search: CallLogCursorAdapter, asking its host through
 * the older pair of interfaces (fetch the calls again; the digits typed).
 */
public class CallLogAdapter extends CallLogCursorAdapter {
    /** Fetches the calls again when they change. */
    public interface CallFetcher {
        void fetchCalls();
    }

    /** The dialer's digits field. */
    public interface DigitsClear {
        EditText getDigits();
    }

    /**
     * The host must implement both older interfaces. The adapter reaches it through a
     * CalllogAdapterInterface that forwards each call.
     */
    public <T extends CallFetcher & DigitsClear> CallLogAdapter(Context context, final T host) {
        super(context, new CalllogAdapterInterface() {
            @Override
            public void fetchCalls() {
                host.fetchCalls();
            }

            @Override
            public EditText getDigits() {
                return host.getDigits();
            }
        });
    }
}
