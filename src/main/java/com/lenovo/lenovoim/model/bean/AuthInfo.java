/*
 * Mutable pair of an integer SIM id and an auth number string.
 */
package com.lenovo.lenovoim.model.bean;

public class AuthInfo {
	public int simId;
	public String authNum;
}
