/*
 * Primary-key modes: auto-increment, plain key, or none.
 */
package com.lenovo.ormdb;

public enum DbPrimaryKey {
	AUTO_INCREMENT,
	YES,
	NO;
}
