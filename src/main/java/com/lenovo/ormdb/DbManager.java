/*
 * Maps classes annotated with DbTable onto SQLite tables through SQLiteOpenHelper. The constructor
 * builds a TableInfo for each class. onCreate and onUpgrade turn that TableInfo into DDL through
 * SqlBuilder. Insert, delete, update and query build SQL strings from objects, DbFieldValue arrays
 * or ContentValues, then run them with execSQL or rawQuery. Each of those four operations holds
 * mSyncObject and wraps its work in doBegin, doEnd and doException, which act according to
 * CLOSE_DB: with the value set here, each call opens the database and then closes it again. Query
 * results are rebuilt row by row through DbUtil.setValue.
 */
package com.lenovo.ormdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.imsdk.util.LogUtil;
import com.lenovo.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbManager extends SQLiteOpenHelper {
	private final String TAG = DbManager.class.getSimpleName();
	
	/**
	 * Registered tables keyed by their exact class. Every CRUD method checks this map first, so an
	 * unregistered class makes the method return false or null.
	 */
	private HashMap<Class<?>, TableInfo> mClassTableMap = new HashMap<Class<?>, TableInfo>();
	/**
	 * Filled alongside mClassTableMap. A later class with the same table name replaces the earlier
	 * entry.
	 */
	private HashMap<String, TableInfo> mNameTableMap = new HashMap<String, TableInfo>();
	/**
	 * Lock for db and for every CRUD operation. Java monitors are reentrant, so isOpened can lock
	 * again while it is already held.
	 */
	private Object mSyncObject = new Object();
	
	/**
	 * True here, which makes doBegin and doEnd open and close the database around each operation.
	 * When false, the connection stays open and is only reopened after an exception.
	 */
	private boolean CLOSE_DB = true;
	
	private SQLiteDatabase db;
	
	/**
	 * The version given to the constructor; onCreate stamps it on every table it creates.
	 */
	private int mCurVersion;
	
	/**
	 * Skips classes that are null or lack DbTable. If building a TableInfo fails, the error is
	 * logged and that class is never registered.
	 */
	public DbManager(Context context, String dbName, int version, ArrayList<Class<?>> tables) {
		super(context.getApplicationContext(), dbName, null, version);
		
		mCurVersion = version;
		
		if (tables != null && tables.size() > 0) {
			for (Class<?> clazz : tables) {
				if (clazz != null && clazz.isAnnotationPresent(DbTable.class)) {
					try {
						TableInfo info = new TableInfo(clazz);
						mClassTableMap.put(clazz, info);
						
						mNameTableMap.put(info.getTableName(), info);
					} catch (DBException e) {
						LogUtil.error(TAG, "DbManager", e);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates every registered table at the current version. Each failure is logged per table,
		// so the remaining tables are still created.
		if (mClassTableMap != null && !mClassTableMap.isEmpty()) {
			Set<Map.Entry<Class<?>, TableInfo>> entrySet = mClassTableMap.entrySet();
			for (Map.Entry<Class<?>, TableInfo> entry : entrySet) {
				try {
					String sql = SqlBuilder.getCreateTableSql(entry.getValue(), mCurVersion);
					db.execSQL(sql);
				} catch (Exception e) {
					LogUtil.error(TAG, "onCreate", e);
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Walks every step from MIN + 1 up to newVersion and applies only the steps above
		// oldVersion. For example, old 2 and new 4 apply step 3 and then step 4, in that order.
		// Within a step, an exception is logged per table and the other tables go on.
		for (int version = DbVersion.MIN + 1; version <= newVersion; version++) {
			if (oldVersion < version) {
				Set<Map.Entry<Class<?>, TableInfo>> entrySet = mClassTableMap.entrySet();
				for (Map.Entry<Class<?>, TableInfo> entry : entrySet) {
					try {
						TableInfo ti = entry.getValue();
						
						// A table first created at this step gets its full create SQL, so the
						// step's upgrade entries (added columns and the upgrade method) are not
						// applied to it.
						if (ti.getCreateVersion() == version) { // create table
							String sql = SqlBuilder.getCreateTableSql(ti, version);
							db.execSQL(sql);
						} else {
							SparseArray<TableInfo.TableUpgrade> upgrades = ti.getUpgrades();
							if (upgrades != null) {
								TableInfo.TableUpgrade tu = upgrades.get(version);
								if (tu != null) {
									// handle columns
									if (tu.columns != null && tu.columns.size() > 0) {
										for (ColumnInfo info : tu.columns) {
											String sql = SqlBuilder.getAddColumnSql(ti, info);
											db.execSQL(sql);
										}
									}
									
									// handle upgrade method
									if (tu.upgradeMethod != null) {
										// Invoked with a null receiver, so the method must be
										// static, take no arguments and return the SQL text.
										String sql = (String) tu.upgradeMethod.invoke(null);
										db.execSQL(sql);
									}
								}
							}
						}
					} catch (Exception e) {
						LogUtil.error(TAG, "onUpgrade", e);
					}
				}
			}
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs. Overriding this replaces SQLiteOpenHelper's default, which throws on a
		// downgrade.
		LogUtil.log(TAG, "onDowngrade the oldVersion is "+oldVersion+
				" ,the newVersion is " + newVersion);
	}
	
	
	/**
	 * getWritableDatabase triggers onCreate or onUpgrade when they are needed. With CLOSE_DB set,
	 * this call runs that work and then closes the database straight away.
	 */
	public void openDB() {
		if(CLOSE_DB) {
			synchronized (mSyncObject) {
				_openDB();
				_closeDB();	
			}				
		} else {
			synchronized (mSyncObject) {
				_openDB();
			}
		}
	}
	
	public void closeDB() {
		synchronized (mSyncObject) {
			_closeDB();
		}
	}

	/**
	 * Callers hold mSyncObject. On failure the error is logged and db keeps its old value, which
	 * may be null.
	 */
	private void _openDB() {
		try {
			if (!isOpened()) {
				db = this.getWritableDatabase();
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "_openDB", e);
		}
	}

	/**
	 * db is set to null even when it was already closed, so isOpened and _openDB see one
	 * consistent state.
	 */
	private void _closeDB() {
		try {
			if (isOpened()) {
				close();
			}
			db = null;
		} catch (Exception e) {
			LogUtil.error(TAG, "_closeDB", e);
		}
	}

	public boolean isOpened() {
		synchronized (mSyncObject) {
			return db != null && db.isOpen();
		}
	}

	/**
	 * Reopens the database lazily, so every execSQL below is handed an open handle whenever
	 * opening succeeds.
	 */
	private SQLiteDatabase getDatabase() {
		_openDB();
		return db;
	}

	/**
	 * Matches on obj.getClass() exactly, so a subclass of a registered class is rejected. The
	 * finally block runs doEnd even on the early returns inside the try.
	 */
	public boolean insert(Object obj) {
		if (obj == null || !mClassTableMap.containsKey(obj.getClass())) {
			return false;
		}
		
		// synchronized(mSyncObject)
		synchronized (mSyncObject) {
			// doBegin
			doBegin();
			
			try {
				String sql = SqlBuilder.getInsertSql(getTableInfo(obj.getClass()), obj);
				if (TextUtils.isEmpty(sql)) {
					return false;
				}
				
				getDatabase().execSQL(sql);
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "insert", e);
				
				// doException
				doException();
			} finally {
				// doEnd
				doEnd();
			}
		}
		
		return false;
	}
	
	public boolean batchInsert(Collection<?> objs) {
		return batchInsert(objs, null);
	}
	
	/**
	 * Runs every row in one transaction. The TableInfo is taken from the first element, so all
	 * elements are treated as that class. If conflictCols is given, each object first deletes the
	 * rows whose public fields of those names match its own values. Errors in that delete are
	 * swallowed, so the insert still runs.
	 */
	public boolean batchInsert(Collection<?> objs, String[] conflictCols) {
		// synchronized(mSyncObject)
		synchronized (mSyncObject) {
			// doBegin
			doBegin();
			
			boolean has_exp = false;
			try {
				getDatabase().beginTransaction();				
				
				TableInfo ti = null;
				for (Object obj : objs) {
					if (ti == null) {
						ti = getTableInfo(obj.getClass());
					}
					
					if (ti == null) {
						// Returning here skips setTransactionSuccessful, so endTransaction in the
						// finally block rolls back every row inserted so far.
						return false;
					}
					
					// delete First then Insert
					if (conflictCols != null && conflictCols.length > 0) {
						DbFieldValue[] dfvs = new DbFieldValue[conflictCols.length];
						try {
							for (int i=0; i<conflictCols.length; i++) {
								Field field = obj.getClass().getField(conflictCols[i]);
								dfvs[i] = new DbFieldValue(conflictCols[i], field.get(obj));
							}
							
							String delSql = SqlBuilder.getDeleteSql(ti, dfvs);
							
							getDatabase().execSQL(delSql);
						} catch (Exception e) {
							// ignore
						}
					}
					
					String sql = SqlBuilder.getInsertSql(ti, obj);
					if (TextUtils.isEmpty(sql)) {
						return false;
					}
					
					getDatabase().execSQL(sql);
				}
				
				
				getDatabase().setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "batchInsert", e);
				
				has_exp = true;
			} finally {
				// Commits only if setTransactionSuccessful was reached; otherwise it rolls back.
				getDatabase().endTransaction();
				
				if (has_exp) {
					// doException
					doException();
				}
				
				// doEnd
				doEnd();
			}
		}
		
		return false;
	}
	
	public boolean delete(Class<?> clazz) {
		// Passes an empty where string to the string overload.
		return delete(clazz, "");
	}
	
	public boolean delete(Class<?> clazz, DbFieldValue[] wheres) {
		TableInfo ti = getTableInfo(clazz);
		
		String whereStr = SqlBuilder.getWhere(ti, wheres);
		
		return delete(clazz, whereStr);
	}
	
	/**
	 * convert gives null for null or empty ContentValues.
	 */
	public boolean delete(Class<?> clazz, ContentValues wheresCV) {
		DbFieldValue[] wheres = convert(wheresCV);
		return delete(clazz, wheres);
	}
	
	/**
	 * Returns true once the SQL executes, whatever the number of rows affected, since execSQL
	 * reports no count.
	 */
	public boolean delete(Class<?> clazz, String where) {
		if (!mClassTableMap.containsKey(clazz)) {
			return false;
		}
		
		// synchronized(mSyncObject)
		synchronized (mSyncObject) {
			// doBegin
			doBegin();
			
			try {
				TableInfo ti = mClassTableMap.get(clazz);
				
				String sql = SqlBuilder.getDeleteSql(ti, where);
				if (TextUtils.isEmpty(sql)) {
					return false;
				}
				
				getDatabase().execSQL(sql);
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "delete", e);
				
				// doException
				doException();
			} finally {
				// doEnd
				doEnd();
			}
		}
		
		return false;
	}
	
	public boolean update(Class<?> clazz, DbFieldValue[] updateValues, DbFieldValue[] wheres) {
		TableInfo ti = getTableInfo(clazz);
		
		String selection = SqlBuilder.getWhere(ti, wheres);
		return update(clazz, updateValues, selection);
	}
	
	public boolean update(Class<?> clazz, ContentValues updateCV, ContentValues wheresCV) {
		DbFieldValue[] updateValues = convert(updateCV);
		DbFieldValue[] wheres = convert(wheresCV);
		
		return update(clazz, updateValues, wheres);
	}
	
	/**
	 * Same structure as delete. The TableInfo comes from getTableInfo, and false means the class
	 * is unregistered, the SQL is empty or an exception occurred.
	 */
	public boolean update(Class<?> clazz, DbFieldValue[] updateValues, String where) {
		if (!mClassTableMap.containsKey(clazz)) {
			return false;
		}
		
		// synchronized(mSyncObject)
		synchronized (mSyncObject) {
			// doBegin
			doBegin();
			
			try {
				TableInfo ti = getTableInfo(clazz);
				
				String sql = SqlBuilder.getUpdateSql(ti, updateValues, where);
				if (TextUtils.isEmpty(sql)) {
					return false;
				}
				
				getDatabase().execSQL(sql);
				return true;
			} catch (Exception e) {
				LogUtil.error(TAG, "update", e);
				
				// doException
				doException();
			} finally {
				// doEnd
				doEnd();
			}
		}
		
		return false;
	}
	
	public boolean update(Class<?> clazz, ContentValues updateValuesCV, String where) {
		DbFieldValue[] dfv = convert(updateValuesCV);
		
		return update(clazz, dfv, where);
	}
	
	public <T> List<T> query(Class<T> clazz) {
		return query(clazz, "", null);
	}
	
	public <T> List<T> query(Class<T> clazz, DbFieldValue[] wheres, DbOrder[] orders) {
		TableInfo ti = getTableInfo(clazz);
		
		String where = SqlBuilder.getWhere(ti, wheres);
		
		return query(clazz, where, orders);
	}
	
	public <T> List<T> query(Class<T> clazz, ContentValues wheresCV, DbOrder[] orders) {
		DbFieldValue[] wheres = convert(wheresCV);
		
		return query(clazz, wheres, orders);
	}
	
	/**
	 * Returns null for an unregistered class, for empty SQL, or when no row is read, because the
	 * list is created only on the first row. After an exception it returns the rows collected
	 * before the failure.
	 */
	public <T> List<T> query(Class<T> clazz, String where, DbOrder[] orders) {
		if (!mClassTableMap.containsKey(clazz)) {
			return null;
		}
		
		// synchronized(mSyncObject)
		synchronized (mSyncObject) {
			Cursor cursor = null;
			// rows read before a failure are still returned
			List<T> objs = null;
			
			// doBegin
			doBegin();
			
			try {
				TableInfo ti = mClassTableMap.get(clazz);
				
				String sql = SqlBuilder.getQuerySql(ti, where, orders);
				if (TextUtils.isEmpty(sql)) {
					return null;
				}
				
				cursor = getDatabase().rawQuery(sql, null);
				
				T obj = null;
				while (cursor != null && cursor.moveToNext()) {
					// Each row needs an accessible no-argument constructor; otherwise the
					// exception ends the loop.
					obj = clazz.newInstance();
					
					// set value
					ColumnInfo[] columns = ti.getAllColumns();
					for (ColumnInfo column : columns) {
						DbUtil.setValue(obj, column.field, column.javaType, cursor);
					}
					
					if (objs == null) {
						objs = new ArrayList<T>();
					}
					
					objs.add(obj);
				}
				
				return objs;
			} catch (Exception e) {
				LogUtil.error(TAG, "query", e);
				
				// doException
				doException();
			} finally {
				// The cursor is closed before doEnd closes the database.
				if (cursor != null) {
					cursor.close();
				}
				
				// doEnd
				doEnd();
			}
			
			return objs;
		}
	}
	
	/**
	 * Entries follow the key-set order of the ContentValues, and the values stay as boxed objects.
	 */
	private DbFieldValue[] convert(ContentValues cv) {
		DbFieldValue[] dfvs = null;
		
		if (cv != null && cv.size() != 0) {
			dfvs = new DbFieldValue[cv.size()];
			Set<String> keySet = cv.keySet();
			
			int i = 0;
			for (Iterator<String> it = keySet.iterator(); it.hasNext(); i++) {
				String key = it.next();
				DbFieldValue value = new DbFieldValue(key, cv.get(key));
				
				dfvs[i] = value;
			}
		}
		
		return dfvs;
	}
	
	private TableInfo getTableInfo(Class<?> clazz) {
		TableInfo ti = mClassTableMap.get(clazz);
		return ti;
	}
	
	/**
	 * doBegin, doEnd and doException run only inside the CRUD lock. With CLOSE_DB set, open and
	 * close bracket each operation; without it, an error closes and reopens the shared connection.
	 */
	private void doBegin() {
		if(CLOSE_DB)
			_openDB();
	}
	
	private void doEnd() {
		if(CLOSE_DB)
			_closeDB();
	}
	
	private void doException() {
		if(!CLOSE_DB) {
			_closeDB();
			_openDB();
		}
	}
	
	/**
	 * A column name and value pair, used for where clauses, update values and conflict deletes.
	 */
	public static class DbFieldValue {
		public String name;
		public Object value;
		
		public DbFieldValue(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}
	
	public static class DbOrder {
		public String name;
		public boolean asc;
		
		/**
		 * Ascending by default.
		 */
		public DbOrder(String name) {
			this(name, true);
		}
		
		public DbOrder(String name, boolean asc) {
			this.name = name;
			this.asc = asc;
		}
	}
}
