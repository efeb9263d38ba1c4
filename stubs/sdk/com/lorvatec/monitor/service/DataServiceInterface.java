package com.lorvatec.monitor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Stand-in for the monitor SDK's AIDL interface of DataService (vendor SDK, not served), written out
 * as the AIDL compiler would: a Stub on the service side, a Proxy for other processes.
 */
public interface DataServiceInterface extends IInterface {

    void saveHostOCInfo(Map map) throws RemoteException;

    void saveEventInfo(Map map) throws RemoteException;

    void uploadAppInfo() throws RemoteException;

    void savePageInfo(Map map) throws RemoteException;

    abstract class Stub extends Binder implements DataServiceInterface {
        private static final String DESCRIPTOR = "com.lorvatec.monitor.service.DataServiceInterface";
        static final int TRANSACTION_saveHostOCInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_saveEventInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_uploadAppInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_savePageInfo = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DataServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DataServiceInterface) {
                return (DataServiceInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_saveHostOCInfo || code > TRANSACTION_savePageInfo) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            ClassLoader cl = getClass().getClassLoader();
            switch (code) {
                case TRANSACTION_saveHostOCInfo:
                    saveHostOCInfo(data.readHashMap(cl));
                    break;
                case TRANSACTION_saveEventInfo:
                    saveEventInfo(data.readHashMap(cl));
                    break;
                case TRANSACTION_uploadAppInfo:
                    uploadAppInfo();
                    break;
                default:
                    savePageInfo(data.readHashMap(cl));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DataServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Map map, boolean hasMap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (hasMap) {
                        data.writeMap(map);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void saveHostOCInfo(Map map) throws RemoteException {
                call(TRANSACTION_saveHostOCInfo, map, true);
            }

            @Override
            public void saveEventInfo(Map map) throws RemoteException {
                call(TRANSACTION_saveEventInfo, map, true);
            }

            @Override
            public void uploadAppInfo() throws RemoteException {
                call(TRANSACTION_uploadAppInfo, null, false);
            }

            @Override
            public void savePageInfo(Map map) throws RemoteException {
                call(TRANSACTION_savePageInfo, map, true);
            }
        }
    }
}
