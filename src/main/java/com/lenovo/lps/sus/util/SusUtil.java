package com.lenovo.lps.sus.util;

/**
 * SUS switches shared by the query and download code.
 */
public final class SusUtil {
	private static boolean sPatchUpdateEnableFlag = false;

	private SusUtil() {
	}

	/** Whether a query may offer a patch; copied into each QueryResult. */
	public static void setPatchUpdateEnableFlag(boolean enable) {
		sPatchUpdateEnableFlag = enable;
	}

	public static boolean isPatchUpdateEnable() {
		return sPatchUpdateEnableFlag;
	}
}
