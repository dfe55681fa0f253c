/*
 * Gathers a snapshot of the device for reporting: screen size and density, IMSI and line number
 * from telephony, identifiers from DeviceIdentify, locale, build and hardware strings, IMEIs,
 * serial and baseband version. init(Context) fills the fields and the getters only return them, so
 * reading them before init yields null. The last step of init turns null string fields into "" and
 * passes the rest through StringUtil. extraDeviceId, deviceIdType, locale and phoneNumber are not
 * normalised. In test mode a summary of selected fields is logged.
 */
package com.lenovo.RPSFeedback.sdk.config.local;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lenovo.RPSFeedback.sdk.util.PlusUtil.DeviceIdentify;
import com.lenovo.RPSFeedback.sdk.util.StringUtil;
import com.lenovo.RPSFeedback.sdk.util.TLog;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceConfig {
	
	private static final String TAG = "DeviceConfig";
	private String extraDeviceId;
	private String assignedDeviceId;
	private String osVersion;				//OS release version
	private Locale locale;					//Locale.getDefault()
	private String country;					//Locale.getDefault().getCountry().toLowerCase()
	private String language;		
	private String deviceModel;
	private String manufacture;
	/**
	 * Formatted as height, "x", width, for example "1920x1080" for a portrait screen 1080 pixels
	 * wide.
	 */
	private String resolution;
	private String deviceId;
	private String deviceIdType; 
	private String baseBandVersion;
	private String buildVersion;
	private String mac;				//mac address
	/**
	 * After init this holds both slot IMEIs joined by a comma when the device reports two
	 * different non-empty ones.
	 */
	private String imei;			//device IMEI
	private String sn;
	private String cpu_abi1;
	private String cpu_abi2;
	/**
	 * densityDpi as a decimal string, such as "480".
	 */
	private String dpi;
	
	private String imsi ;		
	/**
	 * Becomes "0" when telephony reports no line number, and stays null if the telephony lookup
	 * throws.
	 */
	private String phoneNumber ;	
	
	public String getAssignedDeviceId() {
		return assignedDeviceId;
	}
	public String getBaseBandVersion() {
		return baseBandVersion;
	}
	public String getBuildVersion() {
		return buildVersion;
	}
	public String getCountry() {
		return country;
	}
	
	public String getCPUABI1(){
		return cpu_abi1;
	}
	
	public String getCPUABI2(){
		return cpu_abi2;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getDeviceIdType(){
		return deviceIdType;
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}
	
	public String getDPI(){
		return dpi;
	}

	public String getExtraDeviceID() {
		return extraDeviceId;
	}

	public String getIMEI() {
		return imei;
	}
	public String getImsi() {
		return imsi;
	}

	
	public String getLanguage() {
		return language;
	}
	public Locale getLocale() {
		return locale;
	}
	public String getMAC() {
		return mac;
	}
	public String getManufacture() {
		return manufacture;
	}
	public String getOsVersion() {
		return osVersion;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getResolution() {
		return resolution;
	}
	
	public String getSN(){
		return sn;
	}
	
	/**
	 * Call this before any getter. replaceInvalidCharacter is called only after every field below
	 * is assigned, so a field assigned after that call would not be normalised.
	 */
	@TargetApi(17)
	@SuppressWarnings("deprecation")
	public void init(Context context){
		
		// Get resolution, DPI
		WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// These values come from getMetrics and are replaced below on API 17 and later.
		int width  = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		
		// getRealSize exists from API 17 and reports the full display size instead of the area
		// left after system decorations.
		if(Build.VERSION.SDK_INT > 16){
			Point pt = new Point();
			display.getRealSize(pt);
			width  = pt.x;
			height = pt.y;
		}
		
		// Height comes first, so a display rotated to landscape reports the pair in the other
		// order.
		resolution = new StringBuilder(String.valueOf(height))
					.append("x")
					.append(String.valueOf(width))
					.toString();
		// Density always comes from getMetrics, even when the size came from getRealSize.
		dpi = String.valueOf(displayMetrics.densityDpi);


		//	設定手機 Phone Number
		try{
			// Any exception, such as a SecurityException when phone-state permission is missing,
			// is logged and leaves imsi and phoneNumber null; imsi later becomes "", phoneNumber
			// does not.
			TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = mTelephonyManager.getSubscriberId();
			phoneNumber = mTelephonyManager.getLine1Number();
			if(phoneNumber == null)
				phoneNumber = "0";		
		} catch(Exception e){
			TLog.e(TAG, e.getMessage());
		}
		
		// Device identifiers
		DeviceIdentify.init(context);  
        // DeviceIdentify is initialised with the context just above, before these getters read
        // from it.
        deviceIdType = DeviceIdentify.getDeviceIdType();
        deviceId     = DeviceIdentify.getDeviceID();
        extraDeviceId= DeviceIdentify.getExtraDeviceID();
		
		// 設定 OsVersion, Locale, deviceModel, Manufacture
		locale= Locale.getDefault();
		// Both values are lower-cased using the default locale's rules; a null country becomes ""
		// and a null language becomes "en".
		country = Locale.getDefault().getCountry()==null ? "" :Locale.getDefault().getCountry().toLowerCase(locale);
		language= Locale.getDefault().getLanguage()==null ? "en" :Locale.getDefault().getLanguage().toLowerCase(locale);
		osVersion = Build.VERSION.RELEASE;
		deviceModel = Build.MODEL;
		manufacture = Build.MANUFACTURER;
		mac = DeviceIdentify.getMAC();

		imei = DeviceIdentify.getIMEI(context);
		// Slot index 1 gives the second IMEI. For example "A" and "B" give "A,B". If either is
		// null or empty, or both are equal, imei keeps what the first lookup returned.
		String imei2 = DeviceIdentify.getIMEI(context, 1);
		if(imei != null 
				&& imei.length() > 0
				&& imei2 != null 
				&& imei2.length() > 0
				&& !imei.equals(imei2)){
			imei = new StringBuilder(imei).append(",").append(imei2).toString();
		}
		
		sn = DeviceIdentify.getSN();
		
		//  Get baseband version
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
			// getRadioVersion is null on a device without baseband; replaceInvalidCharacter makes it "".
			baseBandVersion = Build.getRadioVersion();
        } else {
			try {
				Class<?> sysClass = Class.forName ("android.os.SystemProperties");
				
				Object sysObj = sysClass.newInstance ();
				Method getIntMethod = sysClass.getMethod ("get", String.class, String.class);
				Object rv = getIntMethod.invoke(sysObj, "gsm.version.baseband", "unknown");
				baseBandVersion = rv.toString();
				
			} catch (Exception e) {
				// On a reflection failure baseBandVersion stays null and is normalised to ""
				// below.
				TLog.e(TAG, "getRadioVersion fail");
			} 
        }
		
        buildVersion = Build.VERSION.INCREMENTAL;
        
        cpu_abi1 = Build.CPU_ABI;
        cpu_abi2 = Build.CPU_ABI2;
        
        // Must stay after every assignment above so that the logging and getters see "" instead of
        // null.
        replaceInvalidCharacter();
        
		// Logged only in test mode, and the line includes imsi.
		if(TLog.isTestMode()){
			TLog.i(TAG, new StringBuilder()	.append(deviceIdType)		.append("; ")
											.append(deviceId)			.append("; ")
											.append(resolution)			.append("; ")
											.append(osVersion)			.append("; ")
											.append(locale)				.append("; ")
											.append(country)			.append("; ")
											.append(language)			.append("; ")
											.append(deviceModel)		.append("; ")
											.append(manufacture)		.append(";")
											.append(dpi)				.append(";")
											.append(imsi)
											.toString());
		}
	}
	
	/**
	 * Normalises sixteen string fields: null becomes "", and any other value goes through
	 * StringUtil.replaceInvalidCharacter.
	 */
	private void replaceInvalidCharacter(){
		osVersion 		= osVersion 		== null ? "" : StringUtil.replaceInvalidCharacter(osVersion);
		deviceModel		= deviceModel 		== null ? "" : StringUtil.replaceInvalidCharacter(deviceModel);
		manufacture 	= manufacture 		== null ? "" : StringUtil.replaceInvalidCharacter(manufacture);	
		resolution		= resolution 		== null ? "" : StringUtil.replaceInvalidCharacter(resolution);
		language		= language 			== null ? "" : StringUtil.replaceInvalidCharacter(language);
		country			= country 			== null ? "" : StringUtil.replaceInvalidCharacter(country);
		deviceId		= deviceId 			== null ? "" : StringUtil.replaceInvalidCharacter(deviceId);
		baseBandVersion	= baseBandVersion 	== null ? "" : StringUtil.replaceInvalidCharacter(baseBandVersion);
		buildVersion	= buildVersion 		== null ? "" : StringUtil.replaceInvalidCharacter(buildVersion);
		mac 			= mac 				== null ? "" : StringUtil.replaceInvalidCharacter(mac);
		imei 			= imei 				== null ? "" : StringUtil.replaceInvalidCharacter(imei);
		imsi 			= imsi 				== null ? "" : StringUtil.replaceInvalidCharacter(imsi);
		sn 				= sn 				== null ? "" : StringUtil.replaceInvalidCharacter(sn);
		cpu_abi1 		= cpu_abi1 		 	== null ? "" : StringUtil.replaceInvalidCharacter(cpu_abi1);
		cpu_abi2 		= cpu_abi2 		 	== null ? "" : StringUtil.replaceInvalidCharacter(cpu_abi2);
		dpi 			= dpi 		 		== null ? "" : StringUtil.replaceInvalidCharacter(dpi);
	}
	

}
