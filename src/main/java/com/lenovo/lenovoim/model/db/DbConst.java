/*
 * Central database settings: the file name, the schema version and the list of table-mapped bean
 * classes. The bean classes each declare create and field versions that this version number sits
 * alongside.
 */
package com.lenovo.lenovoim.model.db;

import com.lenovo.lenovoim.model.bean.IMMediaInfo;
import com.lenovo.lenovoim.model.bean.LenovoimSettings;
import com.lenovo.lenovoim.model.bean.PhoneInfo;
import com.lenovo.lenovoim.model.bean.RecommentFriend;
import com.lenovo.lenovoim.model.bean.RegisterPerson;
import com.lenovo.lenovoim.model.bean.UserInfo;

import java.util.ArrayList;

public class DbConst {
	public static final String DB_NAME = "lenovoim.db";
	/**
	 * Equals 17, the highest version tagged on any field shown (UserInfo.icon).
	 */
	public static final int DB_VERSION = 17;


	/**
	 * Filled once in the static block with six classes; the list is public and mutable, so code
	 * elsewhere could add to it.
	 */
	public static ArrayList<Class<?>> tables = new ArrayList<Class<?>>();
	static {
		tables.add(UserInfo.class);
		tables.add(RegisterPerson.class);
		tables.add(IMMediaInfo.class);
		tables.add(PhoneInfo.class);
		tables.add(LenovoimSettings.class);
		tables.add(RecommentFriend.class);
	}

	/**
	 * Private, so the class is never instantiated.
	 */
	private DbConst() {
		
	}

}
