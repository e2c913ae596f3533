/*
 * Client side of a Binder interface. newRequestParcel starts a request with the interface token,
 * and the caller writes the arguments. transact then sends the request and waits, while sendOneway
 * sends it without waiting. Both send methods recycle the data parcel, so it must not be used
 * afterwards.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {

    public final IBinder remote;
    public final String descriptor;

    public ServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public final void transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows an exception written by the remote side. Nothing else is read from the
            // reply before it is recycled.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public final void sendOneway(int code, Parcel data) throws RemoteException {
        try {
            // With FLAG_ONEWAY there is no reply parcel and the caller does not wait. data is
            // recycled here as well.
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
