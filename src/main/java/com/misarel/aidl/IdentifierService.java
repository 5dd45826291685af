package com.misarel.aidl;

/**
 * Binder contract for an identifier service. The descriptor string used here must be identical on
 * both ends of the binder, or enforceInterface rejects the call.
 */
public interface IdentifierService extends android.os.IInterface {

    String getIdentifier() throws android.os.RemoteException;


    boolean isSupported() throws android.os.RemoteException;


    abstract class Stub extends android.os.Binder implements com.misarel.aidl.IdentifierService {

        /**
         * A null binder gives null. A binder in the same process that already implements this
         * interface is returned directly. Anything else is wrapped in a Proxy that marshals each
         * call.
         */
        public static com.misarel.aidl.IdentifierService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                android.os.IInterface iin = obj.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                if (((iin == null)) || (!(iin instanceof com.misarel.aidl.IdentifierService))) {
                    return new com.misarel.aidl.IdentifierService.Stub.Proxy(obj);
                } else {
                    return ((com.misarel.aidl.IdentifierService) iin);
                }
            }
        }

        @Override
        public boolean onTransact(int code,
                                  android.os.Parcel data,
                                  android.os.Parcel reply,
                                  int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    return (true);
                }
                // Transaction codes and parcel layout must match Proxy exactly: interface token
                // first, then the exception header, then the result.
                case TRANSACTION_getIdentifier: {
                    data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");

                    String _result = this.getIdentifier();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return (true);
                }
                case TRANSACTION_isSupported: {
                    data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");

                    boolean _result = this.isSupported();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false. Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return (true);
                }
            }
            // Unknown codes fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.misarel.aidl.IdentifierService {

            private android.os.IBinder remote;


            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }


            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }


            @Override
            public String getIdentifier() throws android.os.RemoteException {
                // Parcels come from a shared pool. The finally block recycles both even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(TRANSACTION_getIdentifier, _data, _reply, 0);
                    // readException rethrows any exception the remote side wrote, before the
                    // result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public boolean isSupported() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    remote.transact(TRANSACTION_isSupported, _data, _reply, 0);
                    _reply.readException();
                    _result = ((0 != _reply.readInt()));
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }


        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Reordering them changes the wire values
         * and breaks peers built with the old order.
         */
        static final int TRANSACTION_getIdentifier = (FIRST_CALL_TRANSACTION + 0);


        static final int TRANSACTION_isSupported = (FIRST_CALL_TRANSACTION + 1);

    }
}
