/*
 * Table-mapped record pairing a name with a phone number, plus a userPhone column tagged with a
 * later version than the table's createVersion of 9.
 */
package com.lenovo.lenovoim.model.bean;

import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;
import com.lenovo.ormdb.annotation.DbUpgradeTableMethod;

@DbTable(createVersion = 9)
public class PhoneInfo {
	public static final String FIELD_NAME = "name";
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_USER_PHONE = "userPhone";
	@DbField
	public String name;
	@DbField
	public String phone;
	/**
	 * Tagged with version 13, later than the rest of the table.
	 */
	@DbField(version=13)
	public String userPhone;

	/**
	 * Returns a statement dropping phone_sync, tagged with version 8.
	 */
	@DbUpgradeTableMethod(version = 8)
	public static String version8UpgradeSql() {
		String sql = "DROP TABLE phone_sync;";
		return sql;
	}

}
