/*
 * Declares a public class in this package that has no fields or methods.
 */
package com.lenovo.ideafriend.autorecord;

public class AutoRecordContacts {
}
