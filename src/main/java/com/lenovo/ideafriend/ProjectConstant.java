/*
 * Holds string constants for logging and the application package name.
 */
package com.lenovo.ideafriend;

public final class ProjectConstant {
	public static final String LOG_CLASS_NAME = "ProjectConstant";
	
	public static final class ComponentName{
		public static final String PACKAGE = "com.lenovo.ideafriend";
	}
}
