/*
 * Declares a class with no members; its lint suppressions for locale and date formats apply to no
 * code.
 */
package com.lenovo.imclientlib.common.util;

import android.annotation.SuppressLint;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class DateUtil {


}
