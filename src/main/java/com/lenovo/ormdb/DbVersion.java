/*
 * Schema version constants. Upgrades start at MIN + 1, and TABLE_CREATE evaluates to -1.
 */
package com.lenovo.ormdb;

public class DbVersion {
	public static final int MIN = 1;
	public static final int TABLE_CREATE = MIN - 2;
}
