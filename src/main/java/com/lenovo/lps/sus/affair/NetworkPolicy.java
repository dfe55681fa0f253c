package com.lenovo.lps.sus.affair;

/**
 * Which networks SUS may use: with updateOnlyWlan, queries and downloads need Wi-Fi.
 */
public final class NetworkPolicy {
	/**
	 * One process-wide setting shared by every affair.
	 */
	public static boolean updateOnlyWlan = false;

	private NetworkPolicy() {
	}
}
