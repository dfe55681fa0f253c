/*
 * Declares a class with no fields or methods, so it carries no behavior.
 */
package com.lenovo.imclientlib.common.util;

public class DevUtil {

}
