/*
 * Hands out one adapter of each of four kinds (feature, call, message, platform), matched to the
 * chipset the device reports. Each getter first returns its cached static instance if one exists.
 * Otherwise it asks identifyCurrentPlatform for the platform, builds the Qualcomm, MTK or Intel
 * implementation, stores it and returns it. The four caches are independent, so the system
 * property is read again on the first call of each getter, and after that every call returns the
 * same object.
 */
package com.lenovo.ideafriend.adapter;

import android.util.Log;

import com.lenovo.ideafriend.adapter.interfaces.CallAdapterInterface;
import com.lenovo.ideafriend.adapter.interfaces.FeatureAdapterInterface;
import com.lenovo.ideafriend.adapter.interfaces.MessageAdapterInterface;
import com.lenovo.ideafriend.adapter.interfaces.PlatformAdapterInterface;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.intel.LenovoIntelCallAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.intel.LenovoIntelFeatureAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.intel.LenovoIntelMessageAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.intel.LenovoIntelPlatformAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk.LenovoMTKCallAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk.LenovoMTKFeatureAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk.LenovoMTKMessageAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.mtk.LenovoMTKPlatformAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm.LenovoQualcommCallAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm.LenovoQualcommFeatureAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm.LenovoQualcommMessageAdapterImpl;
import com.lenovo.ideafriend.adapter.manufacturer.lenovo.qualcomm.LenovoQualcommPlatformAdapterImpl;
import com.lenovo.ideafriend.adapter.utils.AdapterConstants.Platform;
import com.lenovo.ideafriend.adapter.utils.AdapterUtils;

/**
 * Static-only entry point, so callers never pick an implementation class themselves.
 */
public class IdeafriendAdapterManager {
    public static final String TAG = IdeafriendAdapterManager.class.getSimpleName();
    /**
     * Each cache stays null until its getter's first call and keeps the created adapter for the
     * life of the process, since the fields are static and never reset.
     */
    private static FeatureAdapterInterface featureAdapterInstance = null;
    private static CallAdapterInterface callAdapterInstance = null;
    private static MessageAdapterInterface messageAdapterInstance = null;
    private static PlatformAdapterInterface platformAdapterInstance = null;

    /**
     * The private constructor blocks instances; everything goes through the static getters.
     */
    private IdeafriendAdapterManager() {
    }

    /**
     * Matches the "ro.lenovo.platform" property case-insensitively, so "MTK" or "Mtk" both give
     * MTK, and "Intel" gives INTEL. The literal is the receiver of equalsIgnoreCase, so a null
     * property gives false in every test and does not throw. Only MTK, QUALCOMM or INTEL can come
     * back, never null.
     */
    private static Platform identifyCurrentPlatform() {
        Platform platform = null;
        String platformStrg = AdapterUtils.getSystemProperty("ro.lenovo.platform");
        Log.d(TAG, "platformStrg = " + platformStrg);
        if ("mtk".equalsIgnoreCase(platformStrg)) {
            platform = Platform.MTK;
        } else if ("qualcomm".equalsIgnoreCase(platformStrg)) {
            platform = Platform.QUALCOMM;
        } else if ("intel".equalsIgnoreCase(platformStrg)) {
            platform = Platform.INTEL;
        } else {
            // Any other value, including empty or missing, falls back to QUALCOMM; for example
            // "exynos" yields the Qualcomm adapters.
            platform = Platform.QUALCOMM;
        }

        return platform;
    }

    /**
     * identifyCurrentPlatform returns only one of the three tested values, so one branch always
     * assigns and the result is a non-null adapter unless its constructor throws.
     */
    public static FeatureAdapterInterface getFeatureAdapter() {
        if (featureAdapterInstance != null) {
            return featureAdapterInstance;
        }

        Platform currentPlatform = identifyCurrentPlatform();
        if (currentPlatform == Platform.QUALCOMM) {
            featureAdapterInstance = new LenovoQualcommFeatureAdapterImpl();
        } else if (currentPlatform == Platform.MTK) {
            featureAdapterInstance = new LenovoMTKFeatureAdapterImpl();
        } else if (currentPlatform == Platform.INTEL) {
            featureAdapterInstance = new LenovoIntelFeatureAdapterImpl();
        }

        return featureAdapterInstance;
    }

    /**
     * Same cache-then-build pattern as getFeatureAdapter, producing the call adapter for the
     * detected chipset.
     */
    public static CallAdapterInterface getCallAdapter() {
        if (callAdapterInstance != null) {
            return callAdapterInstance;
        }

        Platform currentPlatform = identifyCurrentPlatform();
        if (currentPlatform == Platform.QUALCOMM) {
            callAdapterInstance = new LenovoQualcommCallAdapterImpl();
        } else if (currentPlatform == Platform.MTK) {
            callAdapterInstance = new LenovoMTKCallAdapterImpl();
        } else if (currentPlatform == Platform.INTEL) {
            callAdapterInstance = new LenovoIntelCallAdapterImpl();
        }

        return callAdapterInstance;
    }

    /**
     * Same cache-then-build pattern, producing the message adapter for the detected chipset.
     */
    public static MessageAdapterInterface getMessageAdapter() {
        if (messageAdapterInstance != null) {
            return messageAdapterInstance;
        }

        Platform currentPlatform = identifyCurrentPlatform();
        if (currentPlatform == Platform.QUALCOMM) {
            messageAdapterInstance = new LenovoQualcommMessageAdapterImpl();
        } else if (currentPlatform == Platform.MTK) {
            messageAdapterInstance = new LenovoMTKMessageAdapterImpl();
        } else if (currentPlatform == Platform.INTEL) {
            messageAdapterInstance = new LenovoIntelMessageAdapterImpl();
        }

        return messageAdapterInstance;
    }

    /**
     * Same cache-then-build pattern, producing the platform adapter for the detected chipset.
     */
    public static PlatformAdapterInterface getPlatformAdapter() {
        if (platformAdapterInstance != null) {
            return platformAdapterInstance;
        }

        Platform currentPlatform = identifyCurrentPlatform();
        if (currentPlatform == Platform.QUALCOMM) {
            platformAdapterInstance = new LenovoQualcommPlatformAdapterImpl();
        } else if (currentPlatform == Platform.MTK) {
            platformAdapterInstance = new LenovoMTKPlatformAdapterImpl();
        } else if (currentPlatform == Platform.INTEL) {
            platformAdapterInstance = new LenovoIntelPlatformAdapterImpl();
        }

        return platformAdapterInstance;
    }
}
