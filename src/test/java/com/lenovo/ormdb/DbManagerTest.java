package com.lenovo.ormdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lenovo.lenovoim.model.bean.PhoneInfo;
import com.lenovo.lenovoim.model.bean.UserInfo;
import com.lenovo.lenovoim.model.db.DbConst;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

	private DbManager open() {
		ArrayList<Class<?>> tables = new ArrayList<Class<?>>();
		tables.add(PhoneInfo.class);
		return new DbManager(RuntimeEnvironment.getApplication(), "lenovoim.db", 17, tables);
	}

	@Test
	public void savesAndReadsBackABean() {
		DbManager db = open();
		PhoneInfo info = new PhoneInfo();
		info.name = "Li Lei";
		info.phone = "13800138000";
		info.userPhone = "13900139000";
		assertTrue(db.insert(info));

		List<PhoneInfo> rows = db.query(PhoneInfo.class,
				new DbManager.DbFieldValue[] {new DbManager.DbFieldValue(PhoneInfo.FIELD_PHONE, "13800138000")}, null);
		assertEquals(1, rows.size());
		assertEquals("Li Lei", rows.get(0).name);
		assertEquals("13900139000", rows.get(0).userPhone);

		assertTrue(db.delete(PhoneInfo.class, "phone='13800138000'"));
		assertNull(db.query(PhoneInfo.class));
	}

	@Test
	public void keepsEveryTableOfLenovoimDb() {
		DbManager db = new DbManager(RuntimeEnvironment.getApplication(), "lenovoim.db", 17, DbConst.tables);
		db.openDB();
		UserInfo user = new UserInfo();
		user.phone = "13800000001";
		user.token = "t";
		user.account = 10001;
		user.slot = 1;
		assertTrue(db.insert(user));
		List<UserInfo> users = db.query(UserInfo.class);
		assertEquals(1, users.size());
		assertEquals(10001, users.get(0).account);
		assertEquals(1, users.get(0).slot);
		for (Class<?> table : DbConst.tables) {
			assertTrue(table.getSimpleName(), table == UserInfo.class || db.query(table) == null);
		}
	}

	@Test
	public void rejectsAClassThatWasNotRegistered() {
		assertFalse(open().insert("not a table"));
	}
}
