/*
 * Server side of a Binder interface: the constructor registers this object under descriptor, and
 * onTransact checks each incoming call before handing it to handleRequest.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {

    public ServiceStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions and go to Binder first; those
        // it does not handle still reach handleRequest. App codes must carry this interface's
        // token, or enforceInterface throws SecurityException.
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handleRequest(code, data, reply, flags);
    }

    public boolean handleRequest(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        throw null;
    }

}
