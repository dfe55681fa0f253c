/*
 * Holds one public, mutable static project string that other code reads.
 */
package com.lenovo.appfeature;

public class LenovoAppFeature {
	
	public static String mProject = "S750";

}
