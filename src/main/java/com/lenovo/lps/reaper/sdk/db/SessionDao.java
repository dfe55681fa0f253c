/*
 * Maps Session objects to the SESSION table for greenDAO. createTable builds the six columns.
 * bindValues writes an entity's fields into a prepared statement by position, readKey and
 * readEntity read a cursor row back, and updateKeyAfterInsert copies the new row id into the
 * entity. The bind positions 1 to 6, the cursor offsets 0 to 5 and the Properties ordinals
 * describe the same column order, so a column change must update all three together.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO's DAO for the reaper SDK's SESSION table (one Session row: see
 * EventDao.addSessionVisits).
 */
public class SessionDao extends AbstractDao<Session, Long> {
	public static final String TABLENAME = "SESSION";

	/** The columns, as greenDAO reads them from the DAO class. */
	public static class Properties {
		/**
		 * Ordinal 0 and the primary key, in column _id. As an INTEGER PRIMARY KEY it is SQLite's
		 * rowid, so inserting with a null id lets the database choose one.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property SessionId = new Property(1, Integer.class, "sessionId", false, "SESSION_ID");
		public final static Property FirstView = new Property(2, Long.class, "firstView", false, "FIRST_VIEW");
		public final static Property PreviousView = new Property(3, Long.class, "previousView", false, "PREVIOUS_VIEW");
		public final static Property CurrentView = new Property(4, Long.class, "currentView", false, "CURRENT_VIEW");
		public final static Property Visits = new Property(5, Integer.class, "visits", false, "VISITS");
	}

	public SessionDao(DaoConfig config) {
		super(config);
	}

	public SessionDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS 'SESSION' (...),
		// which does nothing on an existing table. Without it, SQLite raises an error if the table
		// is already there.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'_id' INTEGER PRIMARY KEY ,"
				+ "'SESSION_ID' INTEGER,"
				+ "'FIRST_VIEW' INTEGER,"
				+ "'PREVIOUS_VIEW' INTEGER,"
				+ "'CURRENT_VIEW' INTEGER,"
				+ "'VISITS' INTEGER"
				+ ");");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Session entity) {
		// The statement is cleared first because a null field below is skipped, not bound. Without
		// the clear, a reused statement would keep the previous entity's value in that slot
		// instead of NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// Bind indexes are 1-based, one above the Properties ordinal: id goes to 1 and visits
			// to 6.
			stmt.bindLong(1, id);
		}
		Integer sessionId = entity.getSessionId();
		if (sessionId != null) {
			stmt.bindLong(2, sessionId);
		}
		Long firstView = entity.getFirstView();
		if (firstView != null) {
			stmt.bindLong(3, firstView);
		}
		Long previousView = entity.getPreviousView();
		if (previousView != null) {
			stmt.bindLong(4, previousView);
		}
		Long currentView = entity.getCurrentView();
		if (currentView != null) {
			stmt.bindLong(5, currentView);
		}
		Integer visits = entity.getVisits();
		if (visits != null) {
			stmt.bindLong(6, visits);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor, so the key sits at offset +
		// 0. A NULL column gives null rather than 0.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Session readEntity(Cursor cursor, int offset) {
		Session entity = new Session();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Session entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		// Each column is checked with isNull before getInt or getLong, because those getters do
		// not report NULL. Without the check, a missing count could be read back as a number.
		entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setFirstView(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
		entity.setPreviousView(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
		entity.setCurrentView(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
		entity.setVisits(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
	}

	@Override
	protected Long updateKeyAfterInsert(Session entity, long rowId) {
		// rowId is the id SQLite assigned on insert. Storing it in the entity makes later updates
		// and deletes by key reach that row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Session entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
