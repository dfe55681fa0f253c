/*
 * Facade that owns an AppConfig, a DeviceConfig, an SDKConfig and a UserConfig and forwards its
 * getters to them, so callers see a single configuration object. initialize(Context) must be
 * called first. Each call rebuilds the app, device and SDK configs in that order, while the
 * UserConfig is created only once and survives re-initialisation. The getters that go through the
 * first three throw NullPointerException before initialize, whereas the user-info methods check
 * for null. initReportAndConfigurationUrl overrides the server URLs that initialize set, so it
 * must come after it and be repeated after any later initialize.
 */
package com.lenovo.RPSFeedback.sdk.config.local;

import android.content.Context;

import com.lenovo.RPSFeedback.sdk.model.local.UserInfo;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.util.Locale;

public class LocalConfigManager {

	private static final String TAG = "LocalConfigManager";
	
	private Context context;

	private AppConfig appConfig;
	
	private DeviceConfig deviceConfig;

	private SDKConfig sdkConfig;
	
	private UserConfig userConfig;
	
	/**
	 * Does nothing while no UserConfig exists.
	 */
	public void clearUserInfo(){
		if(getUserConfig() != null)
			getUserConfig().clearUserInfo();
	}

	/**
	 * Returns the context passed to initialize, or null before it.
	 */
	public Context getApplicationContext() {
		return context;
	}

	public String getApplicationToken() {
		return appConfig.getApplicationToken();
	}

	public String getBaseBandVersion() {
		return deviceConfig.getBaseBandVersion();
	}

	public String getBuildVersion() {
		return deviceConfig.getBuildVersion();
	}

	public String getChannel() {
		return appConfig.getChannel();
	}

	public String getConfigUrl() {
		return sdkConfig.getConfigUrl();
	}

	public String getCountry() {
		return deviceConfig.getCountry();
	}
	
	public String getCPUABI1(){
		return deviceConfig.getCPUABI1();
	}
	
	public String getCPUABI2(){
		return deviceConfig.getCPUABI2();
	}

	public String getDeviceId() {
		return deviceConfig.getDeviceId();
	}
	
	public String getDeviceIdType(){
		return deviceConfig.getDeviceIdType();
	}
	
	public String getDeviceModel() {
		return deviceConfig.getDeviceModel();
	}
	
	public String getDPI(){
		return deviceConfig.getDPI();
	}
	
	public String getExtraDeviceID(){
		return deviceConfig.getExtraDeviceID();
	}

	public String getIMEI() {
		return deviceConfig.getIMEI();
	}
	
	public String getIMSI(){
		return deviceConfig.getImsi();
	}

	public String getLanguage() {
		return deviceConfig.getLanguage();
	}
	
	public Locale getLocale(){
		return deviceConfig.getLocale();
	}
	
	public String getMAC() {
		return deviceConfig.getMAC();
	}

	public String getManufacture() {
		return deviceConfig.getManufacture();
	}

	public String getMessageUrl() {
		return sdkConfig.getMessageUrl();
	}

	public String getOsVersion() {
		return deviceConfig.getOsVersion();
	}
	public String getPhoneNumber(){
		return deviceConfig.getPhoneNumber();
	}
	public String getReaperServerhost() {
		return sdkConfig.getReaperServerhost();
	}

	public int getReaperServerPort() {
		return sdkConfig.getReaperServerPort();
	}

	public String getResolution() {
		return deviceConfig.getResolution();
	}

	public String getSdkVersion() {
		return sdkConfig.getSdkVersion();
	}

	public String getRpsFeedbackHost() {
		return sdkConfig.getRpsFeedbackHost();
	}
	
	public String getSN(){
		return deviceConfig.getSN();
	}

	/**
	 * Returns null until a UserConfig exists, that is before initialize or setUserInfo.
	 */
	public UserInfo getUserInfo() {
		return userConfig != null ? getUserConfig().getUserInfo() : null;
	}

	public int getVersionCode() {
		return appConfig.getVersionCode();
	}

	public String getVersionName() {
		return appConfig.getVersionName();
	}
	
	

	public void initialize(Context context){
		TLog.d(TAG, "initialize");
		this.context = context;
		appConfig = new AppConfig();
		deviceConfig = new DeviceConfig();
		sdkConfig = new SDKConfig();
		
		// SDKConfig.init runs last, and it is where TLog's test mode is set from the manifest. The
		// test-mode checks inside AppConfig.init and DeviceConfig.init therefore see whatever mode
		// TLog held before.
		appConfig.init(context);
		deviceConfig.init(context);
		sdkConfig.init(context);	
		
		// The guard keeps the user set earlier when initialize is called again.
		if(userConfig == null){
			userConfig = new UserConfig();
			userConfig.init();
		}
	}
	
	/**
	 * Recomputes the config and message URLs, host and port from serveUrl. A later initialize
	 * builds a new SDKConfig and reverts them to the built-in server.
	 */
	public void initReportAndConfigurationUrl(String serveUrl){
		sdkConfig.initServerUrl(serveUrl);
	}
	
	/**
	 * Creates the UserConfig lazily so user info can be set before initialize. A null userinfo
	 * returns false and leaves any current user in place.
	 */
	public boolean setUserInfo(UserInfo userinfo){
		
		if(getUserConfig() == null){
			userConfig = new UserConfig();
			userConfig.init();
		}
		return getUserConfig().setUserInfo(userinfo);
	}

	public UserConfig getUserConfig() {
		return userConfig;
	}
}
