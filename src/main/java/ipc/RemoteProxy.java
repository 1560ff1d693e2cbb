/*
 * Client half of a Binder interface. A subclass starts each call with obtainRequestParcel, which
 * writes the interface token, then adds its arguments. It sends the parcel with transactForReply
 * or transactOneway. Both recycle the request parcel, so callers must not touch it afterwards.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    protected final void transactForReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.remote.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }

    }

    protected final void transactOneway(int code, Parcel data) {
        try {
            try {
                // A one-way call has no reply parcel and returns without waiting.
                this.remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            // transact declares RemoteException; sneakyThrow rethrows it unchanged without this
            // method declaring it.
            throw sneakyThrow(thrown);
        }

    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original object is thrown; the return type only
        // lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
