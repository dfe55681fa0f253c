/*
 * Callback that hands a scene Intent back to its caller: the Proxy sends only the interface token,
 * the Stub calls onLeVoiceObtainSceneIntent on its implementation and writes the Intent into the
 * reply, and the Proxy reads it out. asInterface returns the local object within one process and a
 * Proxy across processes.
 */
package com.lenovo.levoice.appscene;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl writes it) through which the LeVoice service asks a registered
 * screen for its current scene Intent.
 */
public interface ILeVoiceSceneListener extends IInterface {

    Intent onLeVoiceObtainSceneIntent() throws RemoteException;

    abstract class Stub extends Binder implements ILeVoiceSceneListener {
        /**
         * Must be the same string on both sides; enforceInterface checks it against the token
         * Proxy writes.
         */
        private static final String DESCRIPTOR = "com.lenovo.levoice.appscene.ILeVoiceSceneListener";
        static final int TRANSACTION_onLeVoiceObtainSceneIntent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILeVoiceSceneListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILeVoiceSceneListener) {
                return (ILeVoiceSceneListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onLeVoiceObtainSceneIntent) {
                data.enforceInterface(DESCRIPTOR);
                // For a call from another process this runs on a binder thread, and the caller
                // stays blocked until it returns.
                Intent result = onLeVoiceObtainSceneIntent();
                // The exception header comes before the result, since Proxy calls readException
                // before it reads the Intent.
                reply.writeNoException();
                // A 1 before the Intent, or a lone 0 for null, lets Proxy tell the two cases
                // apart.
                if (result != null) {
                    reply.writeInt(1);
                    result.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILeVoiceSceneListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Intent onLeVoiceObtainSceneIntent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onLeVoiceObtainSceneIntent, data, reply, 0);
                    reply.readException();
                    // Reads in the order the Stub writes: the flag, then the Intent only when the
                    // flag is non-zero.
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
