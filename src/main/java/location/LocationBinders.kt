package location

import android.location.Location
import android.os.BadParcelableException
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import com.google.android.gms.common.api.Status

// Binder types of the location manager service, as LocationManagerProxy writes and reads them.

/** The service's callback for geofence operations. */
interface EventTask : IInterface

/** The service's callback for a settings check. */
interface LocationSettingsCallback : IInterface

/** The service's callback carrying a status and a location. */
interface LocationStatusCallback : IInterface {
    @Throws(RemoteException::class)
    fun onLocationStatus(status: Status?, location: Location?)
}

/** A binder that receives the calls of the interface named [descriptor] and hands them to [handleTransaction]. */
abstract class BinderStub(descriptor: String) : Binder(), IInterface {
    init {
        attachInterface(this, descriptor)
    }

    override fun asBinder(): IBinder = this

    /** Handles one call; false reports the code as unknown. */
    @Throws(RemoteException::class)
    abstract fun handleTransaction(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean

    @Throws(RemoteException::class)
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code > LAST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(interfaceDescriptor!!)
        return handleTransaction(code, data, reply, flags)
    }
}

/** How binder arguments are laid out in a parcel: an object is a presence flag followed by its fields. */
object ParcelUtils {
    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }

    @JvmStatic
    fun writeInterface(parcel: Parcel, value: IInterface?) = parcel.writeStrongBinder(value?.asBinder())

    @JvmStatic
    fun <T> readParcelable(parcel: Parcel, creator: Parcelable.Creator<T>): T? =
        if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)

    /** Throws when [parcel] holds data that no argument has read. */
    @JvmStatic
    fun enforceNoDataAvail(parcel: Parcel) {
        val unread = parcel.dataAvail()
        if (unread > 0) throw BadParcelableException("Parcel data not fully consumed, unread size: $unread")
    }
}
