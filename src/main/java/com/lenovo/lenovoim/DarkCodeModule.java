/*
 * Holds two independent switches: an in-memory static flag that starts true and resets to that
 * value on each process start, and a flag stored in default shared preferences that defaults to
 * false. Setting one never changes the other.
 */
package com.lenovo.lenovoim;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DarkCodeModule {

    /**
     * Not final, so setUseDarkCode can change it for the rest of the process; it is not persisted.
     */
    private static boolean USE_DARK_CODE = true;
    
    public static boolean isUseDarkCodeOpenIdeachatFeature() {
        return USE_DARK_CODE;
    }
    
    public static void setUseDarkCode(boolean useDarkCode) {
        USE_DARK_CODE = useDarkCode;
    }
    
    public static void setDarkCodeUse(Context context, boolean use){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so isDarkCodeUse sees the new value straight after this
        // returns.
        prefs.edit().putBoolean(SP_DARK_CODE_USE, use).commit(); 
    }
    
    public static boolean isDarkCodeUse(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(SP_DARK_CODE_USE, false);
    }
    
    
    private static final String SP_DARK_CODE_USE = "ideachat_dark_code";
}
