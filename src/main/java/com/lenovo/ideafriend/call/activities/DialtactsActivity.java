package com.lenovo.ideafriend.call.activities;

/**
 * What the older dialer screen shares with its rows: the digits dialed so far (set by
 * DialerSearchFragment as they change; the search rows lay out for a search while it is not
 * empty). The screen itself is the older version's and is not in this program.
 */
public final class DialtactsActivity {
    /**
     * This field is static, so it holds one value for the whole process rather than one per
     * screen.
     */
    public static String strDialedDigits;

    private DialtactsActivity() {
    }
}
