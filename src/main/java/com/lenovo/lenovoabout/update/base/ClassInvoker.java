/*
 * Uses reflection to report an object's or class's values to a listener as name and string pairs,
 * for dumping state or constants. Every scan walks only public members, including inherited ones.
 * Each scan skips members whose type it does not handle. Any reflection or invocation failure
 * propagates out and stops the scan partway, after some results were already delivered.
 */
package com.lenovo.lenovoabout.update.base;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ClassInvoker {
	public void invokeAllNonParamMethod(Object object,
			InvokeNonParamListener listener) throws Exception {
		// getMethods returns public methods, inherited ones included; those declared by Object are
		// skipped so toString, hashCode and the rest are not called.
		Method[] methods = object.getClass().getMethods();
		for (Method method : methods) {
			if (method.getDeclaringClass().equals(Object.class)) {
				continue;
			}
			Class<?>[] paramsc = method.getParameterTypes();
			if(paramsc.length!=0){
				continue;
			}
			Class<?> returnClz = method.getReturnType();
			// Only zero-argument methods returning int, String, boolean or long are invoked;
			// primitives are turned into text by string concatenation, so true becomes "true".
			// Methods returning void or other types are ignored without being called.
			if (returnClz.equals(int.class)) {
				int code=(Integer)method.invoke(object, (Object[])null);
				listener.onResult(method.getName(), code+"");
			}else if(returnClz.equals(String.class)){
				String str=(String)method.invoke(object, (Object[])null);
				listener.onResult(method.getName(), str);
			}else if(returnClz.equals(boolean.class)){
				boolean b=(Boolean)method.invoke(object, (Object[])null);
				listener.onResult(method.getName(), b+"");
			}else if(returnClz.equals(long.class)){
				long l=(Long)method.invoke(object, (Object[])null);
				listener.onResult(method.getName(), l+"");
			}
			
		}

	}

	public void scanAllStaticField(Class cls,
			InvokeNonParamListener listener) throws Exception {
		Field[] fields = cls.getFields();
		for (Field field : fields) {
			int mod = field.getModifiers();
			// Only public static final fields pass, so this lists constants. For static fields the
			// argument to field.get is ignored, so passing cls works.
			if (!(Modifier.isStatic(mod)&&Modifier.isPublic(mod)&&Modifier.isFinal(mod))) {
				continue;
			}

			Class<?> type = field.getType();
			if(type.equals(String.class)){
				String value=(String)field.get(cls);
				listener.onResult(field.getName(), value);
			}else if(type.equals(int.class)){
				int value=(Integer)field.get(cls);
				listener.onResult(field.getName(), value+"");
			}else if(type.equals(boolean.class)){
				boolean value=(Boolean)field.get(cls);
				listener.onResult(field.getName(), value+"");
			}else if(type.equals(Boolean.class)){
				boolean value=(Boolean)field.get(cls);
				listener.onResult(field.getName(), value+"");
			}
		}

	}

	
	
	public void scanAllField(Object object,
			InvokeNonParamListener listener) throws Exception {
		Field[] fields = object.getClass().getFields();
		for (Field field : fields) {
			int mod = field.getModifiers();
			// Takes public instance fields only; static ones are excluded. It reads String, int,
			// long, boolean and float values.
			if (!(Modifier.isPublic(mod)&&!Modifier.isStatic(mod))) {
				continue;
			}

			Class<?> type = field.getType();
			if(type.equals(String.class)){
				String value=(String)field.get(object);
				listener.onResult(field.getName(), value);
			}else if(type.equals(int.class)){
				int value=(Integer)field.get(object);
				listener.onResult(field.getName(), value+"");
			}else if(type.equals(long.class)){
				long value=(Long)field.get(object);
				listener.onResult(field.getName(), value+"");
			}else if(type.equals(boolean.class)){
				boolean value=(Boolean)field.get(object);
				listener.onResult(field.getName(), value+"");
			}else if(type.equals(float.class)){
				float value=(Float)field.get(object);
				listener.onResult(field.getName(), value+"");
			}
		}

	}
	
	/**
	 * Reports each public method's generic signature, passing an empty string as the name.
	 */
	public void showAllMethods(Class cls,InvokeNonParamListener listener) throws Exception{
		Method[] methods = cls.getMethods();
		String title=cls.getSimpleName();
		for (Method method : methods) {
			if (method.getDeclaringClass().equals(Object.class)) {
				continue;
			}
			listener.onResult("", method.toGenericString());
		}
	}
	
	/**
	 * Reverse lookup of an int constant: with a public static final int A = 3, passing 3 returns
	 * "A". When several constants share the value, the first in getFields order wins, and that
	 * order is not specified.
	 */
	public String scanFieldForIntValue(Class cls,int value_compare)throws Exception {
		Field[] fields = cls.getFields();
		for (Field field : fields) {
			int mod = field.getModifiers();
			if (!(Modifier.isStatic(mod)&&Modifier.isPublic(mod)&&Modifier.isFinal(mod))) {
				continue;
			}

			Class<?> type = field.getType();
			if(type.equals(int.class)){
				int value_static=(Integer)field.get(cls);
				if(value_static==value_compare){
					return field.getName();
				}
			}
		}
		// No matching constant, for example 99 against the A above, ends in an exception rather
		// than a null return.
		throw new IllegalStateException("Unknown: "+value_compare);
	}
	
	
	/**
	 * Receives each result, where the first argument is a method or field name and the second is
	 * its value as text.
	 */
	public static interface InvokeNonParamListener {
		public void onResult(String methodName, String data);
	}

	
}
