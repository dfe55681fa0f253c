/*
 * Table-mapped record of the local user's identity, credentials, profile and SIM details, with
 * FIELD_ constants naming the columns. Several fields carry version tags from 13 to 17. fill
 * copies a whole record into this one field by field, so callers can refresh an existing instance
 * in place.
 */
package com.lenovo.lenovoim.model.bean;

import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;
import com.lenovo.ormdb.annotation.DbUpgradeTableMethod;

@DbTable(createVersion = 9)
public class UserInfo {
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_PASS = "pass";
	public static final String FIELD_TOKEN = "token";
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_LAST_LOGIN_TIME = "lastLoginTime";
	@Deprecated
	public static final String FIELD_SIM_ID = "simid";
	/**
	 * Despite its name, the value "imsi" matches the imsi field.
	 */
	public static final String FIELD_IMEI = "imsi";
	public static final String FIELD_SLOT = "slot";
	public static final String FIELD_ICCID = "iccid";
	public static final String FIELD_SIGNATURE = "signature";
	public static final String FIELD_ICON = "icon";
	@DbField
	public String phone;
	@DbField
	public String pass;
	@DbField
	public String token;
	@DbField
	public long account;
	@DbField
	public long lastLoginTime;
	@DbField
	public String name;
   	@DbField(version=14)
	public String signature;
	@DbField
	@Deprecated
	public String simid;
	@DbField(version=13)
	public int slot;
	@DbField
	public String imsi;
	@DbField(version=16)
	public String iccid;
	/**
	 * Version 17, the highest tag on any field shown and equal to DbConst.DB_VERSION.
	 */
	@DbField(version=17)
	public String icon;

	/**
	 * Returns a statement dropping user, tagged with version 8.
	 */
	@DbUpgradeTableMethod(version = 8)
	public static String version8UpgradeSql() {
		String sql = "DROP TABLE user;";
		return sql;
	}

	/**
	 * Overwrites all twelve instance fields with info's values; strings are shared by reference
	 * rather than copied, and a null info throws NullPointerException on the first read.
	 */
	public void fill(UserInfo info) {
		phone=info.phone;
		pass=info.pass;
		token=info.token;
        account=info.account;
		lastLoginTime=info.lastLoginTime;
		name =info.name;
		signature =info.signature;
		simid= info.simid;
		slot=info.slot;
		imsi=info.imsi;
		iccid=info.iccid;
		icon=info.icon;
	}

}
