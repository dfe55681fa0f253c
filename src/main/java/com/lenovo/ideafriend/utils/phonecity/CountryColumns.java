/*
 * Column names for the country table, added to the _ID column inherited from BaseColumns.
 */
package com.lenovo.ideafriend.utils.phonecity;

import android.provider.BaseColumns;

public class CountryColumns implements BaseColumns {

    public static final String CODE = "CODE";
    public static final String CN_NAME = "CN_NAME";
    public static final String EN_NAME = "EN_NAME";
}
