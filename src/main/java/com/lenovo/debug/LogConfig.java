/*
 * Static logging switches: AUTO can change at runtime through SetIdeafriendAuotLog and gates
 * ProjectLog's level helpers, while the remaining flags are compile-time constants.
 */
package com.lenovo.debug;

public class LogConfig {
    /**
     * Global switch for the logging helpers in ProjectLog.
     */
    public static boolean AUTO = true;
    
    public static final boolean NEVER = false;
    public static final boolean CALL_STACK = NEVER;
    public static final boolean ALWAYS = true;
    public static final boolean DUMP_HEAP_HPROF = ALWAYS;
    
    public static void SetIdeafriendAuotLog(boolean isAuto) {
    	LogConfig.AUTO = isAuto;
    }
}
