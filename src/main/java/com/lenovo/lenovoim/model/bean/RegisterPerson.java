/*
 * Table-mapped person record with phone, name, account and icon. RecommentFriend extends it, so
 * any field added here also appears in that subclass.
 */
package com.lenovo.lenovoim.model.bean;

import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;
import com.lenovo.ormdb.annotation.DbUpgradeTableMethod;

@DbTable(createVersion = 9)
public class RegisterPerson  {
	public static final String FIELD_PHONE = "phone";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ACCOUNT = "account";
    public static final String  FIELD_ICON = "icon";
	
	@DbField
	public String phone;
	@DbField
	public String name;
	@DbField
	public long account;
	/**
	 * Tagged with version 15, the latest of this class's fields.
	 */
	@DbField(version=15)
	public String icon;
	/**
	 * Returns a statement dropping register_person, tagged with version 8; being static, it is not
	 * overridden by RecommentFriend.
	 */
	@DbUpgradeTableMethod(version = 8)
	public static String version8UpgradeSql() {
		String sql = "DROP TABLE register_person;";
		return sql;
	}

}
