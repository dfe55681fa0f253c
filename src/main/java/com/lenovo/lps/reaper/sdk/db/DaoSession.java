package com.lenovo.lps.reaper.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * The greenDAO session over the reaper SDK's database, which the SDK's DAOs (EventDao) belong to.
 */
public class DaoSession extends AbstractDaoSession {

	/**
	 * The session holds no DAOs of its own. SessionDao instances built with it keep it as their
	 * session.
	 */
	public DaoSession(SQLiteDatabase db) {
		super(db);
	}
}
