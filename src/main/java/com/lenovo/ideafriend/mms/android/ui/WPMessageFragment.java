/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.lenovo.ideafriend.mms.android.ui;

public class WPMessageFragment {}
