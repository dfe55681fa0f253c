/*
 * Opens the app-private preferences file "baseinfo". Each getEditor call returns a new editor,
 * whose changes apply only after commit or apply.
 */
package com.lenovo.feedback.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtil {
    public static SharedPreferences getSharedPref(Context context){
        return context.getSharedPreferences("baseinfo", Context.MODE_PRIVATE);
    }
    public static SharedPreferences.Editor getEditor(Context context){
        return getSharedPref(context).edit();
    }
}
