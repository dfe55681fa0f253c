package com.lenovo.imsdk.gconst;

/**
 * SDK配置
 */
public class SDKConfig {
    //测试开关，发行时必须置为false
    public static boolean useTestCode = false;
}
