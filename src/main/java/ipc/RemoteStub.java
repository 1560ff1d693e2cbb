/*
 * Service half of a Binder interface: onTransact checks the interface token on application call
 * codes and lets Binder try system codes. Everything left goes to dispatchTransaction, which
 * subclasses override.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        // attachInterface makes queryLocalInterface return this object to callers in the same
        // process.
        this.attachInterface(this, descriptor);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code <= IBinder.LAST_CALL_TRANSACTION) {
            // enforceInterface throws SecurityException when the caller's token differs from this
            // descriptor.
            data.enforceInterface(this.getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }

        return this.dispatchTransaction(code, data, reply, flags);
    }
}
