/*
 * Forwards messaging and call events to an optional class, loaded by name through reflection, when
 * that class is on the device. Class initialization checks for it once, and the static block then
 * reads an int constant from it. Each log method strips a prefix from the address, invokes the
 * matching static method, and invalidates CommonContacts after a successful call. Every entry
 * point does nothing when the class is absent, and reflection failures are printed and swallowed,
 * so callers never see an exception from the target.
 */
package com.lenovo.ideafriend.mms.lenovo.mms;

import android.content.Context;
import android.util.Log;

import com.lenovo.ideafriend.mms.android.data.CommonContacts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MmsCollections {
    private static final String TAG = "Collection";

    private static final boolean DEBUG = false;

    /**
     * Decided once during class initialization; CLASS_NAME is a compile-time constant, so it is
     * already usable here although it is declared below.
     */
    private static final boolean sCollectionAvailable = isClassExist();

    private static final String CLASS_NAME = "com.lenovo.smart.Smart";

    private static final int MO_ENTRANCE_SMS;

    static {
        // A failed read leaves the value at 0, the same as when the class is absent.
        if (sCollectionAvailable) {
            int sms = 0;
            try {
                // The returned Integer is unboxed into the int.
                sms = (Integer) getStaticProperty(CLASS_NAME, "MO_ENTRANCE_SMS");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "init MO_ENTRANCE_SMS failed!");
            }
            MO_ENTRANCE_SMS = sms;
        } else {
            MO_ENTRANCE_SMS = 0;
            Log.e(TAG, "not supported!");
        }
    }

    public static boolean isSupported() {
        return sCollectionAvailable;
    }

    public static void addMoCall(Context context) {
        if (isSupported()) {
            try {
                // Passes the read constant plus one; the Integer argument makes the lookup match
                // an int parameter.
                invokeStaticMethod(CLASS_NAME, "addStatics_MoCall", new Object[] {
                        context, MO_ENTRANCE_SMS + 1
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addMoSmsLog(Context context, String address, int simId) {
        if (isSupported()) {
            final String number = formatNumber(address);
            try {
                invokeStaticMethod(CLASS_NAME, "addMoSmsLog", new Object[] {
                        context, number, simId
                });
                // Reached only if the invocation returned without throwing.
                CommonContacts.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addMoMmsLog(Context context, String address, int simId) {
        if (isSupported()) {
            final String number = formatNumber(address);
            try {
                invokeStaticMethod(CLASS_NAME, "addMoMmsLog", new Object[] {
                        context, number, simId
                });
                CommonContacts.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addMtSmsLog(Context context, String address, int simId) {
        if (isSupported()) {
            final String number = formatNumber(address);
            try {
                invokeStaticMethod(CLASS_NAME, "addMtSmsLog", new Object[] {
                        context, number, simId
                });
                CommonContacts.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addMtMmsLog(Context context, String address, int simId) {
        if (isSupported()) {
            final String number = formatNumber(address);
            try {
                invokeStaticMethod(CLASS_NAME, "addMtMmsLog", new Object[] {
                        context, number, simId
                });
                CommonContacts.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Strips the +86 country prefix.
    private static String formatNumber(String address) {
        // An address without the prefix is returned unchanged.
        String number = address;
        if (address.startsWith("+86")) {
            number = address.substring(3);
        }
        return number;
    }

    private static boolean isClassExist() {
        boolean exist = false;
        try {
            // Only presence is tested; loading the class here also runs its static initializers.
            Class.forName(CLASS_NAME);
            exist = true;
        } catch (ClassNotFoundException e) {
        }
        return exist;
    }

    private static Object getStaticProperty(String className, String fieldName) throws Exception {
        Class<?> ownerClass = Class.forName(className);
        Field field = ownerClass.getField(fieldName);
        // For a static field the object argument is ignored, so passing the Class has no effect.
        Object property = field.get(ownerClass);
        return property;
    }

    private static Object invokeStaticMethod(String className, String methodName, Object[] args)
            throws Exception {
        Class<?> ownerClass = Class.forName(className);
        Class<?>[] argsClass = new Class[args.length];
        // Builds the parameter types that getMethod must match exactly: Integer becomes int, any
        // Context subclass becomes Context, and other values use their runtime class. For example,
        // (context, "123", 1) looks up (Context, String, int).
        for (int i = 0, j = args.length; i < j; i++) {
            if (args[i] instanceof Integer) {
                argsClass[i] = int.class;
            } else if (args[i] instanceof Context) {
                argsClass[i] = Context.class;
            } else {
                argsClass[i] = args[i].getClass();
            }
        }
        Method method = ownerClass.getMethod(methodName, argsClass);
        // A null receiver is used because the method is static; exceptions thrown by the target
        // arrive wrapped and are caught by the callers.
        Object invokeResult = method.invoke(null, args);
        return invokeResult;
    }
}
