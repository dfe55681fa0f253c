/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.lenovo.ideafriend.mms.android.ui;

public class ComposeMessageFragment {
}
