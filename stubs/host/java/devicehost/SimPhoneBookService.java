package devicehost;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Binder;

import com.android.internal.telephony.IIccPhoneBook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the device's SIM phone book service ("simphonebook", IIccPhoneBook) as far as the
 * app asks it: the ADN file's size as {record size, file size, records in use}, over the records
 * of the icc stand-in. Every other question gets the type's empty answer.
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
            long used = DatabaseUtils.queryNumEntries(
                    TelephonyDb.get(mContext).getReadableDatabase(), "adn");
            // Records are a fixed 28 bytes and capacity comes from IccStandIn. On a device these
            // sizes are read from the SIM's ADN file.
            return new int[] { RECORD_SIZE, RECORD_SIZE * IccStandIn.CAPACITY, (int) used };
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
