/*
 * Base for binder proxies. It holds the remote IBinder and the interface descriptor, builds
 * request parcels headed by that descriptor, and runs synchronous transactions that rethrow remote
 * exceptions.
 */
package location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public ServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    public final Parcel transactForReply(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, data, reply, 0);
            // readException throws any exception that the service wrote into the reply.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request parcel is recycled in every case, so callers must not reuse it after
            // either transact method.
            data.recycle();
        }
    }

    public final void transactVoid(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            // Both parcels are recycled here, since nothing from the reply is returned.
            reply.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
