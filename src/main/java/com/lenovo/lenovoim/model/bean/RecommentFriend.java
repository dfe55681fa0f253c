/*
 * Table-mapped subclass of RegisterPerson that inherits phone, name, account and icon and adds an
 * integer correlation, with createVersion 12.
 */
package com.lenovo.lenovoim.model.bean;

import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;

@DbTable(createVersion=12)
public class RecommentFriend extends RegisterPerson{
	@DbField
	public int correlation;
}
