/*
 * Holds one public mutable static switch that starts false and can be changed at runtime.
 */
package com.lenovo.lenovoim;

public class LenovoimConfig {

    /**
     * true 默认使用测试环境打开
     */
    public static boolean useTestCode = false;
}
