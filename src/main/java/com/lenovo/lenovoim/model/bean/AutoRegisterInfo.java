/*
 * Mutable holder of a title string and a summary string.
 */
package com.lenovo.lenovoim.model.bean;

public class AutoRegisterInfo {

	public String title;
	
	public String summary;
}
