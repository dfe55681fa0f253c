/*
 * Display strings for a feedback entry, all starting empty rather than null.
 */
package com.lenovo.feedback.network.feedback;

public class FeedbackShowInfo {
	public String fmsg = "";
	public String appName = "";
	public String ftime = "";
	public String versionName = "";
}
