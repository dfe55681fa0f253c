/*
 * Wraps Java reflection for probing and calling members of classes named by string. The probe
 * methods report whether a class, method or field exists. Load and MethodInvoke look up a declared
 * method, make it accessible and invoke it, and the field helpers read or write a declared field.
 * The two-array Load builds its signature with getMethodTypesClass and its arguments with
 * getMethodParamObject from parallel string arrays. Each method that resolves a class catches
 * Exception, prints it to standard error and returns false, null or nothing, so a failure looks
 * like a null result.
 */
package com.lenovo.ideafriend.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LoadMethod {
    /**
     * Class.forName with one argument also runs the class's static initializer, so probing can
     * have side effects; an Error thrown there lands in the Throwable branch.
     */
    public static boolean isClassExisted(String cName) {
        boolean ExistStatus = false;
        try {
            Class<?> cls = Class.forName(cName);
            if (cls != null) {
                ExistStatus = true;
            }
        } catch (Exception e) {
            System.err.println(e);
        } catch (Throwable e) {
            // linkage errors while loading also count as missing
            ExistStatus = false;
        } finally {
            if (!ExistStatus) {
                ExistStatus = false;
            }
        }
        return ExistStatus;
    }

    /**
     * Only a no-argument method declared directly on the class counts; getDeclaredMethod does not
     * see inherited methods.
     */
    public static boolean isMethodExisted(String cName, String methodName) {
        boolean ExistStatus = false;
        try {
            Class<?> cls = Class.forName(cName);
            Method meth = cls.getDeclaredMethod(methodName, new Class[] {});
            ExistStatus = true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return ExistStatus;
    }

    /**
     * getDeclaredField likewise sees only fields declared on that class itself, whatever their
     * access.
     */
    public static boolean isFieldExisted(String cName, String fieldName) {
        boolean ExistStatus = false;
        try {
            Class<?> cls = Class.forName(cName);
            Field field = cls.getDeclaredField(fieldName);
            ExistStatus = true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return ExistStatus;
    }

    /**
     * Parameter types must match exactly; int.class and Integer.class are different signatures.
     */
    public static boolean isMethodExisted(String cName, String methodName, Class... parameterTypes) {
        boolean ExistStatus = false;
        try {
            Class<?> cls = Class.forName(cName);
            Method meth = cls.getDeclaredMethod(methodName, parameterTypes);
            ExistStatus = true;
        } catch (Exception e) {
            System.err.println(e);
        }
        return ExistStatus;
    }

    /**
     * setAccessible lets non-public methods run; for a static method invokeObj is ignored and may
     * be null.
     */
    public static Object Load(Object invokeObj, String cName, String methodName) {
        Object retObject = null;
        try {
            Class<?> cls = Class.forName(cName);
            Method meth = cls.getDeclaredMethod(methodName);
            meth.setAccessible(true);
            retObject = meth.invoke(invokeObj);
        } catch (Exception e) {
            System.err.println(e);
        }
        return retObject;
    }

    /**
     * types and params are parallel: {"int","String"} with {"5","x"} looks up m(int, String) and
     * calls it with 5 and "x". A param that fails to parse throws inside the try, so the result is
     * null.
     */
    public static Object Load(Object invokeObj, String cName, String methodName, String[] types, String[] params) {
        Object retObject = null;
        try {
            Class<?> cls = Class.forName(cName);
            Class[] paramTypes = getMethodTypesClass(types);
            Method meth = cls.getDeclaredMethod(methodName, paramTypes);

            Object[] argList = getMethodParamObject(types, params);
            meth.setAccessible(true);
            retObject = meth.invoke(invokeObj, argList);
        } catch (Exception e) {
            System.err.println(e);
        }
        return retObject;
    }
    
    /**
     * Takes ready-made Class and Object arrays and skips the string mapping, so wrapper or other
     * parameter types can be used here.
     */
    public static Object MethodInvoke(Object invokeObj, String cName, String methodName, Class[] paramTypes, Object[] argList) {
        Object retObject = null;
        try {
            Class<?> cls = Class.forName(cName);
            Method meth = cls.getDeclaredMethod(methodName, paramTypes);
            meth.setAccessible(true);
            retObject = meth.invoke(invokeObj, argList);
        } catch (Exception e) {
            System.err.println(e);
        }
        return retObject;
    }
    
    /**
     * Field.setBoolean works on a primitive boolean field; a field of any other type throws, and
     * that is caught.
     */
    public static void setBooleanValue(Object invokeObj, String cName, String fieldName, boolean value){
        try {
            Class<?> cls = Class.forName(cName);
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setBoolean(invokeObj, value);
        } catch (Exception e) {
            System.err.println(e);
        }
    }
    
    /**
     * Primitive field values come back boxed; null is also what any failure returns.
     */
    public static Object getObject(Object invokeObj, String cName, String fieldName){
        Object value = null;
        try {
            Class<?> cls = Class.forName(cName);
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(invokeObj);
        } catch (Exception e) {
            System.err.println(e);
        }
        
        return value;
    }
    
    public static void setObjectValue(Object invokeObj, String cName, String fieldName, Object obj){
        try {
            Class<?> cls = Class.forName(cName);
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(invokeObj, obj);
        } catch (Exception e) {
            System.err.println(e);
        }
    }
    
    /**
     * Both "int" and "Integer" map to the primitive int.class, so a method taking Integer cannot
     * be found through this mapping. Any other name, "long" for instance, maps to String.class,
     * and null or blank names leave a null entry.
     */
    public static Class[] getMethodTypesClass(String[] types) {
        Class classes[] = new Class[types.length];

        for (int i = 0; i < classes.length; i++) {
            if (types[i] == null) {
                classes[i] = null;
            } else if (types[i].trim().equals("")) {
                classes[i] = null;
            }
            else if (types[i].equals("int") || types[i].equals("Integer")) {
                classes[i] = int.class;
            } else if (types[i].equals("float") || types[i].equals("Float")) {
                classes[i] = float.class;
            } else if (types[i].equals("double") || types[i].equals("Double")) {
                classes[i] = double.class;
            } else if (types[i].equals("boolean") || types[i].equals("Boolean")) {
                classes[i] = boolean.class;
            } else {
                classes[i] = String.class;
            }
        }
        return classes;
    }

    /**
     * Sized by params, so types needs at least as many entries or the loop indexes past its end. A
     * null or blank param becomes null, which a primitive parameter rejects at invoke time.
     */
    public static Object[] getMethodParamObject(String[] types, String[] params) {
        Object retObjects[] = new Object[params.length];

        for (int i = 0; i < retObjects.length; i++) {
            if (params[i] == null) {
                retObjects[i] = null;
            } else  if (params[i].trim().equals("")) {
                retObjects[i] = null;
            }
             else if (types[i].equals("int") || types[i].equals("Integer")) {
                retObjects[i] = new Integer(params[i]);
            } else if (types[i].equals("float") || types[i].equals("Float")) {
                retObjects[i] = new Float(params[i]);
            } else if (types[i].equals("double") || types[i].equals("Double")) {
                retObjects[i] = new Double(params[i]);
            } else if (types[i].equals("boolean") || types[i].equals("Boolean")) {
                // Any text other than "true", ignoring case, gives false.
                retObjects[i] = Boolean.valueOf(params[i]);
            } else {
                retObjects[i] = params[i];
            }
        }
        return retObjects;
    }
}
