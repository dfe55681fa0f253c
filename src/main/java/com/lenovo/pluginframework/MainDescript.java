/*
 * Adds nothing to GenDescript, so its three ids start at zero.
 */
package com.lenovo.pluginframework;

public class MainDescript extends GenDescript {


	public MainDescript(){

	}
}
