/*
 * Builds SQLite statement text from the column metadata that a TableInfo holds. The metadata
 * covers CREATE, DROP and ALTER for schema work and INSERT, DELETE, UPDATE and SELECT for data.
 * Most builders render values as inline literals through DbUtil.getValue. getInsertPair instead
 * returns a statement with ? placeholders plus the unquoted values to bind. Each overload that
 * takes DbFieldValue[] turns the array into an AND-joined condition with getWhere, then delegates
 * to the overload that takes a where string. Every public builder that checks for a null TableInfo
 * returns null for one.
 */
package com.lenovo.ormdb;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

class SqlBuilder {
	/**
	 * Writes the auto-increment key first, then the non-key columns allowed at this version, then
	 * the other primary keys. For version 3, a column marked 2 or -1 is included, while one marked
	 * 4 or 0 is left out.
	 */
	public static String getCreateTableSql(TableInfo tableInfo, int version) {
		if (tableInfo == null) {
			return null;
		}
		ColumnInfo[] pKeys = tableInfo.getOtherPrimaryKeys();
		ColumnInfo[] fields = tableInfo.getOtherColumns();
		ColumnInfo autoKey = tableInfo.getAutoIncrementPrimaryKey();
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(tableInfo.getTableName());
		sb.append("(");
		if (autoKey != null) {
			sb.append(autoKey.field.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
					.append(",");
		}
		if (fields != null && fields.length > 0) {
			for (ColumnInfo info : fields) {
				if ((info.column.version() >= 1) && (info.column.version() <= version)
						|| (info.column.version() == -1)) {
					sb.append(getAddColumn(info)).append(",");
				}
			}

		}
		if (pKeys != null && pKeys.length > 0) {
			// A single key gets an inline PRIMARY KEY; several keys get a table-level constraint,
			// e.g. keys a and b give "a T,b T,PRIMARY KEY(a,b),".
			boolean hasOnePK = pKeys.length == 1;
			for (ColumnInfo pkey : pKeys) {
				sb.append(pkey.field.getName()).append(" ")
						.append(DbUtil.getType(pkey.column, pkey.javaType));
				if (hasOnePK) {
					sb.append(" PRIMARY KEY");
				}
				sb.append(",");
			}
			if (!hasOnePK) {
				sb.append("PRIMARY KEY(");
				int i = 0;
				for (ColumnInfo pkey : pKeys) {
					sb.append(pkey.field.getName());
					if (i++ < pKeys.length - 1) {
						sb.append(",");
					}
				}
				sb.append(")").append(",");
			}
		}
		// Drops the comma left after the last definition; this assumes at least one column was
		// written.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(");");
		return sb.toString();
	}

	public static String getDropTableSql(TableInfo tableInfo) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE ");
		sb.append(tableInfo.getTableName()).append(";");
		return sb.toString();
	}

	public static String getAddColumnSql(TableInfo tableInfo, ColumnInfo columnInfo) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("ALTER ");
		sb.append("TABLE ").append(tableInfo.getTableName()).append(" ").append("ADD ");
		sb.append(getAddColumn(columnInfo)).append(";");
		return sb.toString();
	}

	public static Pair<String, Object[]> getInsertPair(TableInfo tableInfo, Object entity)
			throws DBException {
		if (tableInfo == null) {
			return null;
		}
		// These columns leave out the auto-increment key, so the database assigns its value.
		ColumnInfo[] columns = tableInfo.getEacpkColumns();
		StringBuilder sb = new StringBuilder();
		// pair.first ends inside the VALUES list, e.g. "(a,b) VALUES (?,?", and the ");" appended
		// below closes it.
		Pair<String, Object[]> pair = getInsertPropertiesAndValues(entity, columns);
		sb.append("INSERT ");
		sb.append("INTO ");
		sb.append(tableInfo.getTableName()).append(" ");
		sb.append(pair.first).append(");");
		return new Pair<String, Object[]>(sb.toString(), pair.second);
	}

	public static String getInsertSql(TableInfo tableInfo, Object entity) throws DBException {
		if (tableInfo == null) {
			return null;
		}
		ColumnInfo[] columns = tableInfo.getEacpkColumns();
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT ");
		sb.append("INTO ");
		sb.append(tableInfo.getTableName()).append(" ");
		// Unlike getInsertPair, the values are inlined as literal text rather than bound.
		sb.append(getInsert(entity, columns)).append(";");
		return sb.toString();
	}

	public static String getDeleteSql(TableInfo tableInfo, String where) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE ");
		sb.append("FROM ").append(tableInfo.getTableName());
		// A null or empty condition produces no WHERE clause, so the statement applies to every
		// row.
		if (!TextUtils.isEmpty(where)) {
			sb.append(" WHERE ").append(where);
		}
		sb.append(";");
		return sb.toString();
	}

	public static String getDeleteSql(TableInfo tableInfo, DbManager.DbFieldValue[] where) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// getWhere returns null for a null or empty array; the result then stays empty, and the
		// delegate emits no WHERE clause.
		String s = getWhere(tableInfo, where);
		if (!TextUtils.isEmpty(s)) {
			sb.append(s);
		}
		return getDeleteSql(tableInfo, sb.toString());
	}

	public static String getUpdateSql(TableInfo tableInfo, DbManager.DbFieldValue[] update,
			String where) {
		// With nothing to SET there is no valid UPDATE, so null is returned instead of SQL.
		if (tableInfo == null || update == null || update.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append(tableInfo.getTableName());
		sb.append(" SET ").append(getUpdateValues(tableInfo, update));
		if (!TextUtils.isEmpty(where)) {
			sb.append(" WHERE ").append(where);
		}
		sb.append(";");
		return sb.toString();
	}

	public static String getUpdateSql(TableInfo tableInfo, DbManager.DbFieldValue[] update,
			DbManager.DbFieldValue[] where) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		// As with delete, an empty or null where array yields an UPDATE of every row.
		String s = getWhere(tableInfo, where);
		if (!TextUtils.isEmpty(s)) {
			sb.append(s);
		}
		return getUpdateSql(tableInfo, update, sb.toString());
	}

	public static String getQuerySql(TableInfo tableInfo, String where,
			DbManager.DbOrder[] orders) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append("* ");
		sb.append("FROM ");
		sb.append(tableInfo.getTableName());
		if (!TextUtils.isEmpty(where)) {
			sb.append(" WHERE ").append(where);
		}
		// getOrder returns null when there are no orders, which leaves out ORDER BY.
		String o = getOrder(orders);
		if (!TextUtils.isEmpty(o)) {
			sb.append(" ORDER BY " + o);
		}
		sb.append(";");
		return sb.toString();
	}

	public static String getQuerySql(TableInfo tableInfo, DbManager.DbFieldValue[] where,
			DbManager.DbOrder[] orders) {
		if (tableInfo == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		String s = getWhere(tableInfo, where);
		if (!TextUtils.isEmpty(s)) {
			sb.append(s);
		}
		return getQuerySql(tableInfo, sb.toString(), orders);
	}

	/**
	 * DEFAULT is written only when a non-empty default is declared, and NOT NULL is written only
	 * inside that branch, so a notNull column without a default gets no constraint.
	 */
	public static String getAddColumn(ColumnInfo info) {
		StringBuilder sb = new StringBuilder();
		sb.append(info.field.getName()).append(" ")
				.append(DbUtil.getType(info.column, info.javaType));
		String dv = info.column.defauleValue();
		if (!TextUtils.isEmpty(dv)) {
			sb.append(" DEFAULT " + DbUtil.getDefaultValue(info.javaType, dv));
			if (info.column.notNull()) {
				sb.append(" NOT NULL");
			}
		}
		return sb.toString();
	}

	/**
	 * Only columns whose value is non-null are named, and count keeps the placeholders equal to
	 * the bound values. For example, values "5", null and "'it''s'" give "(a,c) VALUES (?,?" with
	 * {"5","it's"}. At least one non-null value is assumed, because the trailing-comma removals
	 * would otherwise strip the parentheses.
	 */
	public static Pair<String, Object[]> getInsertPropertiesAndValues(Object entity,
			ColumnInfo[] columns) throws DBException {
		int count = 0;
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		String value;
		for (ColumnInfo col : columns) {
			try {
				value = DbUtil.getValue(entity, col.field, col.javaType);
			} catch (Exception e) {
				throw new DBException(e);
			}
			if (value != null) {
				count++;
				sb.append(col.field.getName());
				sb.append(",");
				// DbUtil.getValue yields SQL literal text, so quoting is removed before the value
				// is bound as a plain argument.
				values.add(unquote(value));
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(") ");
		sb.append("VALUES (");
		for (int i = 0; i < count; i++) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length() - 1);
		return new Pair<String, Object[]>(sb.toString(), values.toArray(new Object[count]));
	}

	/**
	 * Turns a quoted literal back into raw text, e.g. "'it''s'" becomes "it's"; a value shorter
	 * than two characters or not wrapped in quotes is returned unchanged.
	 */
	private static String unquote(String value) {
		if (value != null && value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			return value.substring(1, value.length() - 1).replace("''", "'");
		}
		return value;
	}

	/**
	 * Skips empty values as well as null ones, unlike getInsertPropertiesAndValues, which keeps
	 * empty strings. At least one non-empty value is assumed, or the trailing-character deletes
	 * remove the "(" or fail on the empty values buffer.
	 */
	public static String getInsert(Object entity, ColumnInfo[] columns) throws DBException {
		StringBuilder sb = new StringBuilder();
		StringBuilder values = new StringBuilder();
		sb.append("(");
		String value;
		for (ColumnInfo col : columns) {
			try {
				value = DbUtil.getValue(entity, col.field, col.javaType);
			} catch (Exception e) {
				throw new DBException(e);
			}
			if (!TextUtils.isEmpty(value)) {
				sb.append(col.field.getName()).append(",");
				values.append(value).append(",");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		values.deleteCharAt(values.length() - 1);
		sb.append(") ");
		sb.append("VALUES (").append(values).append(")");
		return sb.toString();
	}

	/**
	 * Each name must match a mapped field; otherwise getColumnInfo returns null and reading
	 * javaType throws NullPointerException. For example, {name="x", age=3} gives "name='x',age=3"
	 * when getValue quotes strings.
	 */
	public static String getUpdateValues(TableInfo tableInfo, DbManager.DbFieldValue[] fvs) {
		StringBuilder sb = new StringBuilder();
		for (DbManager.DbFieldValue fv : fvs) {
			ColumnInfo info = tableInfo.getColumnInfo(fv.name);
			sb.append(fv.name + "=" + DbUtil.getValue(info.javaType, fv.value)).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Same rendering as the array form, in the key order of the ContentValues; every key must name
	 * a mapped field.
	 */
	public static String getUpdateValues(TableInfo tableInfo, ContentValues cv) {
		StringBuilder sb = new StringBuilder();
		for (String key : cv.keySet()) {
			ColumnInfo info = tableInfo.getColumnInfo(key);
			sb.append(key + "=" + DbUtil.getValue(info.javaType, cv.get(key))).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Joins equality tests with " AND ", and the five-character delete removes the last separator;
	 * for example, a=1 and b='x' give "a=1 AND b='x'".
	 */
	public static String getWhere(TableInfo tableInfo, DbManager.DbFieldValue[] fvs) {
		if (tableInfo == null || fvs == null || fvs.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (DbManager.DbFieldValue fv : fvs) {
			ColumnInfo info = tableInfo.getColumnInfo(fv.name);
			sb.append(fv.name + "=" + DbUtil.getValue(info.javaType, fv.value)).append(" AND ");
		}
		sb.delete(sb.length() - 5, sb.length());
		return sb.toString();
	}

	/**
	 * Applies the same AND-joined rendering to ContentValues keys, each of which must name a
	 * mapped field.
	 */
	public static String getWhere(TableInfo tableInfo, ContentValues cv) {
		if (tableInfo == null || cv == null || cv.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : cv.keySet()) {
			ColumnInfo info = tableInfo.getColumnInfo(key);
			sb.append(key + "=" + DbUtil.getValue(info.javaType, cv.get(key))).append(" AND ");
		}
		sb.delete(sb.length() - 5, sb.length());
		return sb.toString();
	}

	/**
	 * Each order becomes "name ASC" or "name DESC", joined by commas, e.g. "name ASC,age DESC".
	 */
	public static String getOrder(DbManager.DbOrder[] orders) {
		if (orders == null || orders.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (DbManager.DbOrder order : orders) {
			sb.append(order.name).append(" ").append(order.asc ? "ASC" : "DESC").append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
}
