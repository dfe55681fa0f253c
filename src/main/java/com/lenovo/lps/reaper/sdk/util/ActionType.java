package com.lenovo.lps.reaper.sdk.util;

/**
 * What a tap on a pushed message's notification does: View opens the message's data (a URI).
 */
public enum ActionType {
	/**
	 * The only action type. Its name "View" is what name() and valueOf use.
	 */
	View
}
