/*
 * One-way callback that carries a scene Intent to the listener: the caller's Proxy writes the
 * Intent into a Parcel and sends it, and the receiving Stub reads it back and calls
 * onLeVoiceGetSceneIntent on its implementation. asInterface returns the object itself within one
 * process and a Proxy across processes.
 */
package com.lenovo.levoice.appscene;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl writes it) through which the LeVoice service answers a one-shot
 * query for the current scene Intent.
 */
public interface ILeVoiceGetSceneListener extends IInterface {

    void onLeVoiceGetSceneIntent(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements ILeVoiceGetSceneListener {
        /**
         * Both sides must use this exact string: Proxy writes it as the interface token and
         * onTransact rejects a Parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.lenovo.levoice.appscene.ILeVoiceGetSceneListener";
        static final int TRANSACTION_onLeVoiceGetSceneIntent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it and calls skip the Parcel.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILeVoiceGetSceneListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILeVoiceGetSceneListener) {
                return (ILeVoiceGetSceneListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onLeVoiceGetSceneIntent) {
                data.enforceInterface(DESCRIPTOR);
                // A leading int tells whether an Intent follows, 1 for an Intent and 0 for null;
                // this must match the order Proxy writes.
                Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                onLeVoiceGetSceneIntent(intent);
                // Written although the method returns nothing, because Proxy calls readException
                // on the reply.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILeVoiceGetSceneListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onLeVoiceGetSceneIntent(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: it blocks until the remote onTransact has
                    // returned.
                    mRemote.transact(TRANSACTION_onLeVoiceGetSceneIntent, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, also when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
