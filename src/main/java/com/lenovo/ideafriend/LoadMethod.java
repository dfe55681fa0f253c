/*
 * Reflection helpers that load a class by name, then test for, read, write or invoke one of its
 * declared members. Every method catches any exception, prints it to standard error and falls back
 * to false, null or doing nothing, so a caller cannot tell a missing member from a failed call.
 * Load works with getMethodTypesClass and getMethodParamObject: one array of type names picks both
 * the parameter classes for the method lookup and the way each string argument is converted.
 */
package com.lenovo.ideafriend;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LoadMethod{
	/**
	 * Also returns false, after printing the exception, when the name is null or the class cannot
	 * be loaded.
	 */
	public static boolean isClassExisted(String cName){
		boolean bool = false;
		try {
			Class<?> c = Class.forName(cName);
			if(c!=null)
				bool = true;
		} catch (Exception e) {
			System.err.println(e);
		}
		return bool;
	}
	
	public static boolean isMethodExisted(String cName, String methodName){
		boolean bool = false;
		try {
			Class<?> c = Class.forName(cName);
			// getDeclaredMethod sees only members declared by the class itself, not inherited
			// ones, and this overload matches only a method with no parameters.
			Method methodList = c.getDeclaredMethod(methodName);
			if(methodList!=null)
				bool = true;
		} catch (Exception e) {
			System.err.println(e);
		}
		return bool;
	}
	
	public static boolean isFieldExisted(String cName, String fieldName){
		boolean bool = false;
		try {
			Class<?> c = Class.forName(cName);
			Field field = c.getDeclaredField(fieldName);
			if(field!=null)
				bool = true;
		} catch (Exception e) {
			System.err.println(e);
		}
		return bool;
	}
	
	/**
	 * Matches only the method whose parameter classes equal cs in order, so int.class and
	 * Integer.class are not interchangeable here.
	 */
	public static boolean isMethodExisted(String cName, String methodName, Class ... cs){
		boolean bool = false;
		try {
			Class<?> c = Class.forName(cName);
			Method methodList = c.getDeclaredMethod(methodName, cs);
			if(methodList!=null)
				bool = true;
		} catch (Exception e) {
			System.err.println(e);
		}
		return bool;
	}
	
	/**
	 * Invokes a declared method, private ones included, on invokeObj, which may be null for a
	 * static method. For types {"int","String"} and params {"5","abc"} it looks up methodName(int,
	 * String) and calls it with 5 and "abc". Returns the method's result, null for a void method,
	 * or null on any failure.
	 */
	public static Object Load(Object invokeObj, String cName, String methodName, String[] types, String[] params){
		Object retObject = null;
		Method meth;
		Class<?> c;
		try {
			c = Class.forName(cName);
			Class[] paramTypes = getMethodTypesClass(types);
			meth = c.getDeclaredMethod(methodName, paramTypes);
			Object[] argList = getMethodParamObject(types, params);
			// Needed to call non-public methods; without it invoke throws and the exception is
			// only printed below.
			meth.setAccessible(true);
			retObject = meth.invoke(invokeObj, argList);
		} catch (Exception e) {
			System.err.println(e);
		}
		return retObject;
	}
	
	public static void setBooleanValue(Object invokeObj, String cName, String fieldName, boolean value){
		Class<?> c;
		try {
			c = Class.forName(cName);
			Field field = c.getDeclaredField(fieldName);
			field.setAccessible(true);
			// setBoolean needs a primitive boolean field; for any other field type the exception
			// is printed and the field keeps its value.
			field.setBoolean(invokeObj, value);
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	public static Object getObject(Object invokeObj, String cName, String fieldName){
		Object o = null;
		Class<?> c;
		try {
			c = Class.forName(cName);
			Field field = c.getDeclaredField(fieldName);
			field.setAccessible(true);
			o = field.get(invokeObj);
		} catch (Exception e) {
			System.err.println(e);
		}
		return o;
	}
	
	/**
	 * Reads a static field and returns an empty array instead of null when the field is missing,
	 * cannot be read or holds something other than a String array.
	 */
	public static String[] getStaticStringArrayValue(String cName, String fieldName){
		Object o = getObject(null, cName, fieldName);
		return (o instanceof String[]) ? (String[]) o : new String[]{};
	}
	
	public static void setObjectValue(Object invokeObj, String cName, String fieldName, Object obj){
		Class<?> c;
		try {
			c = Class.forName(cName);
			Field field = c.getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(invokeObj, obj);
		} catch (Exception e) {
			System.err.println(e);
		}
	}
	
	/**
	 * Maps each type name to the class used for the lookup: "int" and "Integer" both give
	 * int.class, and likewise for float, double and boolean, so parameters declared with wrapper
	 * types cannot be matched. Any other name gives String.class.
	 */
	public static Class[] getMethodTypesClass(String[] types){
		Class[] cs = new Class[types.length];
		for(int i = 0; i < cs.length; i++){
			if(types[i]==null && types[i].trim().equals(""))
				continue;
			else if(types[i].equals("int") || types[i].equals("Integer"))
				cs[i] = int.class;
			else if(types[i].equals("float") || types[i].equals("Float"))
				cs[i] = float.class;
			else if(types[i].equals("double") || types[i].equals("Double"))
				cs[i] = double.class;
			else if(types[i].equals("boolean") || types[i].equals("Boolean"))
				cs[i] = boolean.class;
			else
				cs[i] = String.class;
		}
		return cs;
	}
	
	/**
	 * Converts each string using the type name at the same index, so types must be at least as
	 * long as params. For "int" and "12" it yields Integer 12; a string that does not parse throws
	 * NumberFormatException, while "boolean" yields true only for "true" in any case.
	 */
	public static Object[] getMethodParamObject(String[] types, String[] params){
		Object[] retObjects = new Object[params.length];
		for(int i = 0; i < retObjects.length; i++){
			if(params[i].trim().equals("") && params[i]==null)
				continue;
			else if(types[i].equals("int") || types[i].equals("Integer"))
				retObjects[i] = new Integer(params[i]);
			else if(types[i].equals("float") || types[i].equals("Float"))
				retObjects[i] = new Float(params[i]);
			else if(types[i].equals("double") || types[i].equals("Double"))
				retObjects[i] = new Double(params[i]);
			else if(types[i].equals("boolean") || types[i].equals("Boolean"))
				retObjects[i] = new Boolean(params[i]);
			else
				retObjects[i] = params[i];
		}
		return retObjects;
	}
}
