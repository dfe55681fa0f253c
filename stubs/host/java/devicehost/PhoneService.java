package devicehost;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's phone service ("phone", ITelephony) as far as the app asks it: one
 * card present (in slot 0) and its radio on, no call in progress. Every other question gets the type's
 * empty answer (false, 0, null).
 */
final class PhoneService implements InvocationHandler {
    private final Binder mBinder = new Binder();
    final ITelephony mTelephony;

    PhoneService() {
        mTelephony = (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
                new Class<?>[] { ITelephony.class }, this);
        mBinder.attachInterface(mTelephony, "com.android.internal.telephony.ITelephony");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if ("asBinder".equals(name)) {
            return mBinder;
        }
        // Fixed answers: only slot 0 holds a card, the radio is on and no call is active. A
        // device's phone service reports its actual state.
        if ("hasIccCardUsingSlotIndex".equals(name)) {
            return ((Integer) args[0]) == 0;
        }
        if (name.startsWith("hasIccCard") || name.startsWith("isRadioOn") || "isIdle".equals(name)) {
            return true;
        }
        if ("equals".equals(name)) {
            return proxy == args[0];
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        if ("toString".equals(name)) {
            return "devicehost.PhoneService";
        }
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        if (type == char.class) return (char) 0;
        return null;
    }
}
