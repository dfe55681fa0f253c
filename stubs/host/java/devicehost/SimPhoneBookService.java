package devicehost;

import android.content.Context;
import android.os.Binder;

import com.android.internal.telephony.IIccPhoneBook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's SIM phone book service ("simphonebook", IIccPhoneBook) as far as the
 * app asks it: the ADN file's size as {record size, file size, record count}, the layout the
 * device answers in, for the icc stand-in's card. Every other question gets the type's empty
 * answer.
 */
final class SimPhoneBookService implements InvocationHandler {
    private static final int RECORD_SIZE = 28;

    private final Context mContext;
    private final Binder mBinder = new Binder();
    final IIccPhoneBook mPhoneBook;

    SimPhoneBookService(Context context) {
        mContext = context;
        mPhoneBook = (IIccPhoneBook) Proxy.newProxyInstance(IIccPhoneBook.class.getClassLoader(),
                new Class<?>[] { IIccPhoneBook.class }, this);
        mBinder.attachInterface(mPhoneBook, "com.android.internal.telephony.IIccPhoneBook");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("asBinder".equals(name)) {
            return mBinder;
        }
        if (name.startsWith("getAdnRecordsSize")) {
            return new int[] { RECORD_SIZE, RECORD_SIZE * IccStandIn.CAPACITY,
                    IccStandIn.CAPACITY };
        }
        if ("equals".equals(name)) {
            return proxy == args[0];
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        return null;
    }
}
