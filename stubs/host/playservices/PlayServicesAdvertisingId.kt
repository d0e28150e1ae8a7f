// Stand-in for the device's Google Play services advertising-id service (a device part that
// can't be had under Robolectric): Play services counts as present, and the service the ads
// identifier client binds to answers with this device's advertising id and tracking choice.
package playservices

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.Parcel
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

object PlayServicesAdvertisingId {
    private const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
    private const val GET_ID = 1
    private const val IS_LIMIT_AD_TRACKING_ENABLED = 2

    /** Installs the service for [context]'s application with [id] and the user's limit-tracking choice. */
    fun install(context: Context, id: String, limitAdTracking: Boolean = false) {
        val app = context.applicationContext as android.app.Application
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
            object : Binder() {
                override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                    data.enforceInterface(DESCRIPTOR)
                    when (code) {
                        GET_ID -> reply?.apply { writeNoException(); writeString(id) }
                        IS_LIMIT_AD_TRACKING_ENABLED -> reply?.apply { writeNoException(); writeInt(if (limitAdTracking) 1 else 0) }
                        else -> return super.onTransact(code, data, reply, flags)
                    }
                    return true
                }
            },
        )
    }

    /** Makes Play services count as available; used through @Config(shadows=...). */
    @Implements(GoogleApiAvailabilityLight::class)
    class ShadowAvailability {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = 0
    }
}
