package com.lenovo.lps.sus.core;

import java.lang.ref.WeakReference;

import android.content.Context;

import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.affair.AffairParams;
import com.lenovo.lps.sus.affair.UpdateAffair;

/**
 * The SUS engine's settings: how many affairs may run at once, the development mode, how the
 * network is checked, the activity context for SUS's own prompts, and the SDK and debug switches.
 */
public final class UpdateManager {
	/**
	 * At most two affairs at once until setMaxAffairNum changes it.
	 */
	private static int sMaxAffairNum = 2;
	private static int sDevMode = 0;
	private static int sCheckNetConnectMode = 0;
	private static boolean sMobileNetworkConfirmEnable = false;
	/**
	 * Weak, so an activity kept here can still be collected; the getter then returns null.
	 */
	private static WeakReference<Context> sCustDefActivityContext;
	private static boolean sSDKDisableFlag = false;
	private static boolean sDebugModeFlag = false;

	private UpdateManager() {
	}

	/** A number below 1 leaves the maximum as it is. */
	public static void setMaxAffairNum(int maxNum) {
		if (maxNum >= 1) {
			sMaxAffairNum = maxNum;
		}
	}

	public static int getMaxAffairNum() {
		return sMaxAffairNum;
	}

	public static void finishAllAffairs() {
		AffairDispatcher.finishAll();
	}

	public static void setDevMode(int devMode) {
		sDevMode = devMode;
	}

	public static int getDevMode() {
		return sDevMode;
	}

	public static void setCheckNetworkMode(int checkNetConnectMode, boolean mobileNetworkConfirmEnable) {
		sCheckNetConnectMode = checkNetConnectMode;
		sMobileNetworkConfirmEnable = mobileNetworkConfirmEnable;
	}

	public static int getCheckNetworkMode() {
		return sCheckNetConnectMode;
	}

	public static boolean isMobileNetworkConfirmEnable() {
		return sMobileNetworkConfirmEnable;
	}

	public static void setCustDefActivityContextEnableFlag(boolean enableFlag, Context context) {
		// Disabling, or passing a null context, clears the stored one.
		sCustDefActivityContext = enableFlag && context != null ? new WeakReference<Context>(context) : null;
	}

	public static Context getCustDefActivityContext() {
		return sCustDefActivityContext == null ? null : sCustDefActivityContext.get();
	}

	public static void setSDKDisableFlag(boolean disableFlag) {
		sSDKDisableFlag = disableFlag;
	}

	public static boolean isSDKDisabled() {
		return sSDKDisableFlag;
	}

	public static void setDebugModeFlag(boolean debugModeFlag) {
		sDebugModeFlag = debugModeFlag;
	}

	public static boolean isDebugMode() {
		return sDebugModeFlag;
	}

	/**
	 * Overwritten by each createAffair call.
	 */
	private static Context sContext;

	/** A new affair (not yet started: AffairDispatcher.startAffair runs it). */
	public static UpdateAffair createAffair(Context context, SUSListener listener, AffairParams params) {
		// The application context is preferred so an affair does not hold an activity; the given
		// context is the fallback when it is null.
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return new UpdateAffair(sContext, listener, params);
	}

	/** The application context of the last affair created, or null before any. */
	public static Context getContext() {
		return sContext;
	}
}
