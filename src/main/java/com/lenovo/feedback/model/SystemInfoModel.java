/*
 * Reads the device's internal software version, first from the comma-separated /etc/version.conf
 * file. When that gives nothing, it reads the MTK_INTERNAL_VER_KEY system property with an empty
 * default.
 */
package com.lenovo.feedback.model;

import android.text.TextUtils;

import com.lenovo.feedback.util.LogUtil;
import com.lenovo.lenovoabout.update.base.SystemProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

public class SystemInfoModel {
	public static final String VER_INFO_PATH = "/etc/version.conf";
	public static final String QUAL_INTERNAL_VER_KEY = "internal_framework";
	public static final String MTK_INTERNAL_VER_KEY = "ro.product.sw.internal.version";

	public String getInternalVer() {
		String ver = null;
		// Any read or parse failure is only logged, so it ends in the system-property fallback.
		try {
			ver = getQualcommInternalVer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(ver)) {
			ver = SystemProperties.get(MTK_INTERNAL_VER_KEY, "");
			LogUtil.log(getClass(),"getMtkInternalVer!!!");
		}
		return ver;
	}
	private String getQualcommInternalVer() throws Exception {
		LogUtil.log(getClass(),"getQualcommInternalVer()");
         BufferedReader br = null;
         HashMap<String, String> versionConf = new HashMap<String, String>();
         FileReader localFileReader = new FileReader(VER_INFO_PATH);
         try {
             br = new BufferedReader(localFileReader);
             String str;
             while ((str = br.readLine()) != null) {
                 if (str.length() > 0) {
                     // Each non-empty line must hold key,value: a line with no comma makes index 1
                     // throw, and text after a second comma is dropped.
                     String[] arrayOfString = str.split(",");
                     versionConf.put(arrayOfString[0], arrayOfString[1]);
                 }
             }
        } finally {

            if (localFileReader != null) {
     				localFileReader.close();
            }
            if (br != null) {
    				br.close();
            }
        }
        // Null when the file lacks the internal_framework key.
        return versionConf.get(QUAL_INTERNAL_VER_KEY);
	}
	
}
