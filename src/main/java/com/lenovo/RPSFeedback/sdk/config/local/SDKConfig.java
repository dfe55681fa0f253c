/*
 * Holds the SDK's server settings: a fixed SDK version, the feedback host and test-mode flag from
 * the app manifest's meta-data, and the config and message URLs with host and port derived from a
 * base server URL. init(Context) sets these and then applies the built-in base URL through
 * initServerUrl. initServerUrl can be called again later to point at another server. The URL
 * getters fall back to the built-in host plus the fixed path when no initServerUrl call has
 * succeeded.
 */
package com.lenovo.RPSFeedback.sdk.config.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.net.MalformedURLException;
import java.net.URL;

class SDKConfig {
	private static final String TAG = "SDKConfig";
	
	private static final String REAPER_SERVER_CONTEXT_MESSAGE 		= "/reaper/server/message2";
	private static final String REAPER_SERVER_CONTEXT_CONFIGURATION = "/reaper/server/config2";
	
	private String reaperServerhost;
	private int reaperServerPort;
	private String sdkVersion;
	private boolean isTestMode;
	private String rpsFeedbackHost;
	
	private String configUrl;
	private String messageUrl;
	
	public String getConfigUrl() {
		// A null configUrl means no initServerUrl call has completed, so the built-in host plus
		// the config path is returned.
		return configUrl == null ? "http://feedback.example" + REAPER_SERVER_CONTEXT_CONFIGURATION : configUrl;
	}
	public String getMessageUrl() {
		return messageUrl == null ? "http://feedback.example" + REAPER_SERVER_CONTEXT_MESSAGE : messageUrl;
	}
	public String getReaperServerhost() {
		return reaperServerhost;
	}
	public int getReaperServerPort() {
		return reaperServerPort;
	}
	public String getRpsFeedbackHost() {
		return rpsFeedbackHost;
	}
	
	public String getSdkVersion() {
		return sdkVersion;
	}
	
	public void init(Context context){
		try{
			PackageManager mPackageManager = context.getPackageManager();
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			sdkVersion = "0.3";
			
			// Bundle.getBoolean gives false for a missing key, so test mode is off by default.
			// With no meta-data bundle at all, both reads are skipped.
			if(appInfo.metaData != null){
				isTestMode = appInfo.metaData.getBoolean("lenovo:isTestMode");
				
				// The flag is pushed into TLog here, and every TLog.isTestMode check in the SDK
				// reads it.
				TLog.setTestMode(isTestMode);
				
				rpsFeedbackHost = appInfo.metaData.getString("lenovo:RPSFeedbackHost");
			}
			
			// A missing or empty host falls back to the built-in feedback address. Otherwise only
			// one trailing slash is stripped, so "host/feedback/" becomes "host/feedback" and
			// "host//" keeps one slash.
			if(rpsFeedbackHost == null || rpsFeedbackHost.length() <= 0){
				rpsFeedbackHost = "http://feedback.example/feedback";
			} else {
				if(rpsFeedbackHost.endsWith("/")){
					rpsFeedbackHost = rpsFeedbackHost.substring(0, rpsFeedbackHost.length() - 1);
				}
			}
			
			String serverUrl = "http://feedback.example";
			// Each init resets the URLs to the built-in server, discarding any earlier override.
			initServerUrl(serverUrl);
		} catch (Exception e) {
			// Fields assigned before the failure keep their values, and unset URLs are covered by
			// the getters' fallbacks.
			TLog.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Only MalformedURLException is caught here; a null serverUrl throws NullPointerException from
	 * endsWith out of this method.
	 */
	public void initServerUrl(String serverUrl){
		try{
			String reaperServerUrl = serverUrl;
			if(reaperServerUrl.endsWith("/")){
				reaperServerUrl = reaperServerUrl.substring(0, reaperServerUrl.length() - 1);
			}
		
			// The URL is parsed before any field is written, so a malformed URL leaves the earlier
			// values intact.
			URL url = new URL(reaperServerUrl);
				
			// A base with port 8080 and a trailing slash loses the slash and gives configUrl as
			// base plus config path, messageUrl as base plus message path, the hostname as host
			// and 8080 as port.
			configUrl = new StringBuilder(reaperServerUrl).append(REAPER_SERVER_CONTEXT_CONFIGURATION).toString();
			messageUrl = new StringBuilder(reaperServerUrl).append(REAPER_SERVER_CONTEXT_MESSAGE).toString();
			
			reaperServerhost = url.getHost();
			// URL.getPort returns -1 when no port is written, and 80 is stored in that case.
			reaperServerPort = url.getPort() == -1 ? 80 : url.getPort(); 
		
			if(TLog.isTestMode()){
				TLog.i(TAG, "configUrl: " + configUrl.toString());
				TLog.i(TAG, "messageUrl: " + messageUrl.toString());
			}
		} catch (MalformedURLException e) {
			TLog.e(TAG, "initReportAndConfigurationUrl. " + e.getMessage());
		}
	}
}
