/*
 * Sends two fixed analytics events through LenovoReaperApi.trackEvent. Each static method wraps
 * its single string argument in a ParamMap and reports it under the "NOSEvent" category with its
 * own action code. The three inner classes have no members.
 */
package com.lenovo.ideafriend;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class LenovoAvataCommon {
    public class LenovoAvataMessageAttachment {
    }

    public class LenovoAvataImportExport {
    }

    public class LenovoAvataSpecialFeature {
    }
    public static void specialFeatureSelect(String specialFeature){
        ParamMap paramMap = new ParamMap();
        // The value is stored at index 1 under the key "Special_feature". trackEvent gets an empty
        // label and an extra of 1, and sends nothing when background data is disabled.
        paramMap.put(1, "Special_feature", specialFeature);
        LenovoReaperApi.trackEvent("NOSEvent", "B10101", "",  1, paramMap);        
    }
    public static void contactImportExportSelect(String importExport){
        ParamMap paramMap = new ParamMap();
        paramMap.put(1, "Import_export", importExport);
        LenovoReaperApi.trackEvent("NOSEvent", "B10102", "",  1, paramMap);         
    }
}
