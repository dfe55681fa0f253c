/*
 * Reflection and conversion helpers. They map JavaType to SQL column types, turn field values into
 * SQL literal text for generated statements, and parse cursor text back into typed fields. They
 * also resolve a class's table name and its annotated public fields.
 */
package com.lenovo.ormdb;

import android.database.Cursor;
import android.text.TextUtils;

import com.lenovo.ormdb.annotation.DbField;
import com.lenovo.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.util.ArrayList;

class DbUtil {
	/**
	 * Booleans and every small integer type map to INT. OTHER, NULL and a null type yield null.
	 */
	public static String getDefaultType(JavaType type) {
		String typeStr = null;
		
		if (type != null) {
			switch (type) {
			case BOOLEAN:
				typeStr = "INT";
				break;
			case BYTE:
			case CHAR:
			case SHORT:
			case INT: {
				typeStr = "INT";
				break;
			}
			case LONG: {
				typeStr = "BIGINT";
				break;
			}
			case FLOAT:
				typeStr = "FLOAT";
				break;
			case DOUBLE:
				typeStr = "DOUBLE";
				break;
			case STRING:
					typeStr = "TEXT";
				break;
			}
		}
		
		return typeStr;
	}
	
	/**
	 * A non-empty DbField.type() overrides the default mapping.
	 */
	public static String getType(DbField column, JavaType type) {
		if (TextUtils.isEmpty(column.type())) {
			return getDefaultType(type);
		} else {
			return column.type();
		}
	}
	
	/**
	 * Only STRING is wrapped in single quotes, for example abc becomes 'abc'; every other type
	 * passes through unchanged.
	 */
	public static String getDefaultValue(JavaType type, String defValue) {
		switch (type) {
		case STRING:
			defValue = "'"+defValue+"'";
			break;
			
		default:
			break;
		}
		
		return defValue;
	}
	
	/**
	 * Booleans become 1 or 0, bytes and chars become their numeric value ('A' gives 65), and other
	 * numbers are concatenated as they are. Strings are quoted with inner quotes doubled, so it's
	 * becomes 'it''s'. The default label sits before STRING, but the switch jumps by label, not by
	 * position, so STRING still gets quoting.
	 */
	public static String getValue(JavaType type, Object val) {
		String v = null;
		
		if (type == null) {
			return v;
		}
		
		switch (type) {
		case BOOLEAN:
			v = "" + ((Boolean)val ? 1 : 0);
			break;
		case BYTE:
			Byte bval = (Byte) val;
			int byteVal = bval.byteValue();
			v = "" + byteVal;
			break;
		case CHAR:
			Character cval = (Character) val;
			int charVal = cval.charValue();
			v = "" + charVal;
			break;
		case SHORT:
		case INT:
		case LONG:
		case FLOAT:
		case DOUBLE:
		default: {
			v = "" + val;
			break;
		}
		case STRING:
			v = "'" + String.valueOf(val).replaceAll("'", "''") + "'";
			break;
		case OTHER:
		case NULL:
			break;
		}
		
		return v;
	}
	
	/**
	 * A null field value gives a Java null rather than the text NULL.
	 */
	public static String getValue(Object obj, Field field, JavaType type) throws IllegalAccessException, IllegalArgumentException {
		String v = null;
		
		if (field != null) {
			Object val = field.get(obj);
			
			if (val != null) {
				v = getValue(type, val);
			}
		}
		
		return v;
	}
	
	/**
	 * Looks up the column by the Java field name, reads it as text and parses it according to the
	 * type. A null column leaves STRING fields null and gives zero or false for the other types.
	 */
	public static void setValue(Object obj, Field field, JavaType type, Cursor cursor) throws IllegalAccessException, IllegalArgumentException {
		if (obj == null || field == null || cursor == null) {
			return;
		}
		
		String colName = field.getName();
		int colIndex = cursor.getColumnIndex(colName);
		String colVal = cursor.getString(colIndex);
		
		switch (type) {
		case BOOLEAN:
			field.set(obj, string2Boolean(colVal));
			break;
		case BYTE:
			field.set(obj, string2Byte(colVal));
			break;
		case CHAR:
			field.set(obj, string2Char(colVal));
			break;
		case SHORT:
			field.set(obj, string2Short(colVal));
			break;
		case INT:
			field.set(obj, string2Int(colVal));
			break;
		case LONG:
			field.set(obj, string2Long(colVal));
			break;
		case FLOAT:
			field.set(obj, string2Float(colVal));
			break;
		case DOUBLE:
			field.set(obj, string2Double(colVal));
			break;
		case STRING: {
			field.set(obj, colVal);
			break;
		}
		case OTHER:
		case NULL:
			break;
		}
	}
	
	private interface String2NumberMethod {
		Object invoke(String value);
	}
	
	/**
	 * Null or empty text returns null, so callers substitute zero. Malformed text throws
	 * NumberFormatException from the parser.
	 */
	private static Object string2Number(String value, String2NumberMethod method) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		return method.invoke(value);
	}
	
	private static int string2Int(String value) {
		Object numVal = string2Number(value, new String2NumberMethod() {
			@Override
			public Object invoke(String value) {
				return Integer.valueOf(value);
			}
		});

		return (numVal == null) ? 0 : (Integer) numVal;
	}
	
	private static long string2Long(String value) {
		Long number = (Long)string2Number(value, new String2NumberMethod() {
			@Override
			public Object invoke(String value) {
				return Long.valueOf(value);
			}
		});
		return (number == null) ? 0L : number;
	}
	
	private static float string2Float(String value) {
		Float number = (Float)string2Number(value, new String2NumberMethod() {
			@Override
			public Object invoke(String value) {
				return Float.valueOf(value);
			}
		});
		return (number == null) ? 0.0F : number;
	}
	
	private static double string2Double(String value) {
		Double number = (Double)string2Number(value, new String2NumberMethod() {
			@Override
			public Object invoke(String value) {
				return Double.valueOf(value);
			}
		});
		return (number == null) ? 0.0D : number;
	}
	
	/**
	 * Keeps the low 8 bits: "300" gives 300 & 0xFF = 44, and "-1" gives 0xFF, which casts to -1.
	 */
	private static byte string2Byte(String value) {
		int number = string2Int(value);
		return (byte) (number & 0xFF);
	}
	
	/**
	 * Keeps the low 16 bits, so "65" gives 'A'.
	 */
	private static char string2Char(String value) {
		int number = string2Int(value);
		return (char) (number & 0xFFFF);
	}
	
	private static Short string2Short(String value) {
		Object obj = string2Number(value, new String2NumberMethod() {
			@Override
			public Object invoke(String value) {
				return Short.valueOf(value);
			}
		});
		
		Short val = (obj == null) ? (short)0 : (Short)obj;
		return val;
	}
	
	/**
	 * Accepts true or TRUE and false or FALSE; anything else is parsed as an int. So "1" gives
	 * true, and "0" or null gives false, while "True" throws NumberFormatException.
	 */
	private static boolean string2Boolean(String value) {
		boolean result = false;
		
		if ("true".equals(value) || "TRUE".equals(value)) {
			result = true;
		} else if ("false".equals(value) || "FALSE".equals(value)) {
			result = false;
		} else {
			int number = string2Int(value);
			result = (number != 0);
		}
		
		return result;
	}
	
	/**
	 * Falls back to the simple class name when the annotation's name is empty. Returns null when
	 * the annotation is missing.
	 */
	public static String getTableName(Class<?> clazz) {
		DbTable table = clazz.getAnnotation(DbTable.class);
		if (table == null) return null;
		return (TextUtils.isEmpty(table.name()) ? clazz.getSimpleName() : table.name());
	}
	
	/**
	 * getFields covers public fields, inherited ones included. Returns null rather than an empty
	 * array when none carry DbField.
	 */
	public static Field[] getDbFields(Class<?> clazz) {
		Field[] destFields = null;
		
		if (clazz != null) {
			Field[] fields = clazz.getFields();
			if (fields != null && fields.length != 0) {
				ArrayList<Field> al = new ArrayList<Field>();
				
				for (Field field : fields) {
					DbField column = field.getAnnotation(DbField.class);
					if (column != null) {
						al.add(field);
					}
				}
				
				if (al != null && al.size() > 0) {
					destFields = al.toArray(new Field[al.size()]);
				}
			}
		}
		
		return destFields;
	}

	/**
	 * The result lines up index for index with columns; null or empty input gives null.
	 */
	public static Field[] getFields(ColumnInfo[] columns) {
		Field[] fields = null;
		
		if (columns != null && columns.length != 0) {
			int size = columns.length;
			fields = new Field[size];
			
			for (int i=0; i<size; i++) {
				fields[i] = columns[i].field;
			}
		}
		
		return fields;
	}
	
	public static DbField[] getColumns(ColumnInfo[] cis) {
		DbField[] columns = null;
		
		if (cis != null && cis.length != 0) {
			int size = cis.length;
			columns = new DbField[size];
			
			for (int i=0; i<size; i++) {
				columns[i] = cis[i].column;
			}
		}
		
		return columns;
	}
}
