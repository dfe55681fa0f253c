/*
 * Client and server halves of the scene manager's three calls. A Proxy writes the interface token,
 * an optional ComponentName and a listener binder into a Parcel and sends it with the matching
 * transaction code; the Stub's onTransact reads the same fields back in the same order and calls
 * its implementation. getCurrentSceneIntent gets no result in its reply, so any answer has to come
 * through the ILeVoiceGetSceneListener passed in.
 */
package com.lenovo.levoice.appscene;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl writes it) of the LeVoice AppSceneService: screens register a scene
 * listener under their component name, and the current scene can be asked for.
 */
public interface ILeVoiceSceneManager extends IInterface {

    void registerListener(ComponentName component, ILeVoiceSceneListener listener) throws RemoteException;

    void unregisterListener(ComponentName component) throws RemoteException;

    void getCurrentSceneIntent(ILeVoiceGetSceneListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILeVoiceSceneManager {
        private static final String DESCRIPTOR = "com.lenovo.levoice.appscene.ILeVoiceSceneManager";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order; Stub and Proxy must agree on
         * each value, or a call reaches the wrong method.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getCurrentSceneIntent = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILeVoiceSceneManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ILeVoiceSceneManager) {
                return (ILeVoiceSceneManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case TRANSACTION_registerListener: {
                data.enforceInterface(DESCRIPTOR);
                // Flag 1 means a ComponentName follows and 0 means null, the layout writeComponent
                // produces.
                ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                // The listener arrives as a raw binder; asInterface turns it into the local object
                // or a Proxy, and a null binder into null.
                registerListener(component, ILeVoiceSceneListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterListener: {
                data.enforceInterface(DESCRIPTOR);
                ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                unregisterListener(component);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCurrentSceneIntent: {
                data.enforceInterface(DESCRIPTOR);
                // The reply carries no result for this call; the scene Intent is delivered, if at
                // all, through the listener's onLeVoiceGetSceneIntent.
                getCurrentSceneIntent(ILeVoiceGetSceneListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            }
            // Codes not listed here, such as the interface query Binder answers itself, go to the
            // base class.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILeVoiceSceneManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by registerListener and unregisterListener so both write the component in the
             * layout onTransact expects.
             */
            private static void writeComponent(Parcel data, ComponentName component) {
                if (component != null) {
                    data.writeInt(1);
                    component.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Takes ownership of data: it is recycled here together with the reply, so a caller
             * must not touch data after passing it in.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make every call here synchronous, so the caller blocks until the
                    // remote side has finished and readException rethrows what the server
                    // reported.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(ComponentName component, ILeVoiceSceneListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                writeComponent(data, component);
                // A null listener goes out as a null binder, which the Stub turns back into a null
                // listener.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerListener, data);
            }

            @Override
            public void unregisterListener(ComponentName component) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                writeComponent(data, component);
                call(TRANSACTION_unregisterListener, data);
            }

            @Override
            public void getCurrentSceneIntent(ILeVoiceGetSceneListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_getCurrentSceneIntent, data);
            }
        }
    }
}
