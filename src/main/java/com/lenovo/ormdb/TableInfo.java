/*
 * Reads a DbTable-annotated class by reflection and sorts its DbField fields into an optional
 * auto-increment key, other primary keys, and plain columns. It also builds a name-to-column map
 * for lookups. The constructor enforces the key rules and throws DBException when the class has no
 * table annotation, no db fields, or conflicting keys. For schema upgrades, it groups columns with
 * a version above 1 and public DbUpgradeTableMethod methods by version in mUpgrades. SqlBuilder
 * reads these arrays and the map to produce statements.
 */
package com.lenovo.ormdb;

import android.util.SparseArray;

import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;
import com.lenovo.ormdb.annotation.DbUpgradeTableMethod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

class TableInfo {
	private Class<?> mClass;
	private String mName;
	private ColumnInfo mAutoIncrementPrimaryKey;
	/**
	 * Stays null when the table has no non-auto primary keys; mOtherColumns likewise stays null
	 * when there are no plain columns.
	 */
	private ColumnInfo[] mOtherPrimaryKeys;
	private ColumnInfo[] mOtherColumns;
	/**
	 * Ordered as auto-increment key, then other primary keys, then plain columns.
	 */
	private ColumnInfo[] mAllColumns;
	/**
	 * Same order as mAllColumns but without the auto-increment key; these are the columns written
	 * on insert.
	 */
	private ColumnInfo[] mEacpkColumns;
	/**
	 * Keyed by schema version; only versions above 1 are ever stored.
	 */
	private SparseArray<TableUpgrade> mUpgrades = new SparseArray<TableUpgrade>();
	/**
	 * Keyed by Java field name and holding every mapped column, keys included; fields skipped as
	 * OTHER are absent.
	 */
	private HashMap<String, ColumnInfo> mNameAndColumnMap = new HashMap<String, ColumnInfo>();
	private int mCreateVersion;

	public TableInfo(Class<?> clazz) throws DBException {
		mClass = clazz;
		DbTable table = mClass.getAnnotation(DbTable.class);
		if (table == null) {
			throw new DBException("the class is not a db class");
		}
		this.mName = DbUtil.getTableName(mClass);
		this.mCreateVersion = table.createVersion();

		String className = clazz.getSimpleName();
		Field[] fields = DbUtil.getDbFields(clazz);
		if (fields == null || fields.length == 0) {
			throw new DBException(className + " have no db fields");
		}
		ColumnInfo autoIncrementPrimaryKey = null;
		ArrayList<ColumnInfo> primaryKeys = new ArrayList<ColumnInfo>();
		ArrayList<ColumnInfo> others = new ArrayList<ColumnInfo>();
		for (Field field : fields) {
			DbField column = field.getAnnotation(DbField.class);
			ColumnInfo info = new ColumnInfo(field, column);
			// Fields with an unsupported type are dropped entirely: they appear in no array, are
			// missing from the map, and are not made accessible.
			if (info.javaType == null || info.javaType == JavaType.OTHER) {
				continue;
			}
			mNameAndColumnMap.put(field.getName(), info);
			// At most one auto-increment key is allowed, and it must be an int or long field.
			if (column.primaryKey() == DbPrimaryKey.AUTO_INCREMENT) {
				if (autoIncrementPrimaryKey != null) {
					throw new DBException("more than one auto increment primary key:" + className);
				}
				if (!ClassUtil.isInteger(field.getType()) && !ClassUtil.isLong(field.getType())) {
					throw new DBException(
							"auto increment primary key type must be int or long:" + className);
				}
				autoIncrementPrimaryKey = info;
			} else if (column.primaryKey() == DbPrimaryKey.YES) {
				primaryKeys.add(info);
			} else {
				others.add(info);
				// Only plain columns can be upgrade columns; key columns are never added to
				// mUpgrades, whatever their version.
				if (column.version() > 1) {
					setUpgradeColumns(field, column);
				}
			}
			// Lets later reflective reads reach private fields.
			field.setAccessible(true);
		}
		// An auto-increment key cannot be combined with other primary keys.
		if (autoIncrementPrimaryKey != null && primaryKeys.size() > 0) {
			throw new DBException(
					"not only have an auto increment primary key,but some other primary keys:"
							+ className);
		}
		ArrayList<ColumnInfo> allColumns = new ArrayList<ColumnInfo>();
		ArrayList<ColumnInfo> eacpkColumns = new ArrayList<ColumnInfo>();
		if (autoIncrementPrimaryKey != null) {
			this.mAutoIncrementPrimaryKey = autoIncrementPrimaryKey;
			allColumns.add(mAutoIncrementPrimaryKey);
		}
		if (primaryKeys.size() > 0) {
			mOtherPrimaryKeys = primaryKeys.toArray(new ColumnInfo[primaryKeys.size()]);
			allColumns.addAll(primaryKeys);
			eacpkColumns.addAll(primaryKeys);
		}
		if (others.size() > 0) {
			mOtherColumns = others.toArray(new ColumnInfo[others.size()]);
			allColumns.addAll(others);
			eacpkColumns.addAll(others);
		}
		// Both lists are always non-null, so mAllColumns and mEacpkColumns are always set,
		// possibly as empty arrays.
		if (allColumns != null) {
			mAllColumns = allColumns.toArray(new ColumnInfo[allColumns.size()]);
		}
		if (eacpkColumns != null) {
			this.mEacpkColumns = eacpkColumns.toArray(new ColumnInfo[eacpkColumns.size()]);
		}
		setUpgradeMethod();
	}

	/**
	 * Columns declared with the same version share one TableUpgrade entry; the stored ColumnInfo
	 * is a new instance, not the one in the map.
	 */
	private void setUpgradeColumns(Field field, DbField column) {
		TableUpgrade tableUpgrade = this.mUpgrades.get(column.version());
		if (tableUpgrade == null) {
			tableUpgrade = new TableUpgrade();
			this.mUpgrades.put(column.version(), tableUpgrade);
		}
		if (tableUpgrade.columns == null) {
			tableUpgrade.columns = new ArrayList<ColumnInfo>();
		}
		tableUpgrade.columns.add(new ColumnInfo(field, column));
	}

	/**
	 * getMethods sees only public methods, inherited ones included. If two methods carry the same
	 * version, the later one replaces the earlier, and getMethods does not define their order.
	 */
	private void setUpgradeMethod() {
		Method[] methods = this.mClass.getMethods();
		if (methods != null && methods.length != 0) {
			for (Method method : methods) {
				DbUpgradeTableMethod upgradeTable = method
						.getAnnotation(DbUpgradeTableMethod.class);
				if (upgradeTable == null) {
					continue;
				}
				if (upgradeTable.version() > 1) {
					TableUpgrade tableUpgrade = this.mUpgrades.get(upgradeTable.version());
					if (tableUpgrade == null) {
						tableUpgrade = new TableUpgrade();
						this.mUpgrades.put(upgradeTable.version(), tableUpgrade);
					}
					tableUpgrade.upgradeMethod = method;
				}
			}
		}
	}

	public Class<?> getTableClass() {
		return this.mClass;
	}

	public String getTableName() {
		return this.mName;
	}

	public ColumnInfo getAutoIncrementPrimaryKey() {
		return this.mAutoIncrementPrimaryKey;
	}

	public ColumnInfo[] getOtherPrimaryKeys() {
		return this.mOtherPrimaryKeys;
	}

	public ColumnInfo[] getOtherColumns() {
		return this.mOtherColumns;
	}

	public ColumnInfo[] getAllColumns() {
		return this.mAllColumns;
	}

	public ColumnInfo[] getEacpkColumns() {
		return this.mEacpkColumns;
	}

	public boolean isPrimaryKeyAutoIncrement() {
		return this.mAutoIncrementPrimaryKey != null;
	}

	public SparseArray<TableUpgrade> getUpgrades() {
		return this.mUpgrades;
	}

	/**
	 * Returns null for a name that is not a mapped field.
	 */
	public ColumnInfo getColumnInfo(String name) {
		return this.mNameAndColumnMap.get(name);
	}

	public int getCreateVersion() {
		return this.mCreateVersion;
	}

	/**
	 * Either member may be null: columns when a version has only an upgrade method, and
	 * upgradeMethod when it has only new columns.
	 */
	public static class TableUpgrade {
		public ArrayList<ColumnInfo> columns;
		public Method upgradeMethod;
	}
}
